/*
 * Stand-in for the JSON library that the chart engine and the web application were written against
 * (not served by any registry). Parsing is handed on to wink-json4j; its objects and arrays are
 * copied into this package's types.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class JSON {

	private JSON() {
	}

	public static JSONArtifact parse(String text) throws IOException {
		return parse(new StringReader(text));
	}

	public static JSONArtifact parse(InputStream in) throws IOException {
		return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public static JSONArtifact parse(Reader reader) throws IOException {
		try {
			return (JSONArtifact) convert(org.apache.wink.json4j.JSON.parse(reader));
		} catch (org.apache.wink.json4j.JSONException | NullPointerException | ClassCastException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Copies the parser's maps and lists into JSONObject and JSONArray; whole numbers become Long,
	 * other values stay.
	 */
	static Object convert(Object value) {
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				object.put(entry.getKey(), convert(entry.getValue()));
			}
			return object;
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value) {
				array.add(convert(item));
			}
			return array;
		}
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return Long.valueOf(((Number) value).longValue());
		}
		return value;
	}

	static void write(Writer out, Object value, int indent, boolean verbose) throws IOException {
		if (value instanceof Map) {
			out.write('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.write(first ? "" : ",");
				newLine(out, indent + 1, verbose);
				writeString(out, String.valueOf(entry.getKey()));
				out.write(':');
				write(out, entry.getValue(), indent + 1, verbose);
				first = false;
			}
			if (!first) {
				newLine(out, indent, verbose);
			}
			out.write('}');
		} else if (value instanceof List) {
			out.write('[');
			boolean first = true;
			for (Object item : (List<?>) value) {
				out.write(first ? "" : ",");
				newLine(out, indent + 1, verbose);
				write(out, item, indent + 1, verbose);
				first = false;
			}
			if (!first) {
				newLine(out, indent, verbose);
			}
			out.write(']');
		} else if (value == null || value instanceof Boolean) {
			out.write(String.valueOf(value));
		} else if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			out.write(Double.isNaN(d) || Double.isInfinite(d) ? "null" : value.toString());
		} else {
			writeString(out, value.toString());
		}
	}

	private static void newLine(Writer out, int indent, boolean verbose) throws IOException {
		if (verbose) {
			out.write('\n');
			for (int i = 0; i < indent; i++) {
				out.write("   ");
			}
		}
	}

	private static void writeString(Writer out, String s) throws IOException {
		out.write('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': out.write("\\\""); break;
			case '\\': out.write("\\\\"); break;
			case '\n': out.write("\\n"); break;
			case '\r': out.write("\\r"); break;
			case '\t': out.write("\\t"); break;
			case '\b': out.write("\\b"); break;
			case '\f': out.write("\\f"); break;
			default:
				if (c < 0x20) {
					out.write(String.format("\\u%04x", (int) c));
				} else {
					out.write(c);
				}
			}
		}
		out.write('"');
	}
}
