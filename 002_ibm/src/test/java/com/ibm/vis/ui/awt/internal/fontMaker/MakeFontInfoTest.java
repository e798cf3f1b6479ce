/*
 * Runs MakeFontInfo's main in a child Java process whose working directory is a run folder inside
 * a temporary directory. The sibling folders it writes into are created beforehand. The test then
 * reads the JSON metrics and JavaScript files the process left and checks their content.
 */
package com.ibm.vis.ui.awt.internal.fontMaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MakeFontInfoTest {

	/** main writes to ../UCCommonEngine/... and ../UCWebEngine/... from its working directory. */
	@Test
	void writesTheMetricsOfTheInstalledFontsBesideItsWorkingDirectory(@TempDir Path dir) throws Exception {
		String nativeImpl = "com/ibm/vis/engine/internal/nativeImpl";
		Path json = dir.resolve("UCCommonEngine/java/src/" + nativeImpl + "/metrics.json");
		Path js = dir.resolve("UCWebEngine/WebContent/js/native/" + nativeImpl + "/PrecomputedFontMetrics.js");
		// Both output folders are made before the run, and run sits beside them so that ../ from
		// the working directory reaches them.
		Files.createDirectories(json.getParent());
		Files.createDirectories(js.getParent());
		Files.createDirectories(dir.resolve("run"));

		// The child's class path holds only the code sources of MakeFontInfo and of the JSON
		// library.
		String classPath = location(MakeFontInfo.class) + File.pathSeparator + location(JSONArray.class);
		// The child's output and errors go to out.txt in the temporary folder, the place to look
		// when the exit code is not 0.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
				MakeFontInfo.class.getName())
				.directory(dir.resolve("run").toFile()).redirectOutput(new File(dir.toFile(), "out.txt"))
				.redirectErrorStream(true).start();
		// waitFor blocks with no time limit until the child exits.
		assertEquals(0, p.waitFor());

		// "serif" is in its list and always installed (a logical font), so at least one entry
		JSONArray metrics = (JSONArray) JSON.parse(new String(Files.readAllBytes(json), "US-ASCII"));
		assertTrue(metrics.size() >= 1);
		// The first entry must be an object with an n member.
		assertTrue(((JSONObject) metrics.get(0)).containsKey("n"));
		assertTrue(new String(Files.readAllBytes(js), "US-ASCII").contains("exports.FONTMETRICS =["));
	}

	/**
	 * Turns the class's code source URL, a folder or a jar, into a file path for the class path.
	 */
	private static String location(Class<?> c) throws Exception {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}
}
