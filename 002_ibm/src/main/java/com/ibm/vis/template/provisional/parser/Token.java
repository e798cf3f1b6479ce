package com.ibm.vis.template.provisional.parser;

/**
 * One token of a JSON path: its kind (see JSONPathExpressionParserConstants), its text and where
 * it stands in the input. The parser chains the tokens it has read through next.
 */
public class Token {
	public int kind;
	public int beginLine;
	public int beginColumn;
	public int endLine;
	public int endColumn;
	public String image;
	/**
	 * Chains this token to the one read after it.
	 */
	public Token next;

	public Token() {
	}

	public Token(int kind, String image) {
		this.kind = kind;
		this.image = image;
	}

	/**
	 * Only the text, so a token appended to a message shows as it was written.
	 */
	public String toString() {
		return image;
	}
}
