/*
 * Checks which script layer paths GetLayerNames requires for three test specs. The bar chart needs
 * the main and legend layers but not migration. The 1.2 spec adds the migration and graph layouts
 * layers, and the template, with the interactivity option, adds the template and interaction
 * layers.
 */
package com.ibm.vis.services;

import static com.ibm.vis.services.SpecFiles.read;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class GetLayerNamesTest {

	@Test
	void listsTheLayersEachSpecNeeds() throws Exception {
		GetLayerNames service = new GetLayerNames();
		try {
			List<String> bar = Arrays.asList(service.getRequiredLayersForSpec(read("bar.json"), 0));
			assertTrue(bar.containsAll(Arrays.asList("com/ibm/vis/main.js", "com/ibm/vis/layers/legendLayer.js")), bar.toString());
			assertFalse(bar.contains("com/ibm/vis/layers/migrationLayer.js"), bar.toString());

			// an older version is migrated first, and its positioning asks for the layouts
			List<String> legacy = Arrays.asList(service.getRequiredLayersForSpec(read("legacy-1.2.json"), 0));
			assertTrue(legacy.containsAll(Arrays.asList("com/ibm/vis/layers/migrationLayer.js",
					"com/ibm/vis/layers/graphLayoutsLayer.js")), legacy.toString());

			List<String> template = Arrays.asList(service.getRequiredLayersForSpec(read("template.json"),
					GetLayerNames.OPTIONS_SUPPORT_INTERACTIVITY));
			assertTrue(template.containsAll(Arrays.asList("com/ibm/vis/layers/templateLayer.js",
					"com/ibm/vis/layers/interactionLayer.js")), template.toString());
		} finally {
			// dispose runs in finally so the service is released even when an assertion fails.
			service.dispose();
		}
	}
}
