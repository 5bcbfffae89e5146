package com.alvino.sqlparse;

import antlr.CommonToken;

import java.util.Vector;

/**
 * Line and column are kept in this class's own fields, set through the setters below.
 */
public class SqlNode extends CommonToken
{
    protected int column;
    protected int lineNumber;
    protected boolean marked;

    protected SqlNode[] children;

    public int getColumn()
    {
        return column;
    }

    public int getLineNumber()
    {
        return lineNumber;
    }

    public void setColumn(int c)
    {
        column = c;
    }

    public void setLineNumber(int l)
    {
        lineNumber = l;
    }

    public boolean isMarked()
    {
        return marked;
    }

    public void setMarked(boolean m)
    {
        marked = m;
    }
    
    public void setChildren(Vector cc)
    {
        // Both a null vector and an empty vector leave children null, never an empty array, so
        // callers should test hasChildren() before using getChildren().
        if( cc == null )
            children = null;
        else if( cc.size() > 0 )
            children = (SqlNode[])cc.toArray(new SqlNode[cc.size()]);
        else
            children = null;
    }
    
    public SqlNode[] getChildren()
    {
        return children;
    }
    
    public boolean hasChildren()
    {
        if( children == null )
            return false;
        else if( children.length > 0 )
        	return true;
        else
        	return false;
    }
}
