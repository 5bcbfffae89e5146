/*
 * Holds one lexeme: its type code, start offset in the source text, and text. SqlFormatter reads
 * the package-private fields directly and also uses Token with type 0 to carry text to insert at
 * an offset.
 */
package com.alvino.sentinel.informix.parse;

public class Token {
	public static final int TYPE_UNKNOWN = 1024;
	public static final int TYPE_BLANK = 1025;
	public static final int TYPE_COMMENT = 1026;

	/**
	 * Named types start at 256, above the character codes of single-character tokens such as '('
	 * that SqlFormatter matches in the same switch.
	 */
	public static final int TYPE_STRING = 256;
	public static final int TYPE_NUMBER = 257;
	public static final int TYPE_IDENTIFIER = 258;
	public static final int TYPE_QUOTED = 259;
	public static final int TYPE_PARAM = 260;
	public static final int TYPE_OPERATOR = 261;
	public static final int TYPE_COMPARE = 262;
	public static final int TYPE_CONCAT = 263;
	public static final int TYPE_DOT = 264;

	public static final int TYPE_KEYWORD_AND = 265;
	public static final int TYPE_KEYWORD_OR = 266;
	public static final int TYPE_KEYWORD_NOT = 267;
	public static final int TYPE_KEYWORD_SELECT = 268;
	public static final int TYPE_KEYWORD_FROM = 269;
	public static final int TYPE_KEYWORD_WHERE = 271;
	public static final int TYPE_KEYWORD_JOIN = 272;
	public static final int TYPE_KEYWORD_ON = 273;
	public static final int TYPE_KEYWORD_GROUP = 274;
	public static final int TYPE_KEYWORD_ORDER = 275;

	/**
	 * Creates a new token; a null text is stored as an empty string.
	 */
	public Token( int type, int offset, String text ) {
		super();
		if( text == null ) text = "";
		this.type = type;
		this.offset = offset;
		this.text = text;
	}
	
	/**
	 * Package-private so the parser classes can read them without getters.
	 */
	int type, offset;
	String text;

	/**
	 * Gets the type.
	 * @return the lexime's type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Gets the lexime text.
	 * @return the text of this lexime.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Never throws, because the constructor replaces null text with an empty string.
	 */
	int textLength() {
		return text.length();
	}

	/**
	 * This is the offset just past the token: offset 10 with text "FROM" gives 14.
	 */
	int endOffset() {
		return offset + text.length();
	}
}
