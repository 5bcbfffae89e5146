package com.alvino.sqlparse;

import antlr.CommonToken;

/**
 * The parser's token: a CommonToken that also keeps its start offset in the source.
 */
public class SqlToken extends CommonToken
{
    private int offset;

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }
}
