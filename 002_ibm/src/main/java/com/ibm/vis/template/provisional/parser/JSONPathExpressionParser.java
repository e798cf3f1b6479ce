/*
 * Recursive-descent parser that evaluates a path while reading it. parseJSON seeds currentNodes
 * with the start node. Each Path step (/ or // followed by a name, ., .., or *) and each bracketed
 * Predicate then replaces currentNodes through JSONMatcher. Tokens hang in a chain from token and
 * are pulled lazily from token_source, with nextTokenKind caching the kind of the next one.
 * generation counts consumed tokens and stamps expectedChoices, which lets generateParseException
 * list what was expected at the failure point. The constructor or ReInit must supply the input
 * before parseJSON runs.
 */
package com.ibm.vis.template.provisional.parser;

import com.ibm.vis.engine.internal.nativeImpl.IntegerUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.JSONPathException;
import com.ibm.vis.internal.json.JSONTreeNode;
import com.ibm.vis.template.parser.SimpleCharStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parser for JSONPath-like expressions that selects nodes of a JSON tree.
 * Parse errors are reported as a JSONPathException.
 */

public class JSONPathExpressionParser extends JSONPathExpressionParserConstants {

	private ArrayList<JSONTreeNode> currentNodes;//stores the results from the executed paths during parsing 

	/**
	 * Resets the working set to just jsonStart, so every step narrows from there. The message of a
	 * ParseException or TokenMgrError becomes the message of the JSONPathException, with
	 * JSONPATH_INVALID_PATH.
	 */
	public ArrayList<JSONTreeNode>  parseJSON( JSONTreeNode  jsonStart) throws JSONPathException {
		currentNodes= new ArrayList<JSONTreeNode>();
		currentNodes.add(jsonStart);
		try {
			return parse();
		} catch (ParseException pe) {
			throw new JSONPathException(pe.getMessage(), ErrorCode.JSONPATH_INVALID_PATH, null);
		} catch (TokenMgrError te) {
			throw new JSONPathException(te.getMessage(), ErrorCode.JSONPATH_INVALID_PATH, null);
		}




	}
	public JSONPathExpressionParserTokenManager token_source;
	SimpleCharStream inputStream;
	/**
	 * token is the last consumed token, and later tokens hang off token.next once read; jj_nt is
	 * the token last peeked by fetchNextTokenKind.
	 */
	public Token token, jj_nt;
	/**
	 * Kind of the token after token, or -1 when it has not been peeked yet; -1 makes each reader
	 * call fetchNextTokenKind.
	 */
	private int nextTokenKind;

	/**
	 * Reads one or more Path steps, looping while the next token is / or //. Any other token ends
	 * parsing without being consumed, and the working set is returned.
	 */
	final private ArrayList<JSONTreeNode> parse() throws ParseException {
		while (true) {
			Path();
			int nextKind = nextTokenKind == -1 ? fetchNextTokenKind() : nextTokenKind;
			switch (nextKind) {
			case DOUBLESLASH:
			case SLASH:
				break;
			default:
				// Stamping this slot with the current generation marks / and // as expected here,
				// in case an error is raised before another token is consumed.
				expectedChoices[0] = generation;
				return currentNodes;
			}
		}
	}

	/**
	 * / keeps at most one match per candidate and // keeps all matches for the name; . leaves the
	 * set unchanged, .. moves to ancestors and * moves to children. Any number of bracketed
	 * predicates may follow.
	 */
	final private void Path() throws ParseException {
		String nodeName = null;
		int nextKind = nextTokenKind == -1 ? fetchNextTokenKind() : nextTokenKind;
		boolean findMultipleNodes=false;
		switch (nextKind) {
		case SLASH:
			consumeToken(SLASH);
			findMultipleNodes=false;
			break;
		case DOUBLESLASH:
			consumeToken(DOUBLESLASH);
			findMultipleNodes=true;
			break;
		default:
			expectedChoices[1] = generation;
			// Kind -1 is not among the declared token kinds, so consumeToken fails and throws the
			// detailed exception built by generateParseException.
			consumeToken(-1);
			throw new ParseException(null, (int[][]) null, null);
		}
		nextKind = nextTokenKind == -1 ? fetchNextTokenKind() : nextTokenKind;
		switch (nextKind) {
		case NODE_NAME:
			Token nToken = consumeToken(NODE_NAME);
			nodeName = nToken.image;
			currentNodes = JSONMatcher.findSingleOrMultipleNodesByName(currentNodes,nodeName,findMultipleNodes);
			break;
		case DOT:
			consumeToken(DOT);
			break;
		case DOTDOT: 
			consumeToken(DOTDOT);
			currentNodes=JSONMatcher.findParents(currentNodes);
			break;
		case STAR:
			consumeToken(STAR);
			currentNodes= JSONMatcher.findChildren(currentNodes);
			break;
		default:
			expectedChoices[2] = generation;
			consumeToken(-1);
			throw new ParseException(null, (int[][]) null, null);
		}
		while (true) {
			nextKind = nextTokenKind == -1 ? fetchNextTokenKind() : nextTokenKind;
			switch (nextKind) {
			case LSQUAREBRACKET:
				break;
			default:
				expectedChoices[3] = generation;
				return;
			}
			Predicate();
		}
	}

	/**
	 * A bracket may hold several selectors in a row, each narrowing currentNodes in turn: an
	 * integer index, a "key"=value test, or * to expand arrays. The closing ] is required as soon
	 * as the next token is none of these.
	 */
	final public void Predicate() throws ParseException {
		Token nextToken = null;
		consumeToken(LSQUAREBRACKET);
		int nextKind;



		while (true) {
			nextToken = null;

			//an integer selects the node at that index
			if (hasIntegerLookahead(1+1)) {
				nextToken = consumeToken(INTEGER);
				Integer nodeIndex;
				// E.g. [2] sends 2 to filterNodesByPredicateIndex, which picks the third entry of
				// a multi-node working set.
				nodeIndex = IntegerUtil.parseInt(nextToken.image,10);
				currentNodes = JSONMatcher.filterNodesByPredicateIndex(currentNodes,nodeIndex);
			} else {
				nextKind = nextTokenKind == -1 ? fetchNextTokenKind() : nextTokenKind;
				switch (nextKind) {
				case DOUBLEQUOTE:
					Expression();
					break;
				case STAR:
					consumeToken(STAR);
					//get the children of all array nodes found
					currentNodes= JSONMatcher.findChildrenInArrays(currentNodes);

					break;
				default:
					expectedChoices[4] = generation;
					consumeToken(-1);
					throw new ParseException(null, (int[][]) null, null);
				}

			}
			// Another selector may follow inside the same bracket without any separator.
			nextKind = nextTokenKind == -1 ? fetchNextTokenKind() : nextTokenKind;
			switch (nextKind) {
			case DOUBLEQUOTE:
			case INTEGER:
			case STAR:
				break;
			default:
				expectedChoices[5] = generation;
				consumeToken(RSQUAREBRACKET);
				return;
			}
		}
	}

	/**
	 * Reads "key"=value, where the value is either a quoted string or an integer, then filters the
	 * working set with filterNodesByEquals.
	 */
	final public void Expression() throws ParseException {
		String classNameOrLastResult="";
		String nextToken="";
		Token stringToken=null;
		classNameOrLastResult = QuotedString();
		consumeToken(EQUALS);
		int nextKind = nextTokenKind == -1 ? fetchNextTokenKind() : nextTokenKind;
		switch (nextKind) {
		case INTEGER:
			stringToken=consumeToken(INTEGER);
			break;
		case DOUBLEQUOTE:
			nextToken  = QuotedString();
			break;
		default:
			expectedChoices[6] = generation;
			consumeToken(-1);
			throw new ParseException(null, (int[][]) null, null);
		}
		
		//an integer value is compared by its text
        if(stringToken!=null)
            nextToken = stringToken.image;
		// E.g. ["id"=7] passes the key id and the String "7".
		currentNodes = JSONMatcher.filterNodesByEquals(currentNodes, classNameOrLastResult, nextToken);
	}

	/**
	 * After the opening quote, at least one Char must be read before ENDQUOTE is required, so the
	 * loop calls Char before its first check.
	 */
	final public String QuotedString() throws ParseException {
		StringBuilder value=new StringBuilder();

		consumeToken(DOUBLEQUOTE);
		int nextKind;
		while (true) {
			Char(value);
			nextKind = nextTokenKind == -1 ? fetchNextTokenKind() : nextTokenKind;
			switch (nextKind) {
			case CHAR:
			case QUOTED_QUOTE:
				break;
			default:
				expectedChoices[7] = generation;
				consumeToken(ENDQUOTE);
				return value.toString();

			}
		}
	}

	/**
	 * Appends one piece of string content: QUOTED_QUOTE adds a single double-quote character, and
	 * CHAR adds its own text.
	 */
	final public void Char(StringBuilder value) throws ParseException {
		int nextKind = nextTokenKind == -1 ? fetchNextTokenKind() : nextTokenKind;
		switch (nextKind) {
		case QUOTED_QUOTE:
			consumeToken(QUOTED_QUOTE);
			value.append('\"');
			break;
		case CHAR:
			value.append(consumeToken(CHAR).image);
			break;
		default:
			expectedChoices[8] = generation;
			consumeToken(-1);
			throw new ParseException(null, (int[][]) null, null);
		}
	}

	/**
	 * Scans ahead with scanPos without moving token. scanInteger returns true on a mismatch, hence
	 * the negation. The finally block records the attempt in lookaheadCalls[0] whatever the
	 * outcome.
	 */
	private boolean hasIntegerLookahead(int amount) {
		lookaheadRemaining = amount;
		lastScanPos = scanPos = token;
		try {
			return !(scanInteger());
		} catch (LookaheadSuccess ls) {
			return true;
		} finally {
			saveLookahead(0,amount);
		}
	}
	/**
	 * By the scan convention, true means the expected INTEGER was not found.
	 */
	final private boolean scanInteger() {
		if (scanToken(INTEGER))
			return true;
		return false;
	}

	private Token scanPos;
	private Token lastScanPos;
	private int lookaheadRemaining;
	/**
	 * Number of consumed tokens; an expectedChoices slot equal to it belongs to the current
	 * position.
	 */
	private int generation;
	/**
	 * Consumes since the last sweep of stale lookahead records.
	 */
	private int gcCounter;
	/**
	 * One slot per choice point, holding the generation at which that point last took its fallback
	 * branch, or -1 if it never has.
	 */
	private final int[] expectedChoices = new int[9];
	/**
	 * Bit j of a mask marks token kind j as expected at that choice point; e.g. 0x180 sets bits 7
	 * and 8, which are SLASH and DOUBLESLASH.
	 */
	private static int[] expectedChoiceMasks;
	static {
		initExpectedChoiceMasks();
	}

	/**
	 * Saved lookahead records for the single lookahead site, the integer check in Predicate.
	 */
	private final JJCalls[] lookaheadCalls = new JJCalls[1];
	private boolean rescanning = false;

	/**
	 * Preallocated and reused; scanToken throws it to end a lookahead once every requested token
	 * has matched.
	 */
	private final LookaheadSuccess lookaheadSuccess = new LookaheadSuccess();
	/**
	 * Starts with a placeholder token as the chain head, so the first real token is read into its
	 * next field.
	 */
	public JSONPathExpressionParser(java.io.Reader stream) {
		inputStream = new SimpleCharStream(stream, 1, 1, 4096);
		token_source = new JSONPathExpressionParserTokenManager(inputStream, 0);
		token = new Token(0, null);
		nextTokenKind = -1;
		generation = 0;
		for (int i = 0; i < 9; i++)
			expectedChoices[i] = -1;
		for (int i = 0; i < lookaheadCalls.length; i++)
			lookaheadCalls[i] = new JJCalls();
	}

	/**
	 * Performs the same reset as the constructor on the existing stream and token manager, so one
	 * instance can parse a new expression.
	 */
	public void ReInit(java.io.Reader stream) {
		inputStream.ReInit(stream, 1, 1, 4096);
		token_source.ReInit(inputStream, 0);
		token = new Token(0, null);
		nextTokenKind = -1;
		generation = 0;
		for (int i = 0; i < 9; i++)
			expectedChoices[i] = -1;
		for (int i = 0; i < lookaheadCalls.length; i++)
			lookaheadCalls[i] = new JJCalls();
	}

	
	/**
	 * Advances along the chain, reading from the token manager only when no token is cached. On a
	 * kind mismatch token is restored, so nothing is consumed, and errorKind records the expected
	 * kind for the message.
	 */
	final private Token consumeToken(int kind) throws ParseException {
		Token oldToken = token;
		if (oldToken.next != null)
			token = token.next;
		else
			token = token.next = token_source.getNextToken();
		nextTokenKind = -1;
		if (token.kind == kind) {
			generation++;
			// After more than 100 consumes, lookahead records older than generation drop their
			// token reference, so old tokens are no longer held by them.
			if (++gcCounter > 100) {
				gcCounter = 0;
				for (int i = 0; i < lookaheadCalls.length; i++) {
					JJCalls c = lookaheadCalls[i];
					while (c != null) {
						if (c.gen < generation)
							c.first = null;
						c = c.next;
					}
				}
			}
			return token;
		}
		token = oldToken;
		errorKind  = kind;
		throw generateParseException();
	}

	/**
	 * Moves scanPos one token ahead and extends the chain when needed; only a step past
	 * lastScanPos counts against lookaheadRemaining. It returns true on a mismatch. While
	 * rescanning, it also passes the token's distance from token to addErrorToken.
	 */
	final private boolean scanToken(int kind) {
		if (scanPos == lastScanPos) {
			lookaheadRemaining--;
			if (scanPos.next == null) {
				lastScanPos = scanPos = scanPos.next = token_source
						.getNextToken();
			} else {
				lastScanPos = scanPos = scanPos.next;
			}
		} else {
			scanPos = scanPos.next;
		}
		if (rescanning) {
			int i = 0;
			Token tok = token;
			while (tok != null && tok != scanPos) {
				i++;
				tok = tok.next;
			}
			if (tok != null)
				addErrorToken(kind, i);
		}
		if (scanPos.kind != kind)
			return true;
		if (lookaheadRemaining == 0 && scanPos == lastScanPos)
			throw lookaheadSuccess;
		return false;
	}

	/**
	 * Get the next token.
	 */

	final public Token getNextToken() {
		if (token.next != null)
			token = token.next;
		else
			token = token.next = token_source.getNextToken();
		nextTokenKind = -1;
		generation++;
		return token;
	}

	/**
	 * Get the specific token.
	 */
	final public Token getToken(int index) {
		Token t = token;
		for (int i = 0; i < index; i++) {
			if (t.next != null)
				t = t.next;
			else
				t = t.next = token_source.getNextToken();
		}
		return t;
	}

	/**
	 * Peeks at the token after token, reading it if absent, and caches its kind until the next
	 * consume clears the cache.
	 */
	private int fetchNextTokenKind() {
		if ((jj_nt = token.next) == null)
			return nextTokenKind = (token.next = token_source.getNextToken()).kind;
		else
			return nextTokenKind = jj_nt.kind;
	}

	private int errorKind = -1;

	/**
	 * Expected-token sequence being built during rescanning, capped at 100 positions.
	 */
	private final int[] lastErrorTokens = new int[100];
	private int errorEndPos;
	private int[] errorToken;
	private List<int[]> expectedEntries = new ArrayList<int[]>();

	/**
	 * Mask i belongs to expectedChoices[i]. E.g. 0x9600 sets bits 9, 10, 12 and 15, which are DOT,
	 * DOTDOT, STAR and NODE_NAME, the tokens allowed after / or //.
	 */
	private static void initExpectedChoiceMasks() {
		expectedChoiceMasks = new int[] { 0x180, 0x180, 0x9600, 0x20, 0x1_1000,
				0x1_3000, 0x1_2000, 0xc_0000, 0xc_0000 };

	}

	/**
	 * Extends the current sequence when pos is the next position. Otherwise a finished sequence is
	 * copied out and checked against the entries already listed, and a new one starts at pos.
	 * Positions of 100 or more are ignored.
	 */
	private void addErrorToken(int kind, int pos) {
		if (pos >= 100)
			return;
		if (pos == errorEndPos + 1) {
			lastErrorTokens[errorEndPos++] = kind;
		} else if (errorEndPos != 0) {
			errorToken = new int[errorEndPos];
			for (int i = 0; i < errorEndPos; i++) {
				errorToken[i] = lastErrorTokens[i];
			}
			Iterator<int[]> it = expectedEntries.iterator();
			while (it.hasNext()) {
				int[] oldentry = it.next();
				if (oldentry.length == errorToken.length) {
					boolean isDupMov = true;
					for (int i = 0; i < errorToken.length; i++) {
						if (oldentry[i] != errorToken[i]) {
							isDupMov = false;
							break;
						}
					}

					if (isDupMov) {
						expectedEntries.add(errorToken);
						break;
					}
				}
			}
			if (pos != 0) {
				errorEndPos = pos;
				lastErrorTokens[errorEndPos - 1] = kind;
			}
		}
	}

	/** Generate ParseException. */
	public ParseException generateParseException() {
		expectedEntries.clear();
		// One flag per token kind, 0 through 19, matching the entries of tokenImage.
		boolean[] exptokseq = new boolean[20];
		if (errorKind >= 0) {
			exptokseq[errorKind] = true;
			errorKind = -1;
		}
		for (int i = 0; i < 9; i++) {
			if (expectedChoices[i] == generation) {
				for (int j = 0; j < 32; j++) {
					if ((expectedChoiceMasks[i] & (0x1 << j)) != 0) {
						exptokseq[j] = true;
					}
				}
			}
		}
		for (int i = 0; i < 20; i++) {
			if (exptokseq[i]) {
				errorToken = new int[1];
				errorToken[0] = i;
				expectedEntries.add(errorToken);
			}
		}
		errorEndPos = 0;
		rescanTokens();
		// Flushes any sequence the rescan left unfinished.
		addErrorToken(0, 0);
		int[][] exptoksyntax = new int[expectedEntries.size()][];
		for (int i = 0; i < expectedEntries.size(); i++) {
			exptoksyntax[i] = expectedEntries.get(i);
		}
		return new ParseException(token, exptoksyntax,
				tokenImage);
	}

	final public void enable_tracing() {
	}

	final public void disable_tracing() {
	}

	/**
	 * Replays each saved lookahead whose gen is ahead of generation with rescanning set, so
	 * scanToken reports the tokens it meets to addErrorToken.
	 */
	private void rescanTokens() {
		rescanning = true;
		for (int i = 0; i < 1; i++) {
			try {
				JJCalls p = lookaheadCalls[i];
				do {
					if (p.gen > generation) {
						lookaheadRemaining = p.arg;
						lastScanPos = scanPos = p.first;
						switch (i) {
						case 0: scanInteger(); break;
						default: break;
						}
					}
					p = p.next;
				} while (p != null);
			} catch (LookaheadSuccess ls) { ;
			}
		}
		rescanning = false;
	}

	/**
	 * Reuses the first record whose gen is not ahead of generation, or appends a new one when
	 * every record is ahead. gen is generation plus the tokens still unscanned; e.g. amount 2 with
	 * one token scanned gives generation + 1.
	 */
	private void saveLookahead(int index, int amount) {
		JJCalls p = lookaheadCalls[index] ;
		while (p != null && p.gen > generation) {
			if (p.next == null) { 
				p = p.next = new JJCalls();  
				break ;
			}
			p = p.next ;
		}
		p.gen = generation + amount - lookaheadRemaining;
		p.first = token;
		p.arg = amount;
	}

}
