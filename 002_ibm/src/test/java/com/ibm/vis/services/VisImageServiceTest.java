/*
 * Runs VisImageService on specs read from beside ChartExample, and on one built inline, writing
 * into in-memory streams. The tests check the image map's scene items, the PDF's page count and
 * size, and that a pie with mostly empty callout labels still finishes. They also check that a
 * position on an unknown field raises a VisException naming it.
 */
package com.ibm.vis.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.example.ChartExample;
import com.ibm.vis.exceptions.VisException;
import com.ibm.vis.interaction.SceneItem;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

/** Image map, PDF and spec checking of VisImageService on the example specs. */
class VisImageServiceTest {

	/**
	 * The name resolves relative to ChartExample's package, not this test's resources. A missing
	 * resource gives a null stream, which fails inside the parse.
	 */
	static JSONObject spec(String name) throws Exception {
		try (InputStream in = ChartExample.class.getResourceAsStream(name)) {
			return JSONObject.parse(in);
		}
	}

	@Test
	void imageMapListsEachBarWithItsOutlineAndTooltip() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Only items of the element layer are asked for, and six are expected. Each must have four
		// hit outline points and a tooltip containing ": ".
		SceneItem[] items = VisImageService.generateImageWithImageMap(spec("bar.json"), png, "png", Color.WHITE,
				new String[] { "element" }, null, null);
		assertEquals(6, items.length);
		for (SceneItem item : items) {
			assertEquals(4, item.getHitOutlinePoints().length);
			assertTrue(item.tooltipText().contains(": "));
		}
		assertTrue(png.size() > 0);
	}

	@Test
	void pdfHoldsOnePageOfTheChartsSize() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		VisImageService.createPDF(spec("line.json"), pdf, Color.WHITE, null);
		try (PDDocument doc = PDDocument.load(new ByteArrayInputStream(pdf.toByteArray()))) {
			assertEquals(1, doc.getNumberOfPages());
			PDRectangle page = ((PDPage) doc.getDocumentCatalog().getAllPages().get(0)).getMediaBox();
			// The page must be 500 by 350 points, within 0.5 either way, taken as the chart size
			// in line.json.
			assertEquals(500, page.getWidth(), 0.5);
			assertEquals(350, page.getHeight(), 0.5);
		}
	}

	@Test
	void aPieWithACalloutLabelOnlyOnItsFirstSliceIsDrawn() throws Exception {
		// Three slices with values 3, 2 and 1. Only the first category, A, has label text; the
		// other two are empty strings, and every label asks for a callout.
		JSONObject spec = JSONObject.parse(("{ 'version': '7.2', 'size': { 'width': 400, 'height': 300 }, 'data': [ { 'id': 'd',"
				+ " 'fields': [ { 'id': 'name', 'categories': [ 'A', '', '' ] }, { 'id': 'v' } ], 'rows': [ [0, 3], [1, 2], [2, 1] ] } ],"
				+ " 'grammar': [ { 'coordinates': { 'dimensions': [ {} ], 'transforms': [ { 'type': 'stack' }, { 'type': 'polar' } ] },"
				+ " 'elements': [ { 'type': 'interval', 'data': { '$ref': 'd' }, 'position': [ { 'field': { '$ref': 'v' } } ],"
				+ " 'label': [ { 'content': [ { '$ref': 'name' } ], 'style': { 'location': 'callout' } } ] } ] } ] }").replace('\'', '"'));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// assertTimeoutPreemptively runs the call on another thread and fails after 20 seconds, so
		// a drawing that never ends fails the test instead of hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> VisImageService.generateImage(spec, png, "png", null, null));
		assertTrue(png.size() > 0);
	}

	@Test
	void aPositionOnAFieldTheDataLacksIsRejected() throws Exception {
		JSONObject spec = spec("bar.json");
		JSONObject element = (JSONObject) ((JSONArray) ((JSONObject) ((JSONArray) spec.get("grammar")).get(0)).get("elements")).get(0);
		((JSONObject) ((JSONObject) ((JSONArray) element.get("position")).get(0)).get("field")).put("$ref", "profit");
		// The first position's field reference now points at profit, which the data lacks. The
		// message must mention that name.
		VisException e = assertThrows(VisException.class,
				() -> VisImageService.generateImage(spec, new ByteArrayOutputStream(), "png", null, null));
		assertTrue(e.getMessage().contains("profit"));
	}
}
