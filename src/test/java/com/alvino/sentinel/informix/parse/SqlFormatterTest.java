/*
 * Tests SqlFormatter and TokenStream. Both format entry points must break a long FROM list after a
 * comma. formatIfNeeded must drop leading blanks and comments. The token stream must yield each
 * lexeme with its type, and give the same sequence again after reset.
 */
package com.alvino.sentinel.informix.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SqlFormatterTest {

    /**
     * The break is expected after the comma that ends "orders o,"; the subquery stays on the same
     * line.
     */
    private static final String SQL = "select c.customer_num, o.order_num from customer c, orders o, items i,"
            + " stock s where o.order_num in (select order_num from items where total_price > 10.5)";

    // The indentation unit and the separators are hidden strings and stand empty, so a
    // wrap is a bare line break and the separators insert nothing.
    @Test
    public void longFromListWrapsAtTheCommaPastTheLineWidth() {
        String expected = "select c.customer_num, o.order_num from customer c, orders o,\n items i,"
                + " stock s where o.order_num in (select order_num from items where total_price > 10.5)";
        assertEquals(expected, SqlFormatter.format(SQL));
        // Both formatting entry points must give identical output.
        assertEquals(expected, SqlFormatter.formatAlt(SQL));
    }

    @Test
    public void formatIfNeededDropsLeadingBlanksAndComments() {
        // All three comment styles, and the blanks between them, are removed before the first real
        // token.
        assertEquals("select 1", SqlFormatter.formatIfNeeded("  -- note\n {old} /* block */ select 1"));
        assertEquals("", SqlFormatter.formatIfNeeded(""));
        assertNull(SqlFormatter.formatIfNeeded(null));
        // Text that holds only a comment comes back unchanged, leading space included.
        assertEquals(" -- only a comment", SqlFormatter.formatIfNeeded(" -- only a comment"));
    }

    @Test
    public void tokenStreamGivesTheLexemesAgainAfterReset() {
        // The input covers each lexeme class. It has keywords in mixed case, a doubled quote
        // inside a string, and a "--" comment ending at the newline. It also has a two-character
        // compare, a parameter, a concatenation, a double-quoted name, brackets, an exponent
        // number and an unknown '#'.
        TokenStream stream = new TokenStream("SELECT a.b, 'it''s' FROM t -- end\n WHERE c >= ? || \"Q\" [1]; 2.5e3 # or");
        List<String> first = read(stream);
        // Punctuation reports its own character code as its type, hence the int casts.
        assertEquals(List.of(
                Token.TYPE_KEYWORD_SELECT + " SELECT", Token.TYPE_IDENTIFIER + " a", (int) '.' + " .",
                Token.TYPE_IDENTIFIER + " b", (int) ',' + " ,", Token.TYPE_STRING + " 'it''s'",
                Token.TYPE_KEYWORD_FROM + " FROM", Token.TYPE_IDENTIFIER + " t", Token.TYPE_KEYWORD_WHERE + " WHERE",
                Token.TYPE_IDENTIFIER + " c", Token.TYPE_COMPARE + " >=", Token.TYPE_PARAM + " ?",
                Token.TYPE_CONCAT + " ||", Token.TYPE_QUOTED + " \"Q\"", (int) '[' + " [", Token.TYPE_NUMBER + " 1",
                (int) ']' + " ]", (int) ';' + " ;", Token.TYPE_NUMBER + " 2.5e3", Token.TYPE_UNKNOWN + " #",
                Token.TYPE_KEYWORD_OR + " or"), first);
        stream.reset();
        assertEquals(first, read(stream));
    }

    private static List<String> read(TokenStream stream) {
        List<String> tokens = new ArrayList<>();
        // A type of 0 marks the end of the input.
        for (int type; (type = stream.next()) != 0; ) {
            tokens.add(type + " " + stream.currentText());
        }
        return tokens;
    }
}
