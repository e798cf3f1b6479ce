package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.util.Version;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the engine's JSON data files, which ship beside this class on the class path: the
 * precomputed font metrics (written by MakeFontInfo), the declarative spec migration strategies
 * and the spec schema of each version.
 */
public final class ResourceUtil {

	private static final String FONT_METRICS = "metrics.json"; //$NON-NLS-1$

	private static final String MIGRATION_STRATEGIES = "specMigrationStrategies.json"; //$NON-NLS-1$

	private static final String SCHEMA = "schema-"; //$NON-NLS-1$

	private ResourceUtil() {
	}

	/**
	 * @return the precomputed metrics, one object per font
	 * @throws IOException
	 *             if the file is missing or can't be read
	 */
	public static JSONArray getFontMetricsArray() throws IOException {
		// Throws ClassCastException if the file holds JSON that is not an array.
		JSONArray metrics = (JSONArray) read(FONT_METRICS);
		if (metrics == null) {
			throw new FileNotFoundException(FONT_METRICS);
		}
		return metrics;
	}

	/**
	 * @return the declarative migration strategies, or null if none ship
	 */
	public static JSONArray getDeclarativeSpecMigrationStrategies() throws IOException {
		return (JSONArray) read(MIGRATION_STRATEGIES);
	}

	/**
	 * @return the schema of the spec version, or null if none ships for it
	 */
	public static JSONObject getRaveSchema(Version version) throws IOException {
		// The file name is built from version's toString.
		return (JSONObject) read(SCHEMA + version + ".json"); //$NON-NLS-1$
	}

	private static Object read(String name) throws IOException {
		// A relative name resolves against this class's package on the class path.
		InputStream in = ResourceUtil.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			// The stream is closed even when parsing throws.
			return JSON.parse(in);
		} finally {
			in.close();
		}
	}
}
