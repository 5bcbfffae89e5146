package com.alvino.sqlparse;

/**
 * An item of a node's list, made from its text.
 */
public class SqlItem
{
    private final String text;

    public SqlItem(String text)
    {
        this.text = text;
    }
}
