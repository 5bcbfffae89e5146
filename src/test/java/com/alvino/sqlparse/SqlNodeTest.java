/*
 * Tests SqlNode and its helpers. It covers equality and ordering, alias, type and flag handling,
 * copying, and child lists. It checks how ExpressionParser builds a tree from operators of
 * different precedence. It also covers TextUtil's line lookups and wildcard matching.
 */
package com.alvino.sqlparse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Stack;
import java.util.Vector;

import org.junit.Test;

public class SqlNodeTest {

    // The quote marks are hidden strings and stand empty, so unquote cuts the first and
    // last character of any name of two or more characters.
    @Test
    public void nodesCompareByTypeThenTextWithoutCase() {
        SqlNode table = new SqlNode(SqlNode.TYPE_4, "Orders", "x", "[db]", null);
        assertEquals("x", table.getOwner());
        assertEquals("db", table.getSchema());

        // Equality still holds with a different schema and catalog and a name in other case, but
        // fails on a different owner.
        assertEquals(table, new SqlNode(SqlNode.TYPE_4, "ORDERS", "x", "", "cat"));
        assertNotEquals(table, new SqlNode(SqlNode.TYPE_4, "ORDERS", "yyy", "", null));
        // Type is compared first, so TYPE_4 sorts before TYPE_5 whatever the names. Within one
        // type, a null name sorts first.
        assertTrue(table.compareTo(new SqlNode(SqlNode.TYPE_5, "Orders", null, null, null)) < 0);
        assertTrue(new SqlNode(SqlNode.TYPE_4, null, null, null, null).compareTo(table) < 0);
        assertFalse(table.equals(null));

        // the separators are hidden strings too: schema, catalog and name run together
        assertEquals("dbcatOrders", new SqlNode(SqlNode.TYPE_4, "Orders", null, "[db]", "cat").toSqlString());
        // An empty catalog adds nothing to the SQL text.
        assertEquals("dbOrders", new SqlNode(SqlNode.TYPE_4, "Orders", null, "[db]", "").toSqlString());
    }

    @Test
    public void aliasTypeAndCopy() {
        SqlNode table = new SqlNode(SqlNode.TYPE_4, "orders", null, null, null);
        // Without an alias, a table's effective alias is its name. A column (TYPE_2) has none and
        // gives null.
        assertEquals("orders", table.getEffectiveAlias());
        assertFalse(table.hasAlias());
        table.setAlias("o");
        assertEquals("o", table.getEffectiveAlias());
        assertTrue(table.hasAlias());
        SqlNode column = new SqlNode(SqlNode.TYPE_2, "name", null, null, null);
        assertNull(column.getEffectiveAlias());

        // Type and flags share one int. setType replaces only the type, addFlags ORs bits in
        // without touching it, and getAttributes returns the flags with the type left out.
        table.setFlags(SqlNode.FLAG_BIT22 | SqlNode.TYPE_4);
        table.setType(SqlNode.TYPE_7);
        assertEquals(SqlNode.TYPE_7, table.getType());
        assertTrue(table.hasFlagBits());
        table.addFlags(SqlNode.FLAG_BIT16);
        assertEquals(SqlNode.TYPE_7, table.getType());
        assertEquals(SqlNode.FLAG_BIT16 | SqlNode.FLAG_BIT22, table.getAttributes());

        // The copy is a separate, equal node; renaming it leaves the original's text as it was.
        SqlNode copy = table.copy();
        assertNotSame(table, copy);
        assertEquals(table, copy);
        copy.setText("items");
        assertEquals("orders", table.getText());

        SqlNode child = new SqlNode();
        // An empty Vector leaves the node with no children, and getChildren then returns null, not
        // an empty array.
        table.setChildren(new Vector(Arrays.asList(child, copy)));
        assertArrayEquals(new SqlNode[] { child, copy }, table.getChildren());
        table.setChildren(new Vector());
        assertFalse(table.hasChildren());
        assertNull(table.getChildren());
    }

    /**
     * Wraps a token type in a one-node stack, the form reduce takes.
     */
    private static Stack operatorStack(int type) {
        Stack stack = new Stack();
        stack.push(new SqlNode(type, null, null, null, null));
        return stack;
    }

    // Operator texts are the SqlTokenTypes names of the normalized types: 267 binds tighter than 268.
    @Test
    public void precedenceDecidesTheTreeShape() {
        // With a and b pushed, the looser TOKEN_136 stays pending. TOKEN_135 then builds its node
        // from the last two operands, in pop order, so c comes before b. The final tree is
        // TOKEN_268 over that node and a.
        Operator a = new Operator("a"), b = new Operator("b"), c = new Operator("c");
        ExpressionParser parser = new ExpressionParser();
        parser.pushOperand(a);
        parser.pushOperand(b);
        parser.reduce(operatorStack(SqlTokenTypes.TOKEN_136));
        parser.pushOperand(c);
        parser.reduce(operatorStack(SqlTokenTypes.TOKEN_135)); // tighter: reduced at once
        parser.reduceAll();

        Operator root = parser.popOperand();
        assertTrue(parser.operandsEmpty());
        assertEquals("TOKEN_268", root.getText());
        SqlNode tighter = root.getChildren()[0];
        assertEquals("TOKEN_267", tighter.getText());
        assertArrayEquals(new SqlNode[] { c, b }, tighter.getChildren());
        assertSame(a, root.getChildren()[1]);
        assertSame(root, tighter.getParent());

        // In the opposite order, the tighter operator ends at the root, with the looser one as its
        // first child.
        parser.pushOperand(a);
        parser.pushOperand(b);
        parser.reduce(operatorStack(SqlTokenTypes.TOKEN_135));
        parser.pushOperand(c);
        parser.reduce(operatorStack(SqlTokenTypes.TOKEN_136)); // looser: left stacked
        parser.reduceAll();
        root = parser.popOperand();
        assertEquals("TOKEN_267", root.getText());
        assertEquals("TOKEN_268", root.getChildren()[0].getText());
        // A type with no row in the operator table has precedence 0.
        assertEquals(0, Operator.precedence(SqlTokenTypes.TOKEN_1));
    }

    @Test
    public void textPositionsAndWildcards() {
        assertEquals(1, TextUtil.lineNumberAt("a\nb", 0));
        assertEquals(2, TextUtil.lineNumberAt("a\nb", 1));
        // Offsets 4 and 2 (the newline) both fall on the line that starts at 3, while offset 1 is
        // on the first line.
        assertEquals(3, TextUtil.lineStartOffset("ab\ncd", 4));
        assertEquals(3, TextUtil.lineStartOffset("ab\ncd", 2));
        assertEquals(0, TextUtil.lineStartOffset("ab\ncd", 1));

        // '*' matches any run of characters and '?' exactly one. Case is ignored, and the whole
        // text must match, so "ab" fails against "abc".
        assertTrue(TextUtil.matchWildcard("a*c", "abxc"));
        assertTrue(TextUtil.matchWildcard("A?C", "abc"));
        assertFalse(TextUtil.matchWildcard("a?c", "ac"));
        assertTrue(TextUtil.matchWildcard("a*", "ABC"));
        assertTrue(TextUtil.matchWildcard("*?c", "abc"));
        assertFalse(TextUtil.matchWildcard("a*d", "abc"));
        assertFalse(TextUtil.matchWildcard("ab", "abc"));
    }
}
