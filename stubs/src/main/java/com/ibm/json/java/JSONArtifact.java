/*
 * Stand-in for the JSON library that the chart engine and the web application were written against
 * (not served by any registry): a JSON object or array that serialises itself.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.Writer;

public interface JSONArtifact {

	void serialize(Writer writer) throws IOException;

	String serialize() throws IOException;

	/** With verbose set, the text is indented, one member a line. */
	String serialize(boolean verbose) throws IOException;
}
