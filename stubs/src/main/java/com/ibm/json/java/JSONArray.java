/*
 * Stand-in for the JSON library that the chart engine and the web application were written against
 * (not served by any registry): a JSON array is a list of values (String, Number, Boolean, null,
 * JSONObject, JSONArray).
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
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
	public void serialize(Writer writer) throws IOException {
		JSON.write(writer, this, 0, false);
	}

	@Override
	public String serialize() throws IOException {
		return serialize(false);
	}

	@Override
	public String serialize(boolean verbose) throws IOException {
		StringWriter out = new StringWriter();
		JSON.write(out, this, 0, verbose);
		return out.toString();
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
