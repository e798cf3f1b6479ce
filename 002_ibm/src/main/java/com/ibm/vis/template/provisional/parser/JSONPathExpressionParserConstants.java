/*
 * Token kind numbers and lexical state numbers used by the parser, plus tokenImage, the display
 * form of each kind that goes into parse error messages. A kind is used as an index into
 * tokenImage, so the numbers and the array must stay aligned.
 */
package com.ibm.vis.template.provisional.parser;

public class JSONPathExpressionParserConstants {
	public static final int EOF = 0;
	/**
	 * Kinds 1 and 2, a space and a newline in tokenImage, have no named constant.
	 */
	public static final int LPARENTHESIS = 3;
	public static final int RPARENTHESIS = 4;
	public static final int LSQUAREBRACKET = 5;
	public static final int RSQUAREBRACKET = 6;
	public static final int SLASH = 7;
	public static final int DOUBLESLASH = 8;
	public static final int DOT = 9;
	public static final int DOTDOT = 10;
	public static final int EQUALS = 11;
	public static final int STAR = 12;
	public static final int INTEGER = 13;
	public static final int EOL = 14;
	public static final int NODE_NAME = 15;
	public static final int DOUBLEQUOTE = 16;
	public static final int ENDQUOTE = 17;
	public static final int QUOTED_QUOTE = 18;
	public static final int CHAR = 19;
	/**
	 * Lexical state numbers, separate from token kinds; DEFAULT shares the value 0 with EOF.
	 */
	public static final int DEFAULT = 0;
	public static final int QUOTED_STRING_STATE = 1;
	String[] tokenImage = { "<EOF>", "\" \"", "\"\\n\"", "\"(\"", "\")\"",
			"\"[\"", "\"]\"", "\"/\"", "\"//\"", "\".\"", "\"..\"",
			"\"=\"", "\"*\"", "<INTEGER>", "<EOL>", "<NODE_NAME>",
			"\"\\\"\"", "<ENDQUOTE>", "\"\\\\\\\"\"", "<CHAR>",

	};

}
