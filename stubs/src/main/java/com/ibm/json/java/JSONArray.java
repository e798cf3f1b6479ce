/*
 * Stand-in for the JSON library that the chart engine and the web application were written against
 * (not served by any registry): a JSON array is a list of values (String, Number, Boolean, null,
 * JSONObject, JSONArray).
 */
package com.ibm.json.java;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class JSONArray extends ArrayList implements JSONArtifact {

	private static final long serialVersionUID = 1L;

	public JSONArray() {
	}

	public JSONArray(int initialCapacity) {
		super(initialCapacity);
	}

	@Override
	public String toString() {
		try {
			return serialize(false);
		} catch (IOException e) {
			return super.toString();
		}
	}
}
