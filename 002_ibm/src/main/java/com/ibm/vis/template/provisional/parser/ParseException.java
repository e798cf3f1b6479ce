package com.ibm.vis.template.provisional.parser;

/**
 * Thrown when the tokens of a path do not follow the grammar. The message names the token found
 * after currentToken, where it stands, and the token kinds that would have been accepted there.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public Token currentToken;
	public int[][] expectedTokenSequences;
	public String[] tokenImage;

	public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
		// message() reads currentToken.next, so a null token gets the fixed text instead.
		super(currentToken == null ? "Invalid JSON path" : message(currentToken, expectedTokenSequences, tokenImage));
		this.currentToken = currentToken;
		this.expectedTokenSequences = expectedTokenSequences;
		this.tokenImage = tokenImage;
	}

	private static String message(Token currentToken, int[][] expected, String[] tokenImage) {
		// The token at fault is the one after currentToken, the last token the parser consumed.
		Token found = currentToken.next;
		StringBuilder text = new StringBuilder("Encountered ");
		// The end of input has no text of its own, so tokenImage[0] names it.
		text.append(found.kind == JSONPathExpressionParserConstants.EOF ? tokenImage[0] : "\"" + found.image + "\"");
		text.append(" at line ").append(found.beginLine).append(", column ").append(found.beginColumn).append('.');
		// A null or empty expected list leaves only the token and its position.
		if (expected != null && expected.length > 0) {
			text.append(expected.length == 1 ? " Was expecting:" : " Was expecting one of:");
			for (int[] sequence : expected) {
				for (int kind : sequence) {
					// The kinds of every sequence are appended in one flat run, so a sequence of
					// several tokens is not set apart from the next.
					text.append(' ').append(tokenImage[kind]);
				}
			}
		}
		return text.toString();
	}
}
