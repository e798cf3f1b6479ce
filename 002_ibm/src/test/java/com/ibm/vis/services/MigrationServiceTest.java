package com.ibm.vis.services;

import static com.ibm.vis.services.SpecFiles.at;
import static com.ibm.vis.services.SpecFiles.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import org.junit.jupiter.api.Test;

class MigrationServiceTest {

	@Test
	void migratesALegacySpecThroughEachVersionsStrategies() throws Exception {
		JSONObject spec = MigrationService.getMigratedSpecificationFromString(read("legacy-1.2.json"), false);
		// Migration runs all the way to 7.2.
		assertEquals("7.2", spec.get("version"));
		// 1.3: the legend's titles merge into the content item that has the aesthetics
		JSONArray content = (JSONArray) at(spec, "legends", 0, "content");
		assertEquals(1, content.size());
		assertEquals(2, ((JSONArray) at(spec, "legends", 0, "content", 0, "text")).size());
		// 3.0: a circle's r, x and y become bounds
		JSONObject circle = (JSONObject) at(spec, "grammar", 0, "elements", 0, "style", "symbol", "shape", 0);
		assertFalse(circle.containsKey("r"));
		assertEquals(8.0, ((Number) at(circle, "bounds", "width")).doubleValue());
		assertEquals(1.0, ((Number) at(circle, "bounds", "left")).doubleValue());
		// 5.0: levels wrap their field and take the label contents; label styles become targeted styles
		JSONObject element = (JSONObject) at(spec, "grammar", 0, "elements", 0);
		// The second level wraps the field "child" and takes the label content "C".
		assertEquals("child", at(element, "positioning", "levels", 1, "field", "$ref"));
		assertEquals("C", at(element, "positioning", "levels", 1, "labelContent", 0));
		assertFalse(((JSONObject) element.get("positioning")).containsKey("levelLabelStyles"));
		// The label styles become a style targeted at "level_label_0".
		assertEquals("level_label_0", at(element, "styles", 0, "target"));
	}
}
