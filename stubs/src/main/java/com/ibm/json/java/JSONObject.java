/*
 * Stand-in for the JSON library that the chart engine and the web application were written against
 * (not served by any registry): a JSON object is a map of member names to values (String, Number,
 * Boolean, null, JSONObject, JSONArray).
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONObject extends HashMap implements JSONArtifact {

	private static final long serialVersionUID = 1L;

	public static JSONObject parse(String text) throws IOException {
		return asObject(JSON.parse(text));
	}

	public static JSONObject parse(Reader reader) throws IOException {
		return asObject(JSON.parse(reader));
	}

	public static JSONObject parse(InputStream in) throws IOException {
		return asObject(JSON.parse(in));
	}

	private static JSONObject asObject(JSONArtifact artifact) throws IOException {
		if (artifact instanceof JSONObject) {
			return (JSONObject) artifact;
		}
		throw new IOException("the JSON text is not an object");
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
