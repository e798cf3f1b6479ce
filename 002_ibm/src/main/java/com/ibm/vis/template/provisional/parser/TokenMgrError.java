package com.ibm.vis.template.provisional.parser;

/**
 * Thrown by the token manager for a character that starts no token.
 */
public class TokenMgrError extends Error {
	private static final long serialVersionUID = 1L;

	public TokenMgrError(int line, int column, char found) {
		// The message quotes the single character that started no token.
		super("Lexical error at line " + line + ", column " + column + ". Encountered: \"" + found + "\"");
	}
}
