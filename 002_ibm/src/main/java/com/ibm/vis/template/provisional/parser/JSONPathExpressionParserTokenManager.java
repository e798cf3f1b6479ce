package com.ibm.vis.template.provisional.parser;

import com.ibm.vis.template.parser.SimpleCharStream;

/**
 * Splits a JSON path into tokens. In the DEFAULT state: spaces and newlines are skipped; ( ) [ ] /
 * // . .. = * are single tokens; digits make an INTEGER; a letter, '_' or '$' followed by letters,
 * digits, '_', '$' or '-' makes a NODE_NAME; a carriage return (or CR LF) is an EOL; a double quote
 * switches to QUOTED_STRING_STATE. There, \" is a QUOTED_QUOTE, a double quote is the ENDQUOTE
 * that switches back, and any other character is a CHAR. The longest match wins, so "//" is one
 * token and ".." too.
 */
public class JSONPathExpressionParserTokenManager extends JSONPathExpressionParserConstants {

	private SimpleCharStream input_stream;
	private int curLexState;

	public JSONPathExpressionParserTokenManager(SimpleCharStream stream, int lexState) {
		ReInit(stream, lexState);
	}

	public void ReInit(SimpleCharStream stream, int lexState) {
		input_stream = stream;
		curLexState = lexState;
	}

	public Token getNextToken() {
		char c;
		while (true) {
			try {
				// BeginToken throws IOException at the end of the input; that becomes an EOF token
				// at the last position.
				c = input_stream.BeginToken();
			} catch (java.io.IOException e) {
				Token eof = new Token(EOF, "");
				eof.beginLine = eof.endLine = input_stream.getEndLine();
				eof.beginColumn = eof.endColumn = input_stream.getEndColumn();
				return eof;
			}
			// Blanks are skipped only outside quotes; inside a quoted string each one is a CHAR
			// token.
			if (curLexState == DEFAULT && (c == ' ' || c == '\n')) {
				continue;
			}
			break;
		}
		// The image is taken after the kind functions have read ahead, so it covers the whole
		// token, such as all the digits or both slashes.
		int kind = curLexState == QUOTED_STRING_STATE ? quotedKind(c) : defaultKind(c);
		Token t = new Token(kind, input_stream.GetImage());
		t.beginLine = input_stream.getBeginLine();
		t.beginColumn = input_stream.getBeginColumn();
		t.endLine = input_stream.getEndLine();
		t.endColumn = input_stream.getEndColumn();
		if (kind == DOUBLEQUOTE) {
			curLexState = QUOTED_STRING_STATE;
		} else if (kind == ENDQUOTE) {
			curLexState = DEFAULT;
		}
		return t;
	}

	private int quotedKind(char c) {
		if (c == '"') {
			return ENDQUOTE;
		}
		// The quote after the backslash is consumed with it; a backslash before anything else is a
		// plain CHAR.
		if (c == '\\' && nextIs('"')) {
			return QUOTED_QUOTE;
		}
		return CHAR;
	}

	private int defaultKind(char c) {
		switch (c) {
		case '(':
			return LPARENTHESIS;
		case ')':
			return RPARENTHESIS;
		case '[':
			return LSQUAREBRACKET;
		case ']':
			return RSQUAREBRACKET;
		case '=':
			return EQUALS;
		case '*':
			return STAR;
		case '"':
			return DOUBLEQUOTE;
		case '/':
			return nextIs('/') ? DOUBLESLASH : SLASH;
		case '.':
			return nextIs('.') ? DOTDOT : DOT;
		case '\r':
			// Consumes an LF after a CR, so CR LF is one EOL; a lone LF is skipped above as a
			// blank.
			nextIs('\n');
			return EOL;
		default:
			break;
		}
		if (c >= '0' && c <= '9') {
			// The loop body is empty: readWhile consumes one digit per round and stops at the
			// first non-digit or at the end.
			while (readWhile(Character.isDigit(peek()))) {
			}
			return INTEGER;
		}
		if (Character.isLetter(c) || c == '_' || c == '$') {
			while (readWhile(isNameChar(peek()))) {
			}
			return NODE_NAME;
		}
		// Any other character, a tab included, stops tokenizing with an error at its position.
		throw new TokenMgrError(input_stream.getEndLine(), input_stream.getEndColumn(), c);
	}

	private static boolean isNameChar(int c) {
		// The end marker -1 is excluded before the cast turns it into a char.
		return c >= 0 && (Character.isLetterOrDigit((char) c) || c == '_' || c == '$' || c == '-');
	}

	/**
	 * The next character without consuming it, or -1 at the end of the input.
	 */
	private int peek() {
		try {
			char next = input_stream.readChar();
			// backup(1) puts the peeked character back, leaving the stream where it was.
			input_stream.backup(1);
			return next;
		} catch (java.io.IOException e) {
			return -1;
		}
	}

	/**
	 * Consumes the next character when the condition (computed from peek) holds.
	 */
	private boolean readWhile(boolean condition) {
		// The condition comes from a peek made before this call, so a false one consumes nothing.
		if (condition) {
			try {
				input_stream.readChar();
			} catch (java.io.IOException e) {
				return false;
			}
		}
		return condition;
	}

	private boolean nextIs(char expected) {
		return readWhile(peek() == expected);
	}
}
