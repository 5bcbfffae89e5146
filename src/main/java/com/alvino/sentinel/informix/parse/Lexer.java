/*
 * Splits SQL text by hand with a cursor (position) and the bounds of the latest lexeme (offset,
 * end). setInput resets all three. Each nextToken call skips blanks and comments, classifies the
 * next character, moves past the lexeme and records its end. After that, getOffset and getText
 * describe that lexeme until the next call. Keywords are matched case-insensitively against a
 * small table; any other word is an identifier.
 */
package com.alvino.sentinel.informix.parse;

/**
 * Splits SQL text into the lexemes that Token types name. Blanks and comments
 * (-- to end of line, { }, and slash-star) are skipped; one-character
 * punctuation comes back as its own character.
 */
public class Lexer {
	/**
	 * keywords and keywordTypes are parallel arrays: entry i of one maps to entry i of the other,
	 * so both must be edited together.
	 */
	private static final String[] keywords = { "and", "or", "not", "select",
		"from", "where", "join", "on", "group", "order" };
	private static final int[] keywordTypes = { Token.TYPE_KEYWORD_AND,
		Token.TYPE_KEYWORD_OR, Token.TYPE_KEYWORD_NOT, Token.TYPE_KEYWORD_SELECT,
		Token.TYPE_KEYWORD_FROM, Token.TYPE_KEYWORD_WHERE, Token.TYPE_KEYWORD_JOIN,
		Token.TYPE_KEYWORD_ON, Token.TYPE_KEYWORD_GROUP, Token.TYPE_KEYWORD_ORDER };

	private String input = "";
	private int position, offset, end;

	public void setInput( String sql ) {
		// Null input is taken as empty, so the first nextToken call returns 0 at once.
		input = sql == null ? "" : sql;
		position = offset = end = 0;
	}

	/**
	 * Reads the next lexeme.
	 * @return its type, or 0 at the end of the input.
	 */
	public int nextToken() {
		skipBlanksAndComments();
		offset = position;
		if( position >= input.length() ) {
			end = position;
			return 0;
		}
		char ch = input.charAt( position++ );
		// One-character lookahead, 0 past the end. Position already points at it, so a
		// two-character lexeme only needs one more position++.
		char next = position < input.length() ? input.charAt( position ) : 0;
		int type;
		// Single quotes give a string and double quotes a quoted name. An unclosed quote runs to
		// the end of the input.
		if( ch == '\'' || ch == '"' ) {
			readQuoted( ch );
			type = ch == '\'' ? Token.TYPE_STRING : Token.TYPE_QUOTED;
		}
		else if( Character.isDigit( ch ) || (ch == '.' && Character.isDigit( next )) ) {
			// Steps back so readNumber sees the first character again; this is how ".5" is read
			// whole as a number.
			position--;
			readNumber();
			type = Token.TYPE_NUMBER;
		}
		else if( Character.isLetter( ch ) || ch == '_' ) {
			while( position < input.length() && isNamePart( input.charAt( position ) ) )
				position++;
			type = keywordType( input.substring( offset, position ) );
		}
		else if( ch == '?' ) {
			type = Token.TYPE_PARAM;
		}
		else if( ch == '|' && next == '|' ) {
			position++;
			type = Token.TYPE_CONCAT;
		}
		else if( ch == '<' || ch == '>' || ch == '!' || ch == '=' ) {
			// "<=", ">=", "!=", "==" and "<>" take two characters. A lone '!' is unknown, and a
			// lone '<', '>' or '=' is a comparison.
			if( next == '=' || (ch == '<' && next == '>') ) position++;
			type = (ch == '!' && next != '=') ? Token.TYPE_UNKNOWN : Token.TYPE_COMPARE;
		}
		else if( "+-*/%".indexOf( ch ) >= 0 ) {
			type = Token.TYPE_OPERATOR;
		}
		else if( "(),[].;".indexOf( ch ) >= 0 ) {
			// The character code is the type, so '(' returns 40 and ';' returns 59.
			type = ch;
		}
		else {
			type = Token.TYPE_UNKNOWN;
		}
		end = position;
		return type;
	}

	/**
	 * @return the start offset of the current lexeme.
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @return the text of the current lexeme.
	 */
	public String getText() {
		return input.substring( offset, end );
	}

	private void skipBlanksAndComments() {
		while( position < input.length() ) {
			char ch = input.charAt( position );
			if( Character.isWhitespace( ch ) ) {
				position++;
			}
			else if( input.startsWith( "--", position ) ) {
				// A "--" comment ends after its newline; without a newline it takes the rest of
				// the input.
				int lineEnd = input.indexOf( '\n', position );
				position = lineEnd < 0 ? input.length() : lineEnd + 1;
			}
			else if( ch == '{' ) {
				// Brace and slash-star comments do not nest, and an unclosed one swallows the
				// remaining text.
				skipPast( "}", position + 1 );
			}
			else if( input.startsWith( "/*", position ) ) {
				skipPast( "*/", position + 2 );
			}
			else {
				return;
			}
		}
	}

	private void skipPast( String close, int from ) {
		int closeAt = input.indexOf( close, from );
		position = closeAt < 0 ? input.length() : closeAt + close.length();
	}

	// Reads up to the closing quote; a doubled quote stands for one quote
	private void readQuoted( char quote ) {
		while( position < input.length() ) {
			// A doubled quote, as in 'it''s', is stepped over as one escaped quote. Position ends
			// just past the closing quote.
			if( input.charAt( position++ ) == quote ) {
				if( position < input.length() && input.charAt( position ) == quote )
					position++;
				else
					return;
			}
		}
	}

	private void readNumber() {
		skipDigits();
		if( position < input.length() && input.charAt( position ) == '.' ) {
			position++;
			skipDigits();
		}
		// The exponent is only tried when a character follows the 'e'. If no digit comes after the
		// optional sign, position goes back to the 'e'. So "2e+" gives the number "2", and the 'e'
		// then starts an identifier.
		if( position + 1 < input.length() && Character.toLowerCase( input.charAt( position ) ) == 'e' ) {
			int mark = position++;
			if( input.charAt( position ) == '+' || input.charAt( position ) == '-' ) position++;
			if( position < input.length() && Character.isDigit( input.charAt( position ) ) )
				skipDigits();
			else
				position = mark;
		}
	}

	private void skipDigits() {
		while( position < input.length() && Character.isDigit( input.charAt( position ) ) )
			position++;
	}

	private static boolean isNamePart( char ch ) {
		// '$' may appear inside a name but cannot start one, since only a letter or '_' opens a
		// name.
		return Character.isLetterOrDigit( ch ) || ch == '_' || ch == '$';
	}

	private static int keywordType( String word ) {
		for( int i = 0; i < keywords.length; i++ ) {
			if( keywords[i].equalsIgnoreCase( word ) ) return keywordTypes[i];
		}
		return Token.TYPE_IDENTIFIER;
	}
}
