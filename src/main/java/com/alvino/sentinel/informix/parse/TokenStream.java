package com.alvino.sentinel.informix.parse;

import java.util.Vector;

/**
 * Represents an SQL token stream.
 */
public final class TokenStream {
	private Lexer lexer = new Lexer();
	private Vector tokens;
	private int position;
	private boolean done;

	/**
	 * Creates an SQL token stream.
	 * @param sql the sql to provide a token stream.
	 */
	public TokenStream( String sql ) {
		super();
		lexer.setInput( sql );
		position = -1;
	}

	/**
	 * Gets the next lexime's type.
	 * @return the next lexime's type.
	 */
	public int next() {
		if( position < lastIndex() ) {
			return ((Token) tokens.get( ++position )).getType();
		}
		int type = (lexer == null ? 0 : lexer.nextToken());
		if( type != 0 ) {
			Token token = new Token( type, lexer.getOffset(), lexer.getText() );
			addToken( token );
			position++;
			return type;
		}
		lexer = null;
		return type;
	}

	private int lastIndex() {
		return tokens == null ? -1 : tokens.size() - 1;
	}

	private void addToken( Token token ) {
		if( tokens == null ) tokens = new Vector();
		tokens.add( token );
	}

	/**
	 * Gets the lexime text.
	 * @return the text of the current lexime.
	 */
	public String currentText() {
		return (tokens == null ? "" : position < 0 || position >= tokens.size() ? "" :
				((Token) tokens.get( position )).getText());
	}

	/**
	 * Reset the token stream to the beginning.
	 */
	public void reset() {
		position = -1;
	}
}
