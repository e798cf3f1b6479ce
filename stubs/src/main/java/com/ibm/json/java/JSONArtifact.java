/*
 * Stand-in for the JSON library that the chart engine and the web application were written against
 * (not served by any registry): a JSON object or array that serialises itself.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public interface JSONArtifact {

	default void serialize(Writer writer) throws IOException {
		JSON.write(writer, this, 0, false);
	}

	default String serialize() throws IOException {
		return serialize(false);
	}

	/** With verbose set, the text is indented, one member a line. */
	default String serialize(boolean verbose) throws IOException {
		StringWriter out = new StringWriter();
		JSON.write(out, this, 0, verbose);
		return out.toString();
	}
}
