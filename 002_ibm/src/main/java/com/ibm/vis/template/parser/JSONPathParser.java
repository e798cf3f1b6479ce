package com.ibm.vis.template.parser;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.IntegerUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.JSONPathException;
import com.ibm.vis.internal.json.JSONTreeNode;
import com.ibm.vis.template.provisional.parser.JSONPathExpressionParser;
import com.ibm.vis.template.provisional.parser.JSONPathExpressionParserConstants;
import com.ibm.vis.template.provisional.parser.JSONPathExpressionParserTokenManager;
import com.ibm.vis.template.provisional.parser.Token;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Selects the nodes of a template's JSON that a path names, for example
 * "/grammar[0]/elements[0]/style/fill" or "//elements[*][\"id\"=\"bars\"]/style".
 * With create, a path that selects nothing is made below the nodes its longest selecting prefix
 * (cut before a "/") finds: missing members are added (as arrays when an index follows, else as
 * objects) and arrays are lengthened up to the index; that rest may hold only "/name" and
 * "[index]" steps.
 */
public class JSONPathParser {

	private final JSONObject json;

	public JSONPathParser(JSONObject json) {
		this.json = json;
	}

	public List<JSONTreeNode> parseExpression(String path, boolean create) {
		// The tree is built again for every path, so it shows what earlier resolutions wrote.
		JSONTreeNode root = new JSONTreeNode(json, null, null);
		try {
			List<JSONTreeNode> nodes = select(root, path);
			// Only a path that selects nothing is created; a path that matches anywhere adds
			// nothing.
			if (create && nodes.isEmpty()) {
				List<Token> tokens = tokens(path);
				// Starts at the EOF token; the loop steps back from there to the previous / or //.
				int step = tokens.size() - 1;
				List<JSONTreeNode> parents = new ArrayList<JSONTreeNode>();
				while (parents.isEmpty()) {
					// Each round cuts the path before an earlier / or //, until a prefix selects
					// something.
					do {
						step--;
					} while (step > 0 && tokens.get(step).kind != JSONPathExpressionParserConstants.SLASH
							&& tokens.get(step).kind != JSONPathExpressionParserConstants.DOUBLESLASH);
					// No slash is left before this point, so the whole path is built from the
					// root, starting at token 0.
					if (step <= 0) {
						step = 0;
						parents.add(root);
					} else {
						// beginColumn counts from 1, so minus one gives the string index of the
						// slash. For example, "/a/b" cut at its second slash (column 3) selects
						// "/a".
						parents = select(root, path.substring(0, tokens.get(step).beginColumn - 1));
					}
				}
				for (JSONTreeNode parent : parents) {
					// Adds one node for each parent the prefix found, so a prefix that matches
					// three nodes adds three.
					nodes.add(create(parent, tokens, step));
				}
			}
			return nodes;
		} catch (JSONPathException e) {
			// The full path is attached before rethrowing, so an error from deep in the parser
			// names it.
			e.setPath(path);
			throw e;
		}
	}

	private static List<JSONTreeNode> select(JSONTreeNode root, String path) {
		return new JSONPathExpressionParser(new StringReader(path)).parseJSON(root);
	}

	private static List<Token> tokens(String path) {
		JSONPathExpressionParserTokenManager manager = new JSONPathExpressionParserTokenManager(
				new SimpleCharStream(new StringReader(path), 1, 1, 4096), JSONPathExpressionParserConstants.DEFAULT);
		List<Token> tokens = new ArrayList<Token>();
		Token token;
		do {
			token = manager.getNextToken();
			tokens.add(token);
		} while (token.kind != JSONPathExpressionParserConstants.EOF);
		return tokens;
	}

	/**
	 * Walks the tokens from index i to the end, adding what is missing below node.
	 */
	private static JSONTreeNode create(JSONTreeNode node, List<Token> tokens, int i) {
		while (tokens.get(i).kind != JSONPathExpressionParserConstants.EOF) {
			Token token = tokens.get(i);
			if (token.kind == JSONPathExpressionParserConstants.SLASH
					&& tokens.get(i + 1).kind == JSONPathExpressionParserConstants.NODE_NAME) {
				String name = tokens.get(i + 1).image;
				JSONTreeNode child = node.findNode(name);
				if (child == null) {
					// Members can be added only to an object; on an array or a plain value the
					// path fails.
					if (!BasicFactory.isObject(node.getJSONObject())) {
						throw new JSONPathException(null, ErrorCode.JSONPATH_OBJECT_DOES_NOT_EXIST, name);
					}
					// The next token decides the new member's kind: "[" makes an array, anything
					// else an object. So the last member of a path is always created as an empty
					// object.
					Object value = tokens.get(i + 2).kind == JSONPathExpressionParserConstants.LSQUAREBRACKET
							? BasicFactory.createJSONArray() : BasicFactory.createJSONObject();
					child = new JSONTreeNode(value, node, name);
					node.addChild(child);
				}
				node = child;
				i += 2;
			} else if (token.kind == JSONPathExpressionParserConstants.LSQUAREBRACKET
					&& tokens.get(i + 1).kind == JSONPathExpressionParserConstants.INTEGER
					&& tokens.get(i + 2).kind == JSONPathExpressionParserConstants.RSQUAREBRACKET) {
				if (!node.isArray()) {
					throw new JSONPathException(null, ErrorCode.JSONPATH_BAD_ARRAY_INDEX, tokens.get(i + 1).image);
				}
				// The token holds only digits, so the index is never negative.
				int index = IntegerUtil.parseInt(tokens.get(i + 1).image, 10).intValue();
				// For example, index 3 on an array of 1 adds 3 children, so index 3 exists.
				int missing = index + 1 - node.getAnonymousChildren().size();
				if (missing > 0) {
					node.addAnonymousChildren(missing);
				}
				node = node.getChildByIndex(index);
				i += 3;
			} else {
				// Anything else in the rest cannot be created, such as //, * or a filter; a rest
				// that starts with // also ends here.
				throw new JSONPathException(null, ErrorCode.JSONPATH_UNSUPPORTED_FEATURE, token.image);
			}
		}
		return node;
	}
}
