/*
 * Registers the sample data provider once, then loads chart specs from resources beside
 * ChartExample and renders each to PNG through VisImageService, asking only for scene items of one
 * type. The tests count the element items drawn from each data set, or read the text shapes among
 * the axis items.
 */
package com.ibm.sampleDataProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.example.ChartExample;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.services.VisImageService;

import java.io.InputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Charts fed by the sample provider, drawn through VisImageService. */
class SampleDataProviderTest {

	@BeforeAll
	static void register() {
		// Registration runs before every test in the class, so the provider is in place before any
		// spec below is drawn.
		SampleDataProviderFactory.register();
	}

	static JSONObject spec(String name) throws Exception {
		// The spec name is resolved relative to ChartExample's package, and the stream is closed
		// once the JSON is parsed.
		try (InputStream in = ChartExample.class.getResourceAsStream(name)) {
			return JSONObject.parse(in);
		}
	}

	static SceneItem[] items(JSONObject spec, String type) throws Exception {
		// The one-element type array is what the tests vary; the other arguments are passed as
		// null.
		return VisImageService.generateImageWithImageMap(spec, null, "png", null, new String[] { type }, null, null);
	}

	@Test
	void fishAndOrderRowsBecomeTheChartsElements() throws Exception {
		assertEquals(4, items(spec("fish.json"), "element").length);
		assertEquals(18, items(spec("order.json"), "element").length);
	}

	@Test
	void dateFormatTypeLabelsTheAxisWithItsPattern() throws Exception {
		int dates = 0;
		for (SceneItem item : items(spec("dateformat.json"), "axis")) {
			Object shape = item.getSceneNode().getShape();
			// A label counts as a date when it has a capitalised three-letter word, a space, a day
			// of one or two digits, a comma, a space and a four-digit year.
			if (shape instanceof Text && ((Text) shape).getText().matches("[A-Z][a-z]{2} \\d{1,2}, \\d{4}"))
				dates++;
		}
		// More than one such label is required, so a single stray date text does not pass.
		assertTrue(dates > 1);
	}
}
