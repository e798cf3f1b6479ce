/*
 * Checks JSONPathParser on a small spec. parseExpression selects the nodes a path names, and with
 * its create flag set it also builds members and array slots the spec lacks. select gathers each
 * returned node's value, so a path matching nothing gives an empty list. Bad paths must raise a
 * JSONPathException with the expected ErrorCode and a message ending in the path in single quotes.
 */
package com.ibm.vis.template.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.JSONPathException;
import com.ibm.vis.internal.json.JSONTreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class JSONPathParserTest {

	/**
	 * The first field's label holds a quote, a"b, for the escaped predicate below. The second
	 * element, points, starts without a style.
	 */
	private static final String SPEC = "{\"grammar\":[{\"elements\":[{\"id\":\"bars\",\"style\":{\"fill\":\"red\"}},{\"id\":\"points\"}]}],"
			+ "\"data\":[{\"fields\":[{\"id\":\"x\",\"label\":\"a\\\"b\"},{\"id\":\"y\"}]}]}";

	private static List<Object> select(JSONObject json, String path) {
		List<Object> values = new ArrayList<Object>();
		for (JSONTreeNode node : new JSONPathParser(json).parseExpression(path, false)) {
			values.add(node.getJSONObject());
		}
		return values;
	}

	@Test
	void selectsByNameIndexWildcardPredicateAndDescent() throws Exception {
		JSONObject json = BasicFactory.parse(SPEC);
		assertEquals(Arrays.asList("red"), select(json, "/grammar[0]/elements[0]/style/fill"));
		// The // descent finds fields at any depth, and [*] takes each array item in order, so the
		// ids come back as x then y.
		assertEquals(Arrays.asList("x", "y"), select(json, "//fields[*]/id"));
		// Spaces around the steps are accepted, and the predicate keeps only the element whose id
		// is points.
		assertEquals(Arrays.asList("points"), select(json, " / grammar [0]/elements[*][\"id\"=\"points\"]/id"));
		// The predicate's string carries an escaped quote, so it matches the label a"b.
		assertEquals(Arrays.asList("x"), select(json, "//fields[*][\"label\"=\"a\\\"b\"]/id"));
		// Index 5 is past the two elements, and with create false the result is an empty list
		// rather than an error.
		assertTrue(select(json, "/grammar[0]/elements[5]").isEmpty());
	}

	@Test
	void createsWhatIsMissingBelowTheLongestSelectingPrefix() throws Exception {
		JSONObject json = BasicFactory.parse(SPEC);
		JSONPathParser parser = new JSONPathParser(json);
		// points has no style, so style, a stroke array and its slot 1 with a width are built.
		// replaceValue then sets that width on each returned node.
		for (JSONTreeNode node : parser.parseExpression("//elements[*][\"id\"=\"points\"]/style/stroke[1]/width", true)) {
			node.replaceValue("2px");
		}
		assertEquals(Arrays.asList("2px"), select(json, "/grammar[0]/elements[1]/style/stroke[1]/width"));
		// Building slot 1 also fills slot 0, so the new stroke array holds two entries.
		assertEquals(1, select(json, "/grammar[0]/elements[1]/style/stroke[0]").size());
		// an existing path is only selected
		assertEquals(Arrays.asList("red"), select(json, "/grammar[0]/elements[0]/style/fill"));
		// With create true, an existing path still yields exactly its one node and adds nothing.
		assertEquals(1, parser.parseExpression("/grammar[0]/elements[0]/style/fill", true).size());
	}

	@Test
	void reportsBadPathsWithTheirCode() throws Exception {
		JSONObject json = BasicFactory.parse(SPEC);
		// In order, these paths lack a leading slash, leave a bracket open, hold a bad character
		// and leave a predicate string open. With create set, a descent to a missing member is
		// unsupported. A member cannot be made on the grammar array, and the string fill cannot
		// take an index.
		assertCode(ErrorCode.JSONPATH_INVALID_PATH, json, "grammar", false);
		assertCode(ErrorCode.JSONPATH_INVALID_PATH, json, "/grammar[", false);
		assertCode(ErrorCode.JSONPATH_INVALID_PATH, json, "/grammar/#", false);
		assertCode(ErrorCode.JSONPATH_INVALID_PATH, json, "/grammar[\"id\"=\"open", false);
		assertCode(ErrorCode.JSONPATH_UNSUPPORTED_FEATURE, json, "//nothing", true);
		assertCode(ErrorCode.JSONPATH_OBJECT_DOES_NOT_EXIST, json, "/grammar/name", true);
		assertCode(ErrorCode.JSONPATH_BAD_ARRAY_INDEX, json, "/grammar[0]/elements[0]/style/fill[1]", true);
	}

	private static void assertCode(ErrorCode code, JSONObject json, String path, boolean create) {
		JSONPathException e = assertThrows(JSONPathException.class, () -> new JSONPathParser(json).parseExpression(path, create));
		assertEquals(code, e.getErrorCode());
		assertTrue(e.getMessage().endsWith("'" + path + "'"), e.getMessage());
	}
}
