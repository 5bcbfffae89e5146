/*
 * Re-lays out SQL text by walking the lexer's tokens once. It tracks parenthesis depth, bracket
 * depth, a nesting level raised at each FROM, and an approximate output column, and records line
 * breaks as Tokens of type 0 tagged with an offset. The original string is left alone during the
 * scan; the recorded insertions are applied afterwards, from last to first. The static entry
 * points each build a fresh instance, so every call gets its own Lexer, and an exception yields
 * the input unchanged.
 */
package com.alvino.sentinel.informix.parse;

import java.util.Stack;
import java.util.Vector;

public class SqlFormatter {
	/**
	 * Per-instance lexer; formatLayout, formatLayoutAlt and stripPrefix each reload it with
	 * setInput before reading tokens.
	 */
	private Lexer lexer = new Lexer();
	
	// Indentation characters; indent() takes them in chunks of 20
	private static final String indentUnit = decode("");
	/**
	 * Index 0 is inserted right after a SELECT that follows ')'; index 1 is inserted after a
	 * wrapped comma in the first parenthesized list.
	 */
	private static String[] separators = new String[]{ 
		decode(""), decode("") };

	/**
	 * Column past which a comma starts a new line; it is package-visible and not final, so
	 * changing it affects every formatter.
	 */
	static int lineWidth = 60;

	// Strings are stored XOR-encoded with a repeating five-value key
	private static String decode( String encoded )
	{
		// toCharArray gives a copy, so the argument is untouched; character i uses the key for i %
		// 5, so index 7 takes the case-2 key.
		char[] chars = encoded.toCharArray();
		for( int i = 0; i < chars.length; i++ )
		{
			int key;
			switch (i % 5) {
			case 0:
				key = 25;
				break;
			case 1:
				key = 93;
				break;
			case 2:
				key = 90;
				break;
			case 3:
				key = 78;
				break;
			default:
				key = 90;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern() makes equal decoded strings share one instance.
		return new String(chars).intern();
	}

	/**
	 * The lexer state lives in the instance, so each call needs a new formatter; on failure the
	 * trace is printed and the input returned as is.
	 */
	public static String format(String sql)
	{
		try
		{
			return new SqlFormatter().formatLayout(sql);
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return sql;
		}			
	}
	
	public static String formatAlt(String sql)
	{
		try
		{
			return new SqlFormatter().formatLayoutAlt(sql);
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return sql;
		}			
	}
	
	/**
	 * Null and empty input return before any lexer work.
	 */
	public static String formatIfNeeded( String sql )
	{
		if (sql == null || sql.length() == 0) return sql;
		try
		{
			return new SqlFormatter().stripPrefix(sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return sql;
		}
	}
	
	// Drops everything in front of the first token
	private String stripPrefix( String sql )
	{
		try
		{
			lexer.setInput(sql);
			int type = lexer.nextToken();
			// Type 0 is the lexer's end-of-input result, so text with no token at all is returned
			// whole.
			if (type == 0) return sql;  // nothing to parse
			// getOffset is the start of the first token, so only leading text the lexer skipped is
			// dropped.
			return sql.substring(lexer.getOffset());
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return sql;
		}
	}
	
	/**
	 * Private, so instances come only from the static entry points above.
	 */
	private SqlFormatter()
	{
		super();
	}
		
	/**
	 * Math.min guards a unit shorter than 20; count 45 appends the unit twice, then its first
	 * min(5, length) characters.
	 */
	private static String indent( int count )
	{
		if (count <= 20)
			return indentUnit.substring(0, Math.min(count, indentUnit.length()));
		else
		{
			StringBuffer buffer = new StringBuffer(count);
			for( int i = 0, len = count/20; i < len; i++)
				buffer.append(indentUnit);
			buffer.append(indentUnit.substring(0, Math.min(count%20, indentUnit.length())));
			return buffer.toString();
		}
	}
	
	private String formatLayout( String sql )
	{
		lexer.setInput(sql);
		
		Vector inserts = new Vector();
		int prevType = 0, type;
		int offset, prevEnd = 0;
		Token lastClause = null, dotToken = null, parenToken = null;
		Stack indentStack = new Stack();
		
		// indentDepth counts open '(' and indentLevel rises by one per FROM; neither drops below
		// zero.
		for( int column = 0, indentDepth = 0, bracketDepth = 0, indentLevel = 0; 
				(type = lexer.nextToken()) != 0; ) {
			offset = lexer.getOffset();
			Token token = new Token( type, offset, lexer.getText() );
			// Adds the span from the previous token's end to this token's end, so skipped blanks
			// count too; inserted breaks reset column instead.
			column += token.endOffset() - prevEnd;
			switch (type) {
			case '(':
				parenToken = token;
				indentDepth++;
				break;
			case ')':
				// A nested level closes only when the ')' matches the depth pushed at its FROM; at
				// level 2 this drops to 1 and breaks before ')' with indent 4.
				if( indentLevel > 1 ) {
					if( !indentStack.empty()
							&& ((Integer) indentStack.peek()).intValue() == indentDepth ) {
						indentLevel--;
						int tempIndent = indentLevel * 3 + 1;
						inserts.add( new Token( 0, offset, "\n" +
								indent( tempIndent ) ) );
						column = tempIndent;
						indentStack.pop();
					}
				}
				if( indentDepth > 0 ) {
					indentDepth--;
				}
				if( indentDepth == 0 ) {
					parenToken = null;
				}
				break;
			case ',':
				// commas inside brackets never wrap
				if( bracketDepth > 0 ) {
					break;
				}
				// This branch is a parenthesized list at depth 1 seen before any FROM; once column
				// exceeds lineWidth, the break goes after the comma and column restarts at 7.
				if( parenToken != null
						&& indentDepth == 1
						&& lastClause == null ) {
					if( column > lineWidth ) {
						inserts.add( new Token( 0, offset + 1,
								separators[1] ) );
						column = 7;
					}
				}
				else if( prevType != '.'
						&& indentDepth == 0
						&& lastClause != null
						&& dotToken == null ) {
					// This is a top-level list after a FROM with no pending dot break; at level 1
					// it wraps to indent 4 + 3 = 7.
					if( column > lineWidth ) {
						int tempIndent = 4 + indentLevel * 3;
						inserts.add( new Token( 0, offset + 1,
								"\n" + indent( tempIndent ) ) );
						column = tempIndent;
					}
				}
				break;
			case '[':
				bracketDepth++;
				break;
			case ']':
				if( bracketDepth > 0 ) {
					bracketDepth--;
				}
				break;
			case Token.TYPE_DOT:
				// A dot right after a dot, or before any FROM, gets no break. Otherwise it breaks
				// before the dot at level * 3, and dotToken then stops top-level commas from
				// wrapping.
				if( prevType != '.' ) {
					if( lastClause != null ) {
						int tempIndent = indentLevel * 3;
						inserts.add( new Token( 0, offset, "\n"
								+ indent( tempIndent ) ) );
						column = tempIndent;
						dotToken = token;
					}
				}
				break;
			case Token.TYPE_KEYWORD_SELECT:
				// The separator goes after the keyword's text, so the offset adds textLength.
				if( prevType == ')' ) {
					inserts.add( new Token( 0, offset + token.textLength(),
							separators[0] ) );
					column = 3;
				}
				break;
			case Token.TYPE_KEYWORD_FROM:
				lastClause = token;
				// FROM right after '(' at level 1 pushes the current depth and breaks with indent
				// 1 + 3 + 2 = 6.
				if( prevType == '(' && indentLevel > 0 ) {
					// remember the parenthesis depth that closes this nesting level
					indentStack.push( new Integer( indentDepth ) );
					int tempIndent = 1 + indentLevel * 3;
					if( indentLevel > 0 ) {
						tempIndent += 2;
					}
					inserts.add( new Token( 0, offset,
							"\n" + indent( tempIndent ) ) );
					column = tempIndent;
				}
				// Every FROM raises the level and clears a pending dot break.
				indentLevel++;
				dotToken = null;
				break;
			case Token.TYPE_KEYWORD_WHERE:
				if( prevType != '.' ) {
					// This closes a dot break: WHERE goes on its own line at level * 3.
					if( dotToken != null ) {
						int tempIndent = indentLevel * 3;
						inserts.add( new Token( 0, offset,
								"\n" + indent( tempIndent ) ) );
						column = tempIndent;
						dotToken = null;
					}
				}
				break;
			default:
				break;
			}
			prevType = token.type;
			prevEnd = token.endOffset();
		}
		
		// Insert in reverse order so that earlier offsets stay valid
		StringBuffer buffer = new StringBuffer(sql);
		// Insertions were recorded in increasing offset order, so inserting from the end never
		// shifts an offset still waiting to be applied.
		for( int i = inserts.size()-1; i >= 0; i--) {
			Token token = (Token) inserts.get(i);
			buffer.insert(token.offset, token.text);
		}
		return buffer.toString();
	}
	
	/**
	 * Follows formatLayout step for step; it is reached through formatAlt.
	 */
	private String formatLayoutAlt( String sql )
	{
		lexer.setInput(sql);
		
		Vector inserts = new Vector();
		int prevType = 0, type;
		int offset, prevEnd = 0;
		Token lastClause = null, dotToken = null, parenToken = null;
		Stack indentStack = new Stack();
		
		for( int column = 0, indentDepth = 0, bracketDepth = 0, indentLevel = 0; 
				(type = lexer.nextToken()) != 0; ) {
			offset = lexer.getOffset();
			Token token = new Token( type, offset, lexer.getText() );
			column += token.endOffset() - prevEnd;
			switch (type) {
			case '(':
				parenToken = token;
				indentDepth++;
				break;
			case ')':
				if( indentLevel > 1 ) {
					if( !indentStack.empty()
							&& ((Integer) indentStack.peek()).intValue() == indentDepth ) {
						indentLevel--;
						int tempIndent = indentLevel * 3 + 1;
						inserts.add( new Token( 0, offset, "\n" +
								indent( tempIndent ) ) );
						column = tempIndent;
						indentStack.pop();
					}
				}
				if( indentDepth > 0 ) {
					indentDepth--;
				}
				if( indentDepth == 0 ) {
					parenToken = null;
				}
				break;
			case ',':
				// commas inside brackets never wrap
				if( bracketDepth > 0 ) {
					break;
				}
				if( parenToken != null && indentDepth == 1 && lastClause == null ) {
					if( column > lineWidth ) {
						inserts.add( new Token( 0, offset + 1,
								separators[1] ) );
						column = 7;
					}
				}
				else if( prevType != '.'
						&& indentDepth == 0
						&& lastClause != null
						&& dotToken == null ) {
					if( column > lineWidth ) {
						int tempIndent = 4 + indentLevel * 3;
						inserts.add( new Token( 0, offset + 1,
								"\n" + indent( tempIndent ) ) );
						column = tempIndent;
					}
				}
				break;
			case '[':
				bracketDepth++;
				break;
			case ']':
				if( bracketDepth > 0 ) {
					bracketDepth--;
				}
				break;
			case Token.TYPE_DOT:
				if( prevType != '.' ) {
					if( lastClause != null ) {
						int tempIndent = indentLevel * 3;
						inserts.add( new Token( 0, offset, "\n"
								+ indent( tempIndent ) ) );
						column = tempIndent;
						dotToken = token;
					}
				}
				break;
			case Token.TYPE_KEYWORD_SELECT:
				if( prevType == ')' ) {
					inserts.add( new Token( 0, offset + token.textLength(),
							separators[0] ) );
					column = 3;
				}
				break;
			case Token.TYPE_KEYWORD_FROM:
				lastClause = token;
				if( prevType == '(' && indentLevel > 0 ) {
					// remember the parenthesis depth that closes this nesting level
					indentStack.push( new Integer( indentDepth ) );
					int tempIndent = 1 + indentLevel * 3;
					if( indentLevel > 0 ) {
						tempIndent += 2;
					}
					inserts.add( new Token( 0, offset,
							"\n" + indent( tempIndent ) ) );
					column = tempIndent;
				}
				indentLevel++;
				dotToken = null;
				break;
			case Token.TYPE_KEYWORD_WHERE:
				if( prevType != '.' ) {
					if( dotToken != null ) {
						int tempIndent = indentLevel * 3;
						inserts.add( new Token( 0, offset,
								"\n" + indent( tempIndent ) ) );
						column = tempIndent;
						dotToken = null;
					}
				}
				break;
			default:
				break;
			}
			prevType = token.type;
			prevEnd = token.endOffset();
		}
		
		// Insert in reverse order so that earlier offsets stay valid
		StringBuffer buffer = new StringBuffer(sql);
		for( int i = inserts.size()-1; i >= 0; i--) {
			Token token = (Token) inserts.get(i);
			buffer.insert(token.offset, token.text);
		}
		return buffer.toString();
	}

}
