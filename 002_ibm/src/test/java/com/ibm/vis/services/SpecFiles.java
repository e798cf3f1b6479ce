package com.ibm.vis.services;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The specs of the tests' resources (src/test/resources/specs), and the nodes in a spec's JSON. */
public class SpecFiles {

	public static String read(String name) throws Exception {
		// Names are resolved under /specs/ on the classpath. For a missing name
		// getResourceAsStream gives null and readAllBytes fails.
		try (InputStream in = SpecFiles.class.getResourceAsStream("/specs/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The node at path: a key of an object or an index (Integer) of an array, step by step. */
	public static Object at(JSONObject json, Object... path) {
		Object node = json;
		for (Object step : path) {
			// An Integer step indexes an array; any other step is an object key. A step of the
			// wrong kind for its node fails with a ClassCastException.
			node = step instanceof Integer ? ((JSONArray) node).get((Integer) step) : ((JSONObject) node).get(step);
		}
		return node;
	}
}
