package com.alvino.sqlparse;

import java.util.Arrays;
import java.util.Vector;

/**
 * A node of the expression tree that ExpressionParser builds; its children are kept in the order
 * they were added.
 */
public class Operator extends SqlNode
{
    // token type, precedence (higher binds tighter), unary (1) or binary (0)
    private static final int[][] OPERATORS =
    {
        {SqlTokenTypes.TOKEN_267, 2, 0},
        {SqlTokenTypes.TOKEN_268, 1, 0},
    };

    public Operator(String text)
    {
        setText(text);
    }

    public void addChild(SqlNode child)
    {
        Vector list = new Vector();
        if(hasChildren())
            list.addAll(Arrays.asList(getChildren()));
        list.add(child);
        setChildren(list);
    }

    private static int[] find(int type)
    {
        for(int[] row : OPERATORS)
            if(row[0] == type)
                return row;
        return null;
    }

    /**
     * @return the operator's precedence, 0 for a type that is no operator.
     */
    static int precedence(int type)
    {
        int[] row = find(type);
        return row == null ? 0 : row[1];
    }

    /**
     * @return the operator's token name as SqlTokenTypes gives it.
     */
    static String tokenText(int type)
    {
        return "TOKEN_" + type;
    }

    static boolean isUnary(int type)
    {
        int[] row = find(type);
        return row != null && row[2] == 1;
    }
}
