/*
 * Lays out a small bar chart on a 400 by 300 canvas and compares the physical bounds of scene
 * nodes found by ID: the plot G0Out, the legend L0, its title L0T and its entries L0LE0 to L0LE2.
 * The legend is checked once on the right and once at the bottom. A second spec template drives a
 * continuous legend, and the fill of its first swatch is turned into a string, so that spec
 * variants can be compared by their gradients.
 */
package com.ibm.vis.engine.internal.legend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.GradientPaintInfo;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneTree;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** A colour legend laid out beside or below a small bar chart, and a continuous colour legend. */
class LegendLayoutTest {

	/**
	 * POSITION sits between data and grammar at the top level. Callers pass either nothing or a
	 * property ending in a comma. The three region categories give three legend entries.
	 */
	private static final String SPEC = "{'data': [{'id': 'sales', 'fields': ["
			+ "{'id': 'region', 'label': 'Region', 'categories': ['North', 'South', 'East']}, {'id': 'revenue', 'label': 'Revenue'}],"
			+ " 'rows': [[0, 120], [1, 80], [2, 95]]}], POSITION"
			+ " 'grammar': [{'coordinates': {'dimensions': [{'axis': [{}]}, {'axis': [{}]}]}, 'elements': [{'type': 'interval',"
			+ " 'data': {'$ref': 'sales'}, 'position': [{'field': {'$ref': 'revenue'}}, {'field': {'$ref': 'region'}}],"
			+ " 'color': [{'id': 'regionColor', 'field': {'$ref': 'region'}}]}]}],"
			+ " 'legends': [{'aesthetics': [{'aesthetic': {'$ref': 'regionColor'}}]}]}";

	private static SceneTree layOut(String position) throws Exception {
		// The placeholder is filled before quotes are converted, so the inserted text may use
		// single quotes too.
		JSONObject json = JSONObject.parse(SPEC.replace("POSITION", position).replace('\'', '"'));
		Vis vis = new Vis("LegendLayoutTest");
		return vis.makeSceneTree(new Dim(400, 300), vis.setTypedSpecification(SpecUtil.fromJSONObject(json))).getSceneTree();
	}

	private static Rect bounds(SceneTree tree, String id) {
		// Physical bounds are in canvas units, which is why they can be compared with the 400 by
		// 300 size.
		return ((SceneNodeImpl) tree.findNode(id)).getPhysicalBounds();
	}

	@Test
	void legendOnTheRightStacksItsEntriesUnderTheTitle() throws Exception {
		SceneTree tree = layOut("");
		Rect plot = bounds(tree, "G0Out");
		Rect legend = bounds(tree, "L0");

		// The legend must start right of the plot's right edge and end inside the canvas width.
		assertTrue(legend.getX() >= plot.getX() + plot.getWidth());
		assertTrue(legend.getX() + legend.getWidth() <= 400);
		// below starts at the title's bottom edge. Each entry must start at or below the previous
		// bottom and at the first entry's x, so the entries form one left-aligned column in order.
		double below = bounds(tree, "L0T").getY() + bounds(tree, "L0T").getHeight();
		for (String entry : new String[] { "L0LE0", "L0LE1", "L0LE2" }) {
			Rect r = bounds(tree, entry);
			assertTrue(r.getY() >= below, entry);
			assertEquals(bounds(tree, "L0LE0").getX(), r.getX(), 1e-9);
			below = r.getY() + r.getHeight();
		}
	}

	@Test
	void legendAtTheBottomPutsItsEntriesInARow() throws Exception {
		SceneTree tree = layOut("'legendPosition': 'bottom',");
		Rect plot = bounds(tree, "G0Out");
		Rect legend = bounds(tree, "L0");

		// At the bottom, each entry must lie strictly right of the previous one and at the first
		// entry's y, so the entries form a single row.
		assertTrue(legend.getY() >= plot.getY() + plot.getHeight());
		assertTrue(legend.getY() + legend.getHeight() <= 300);
		double right = bounds(tree, "L0LE0").getX();
		for (String entry : new String[] { "L0LE1", "L0LE2" }) {
			Rect r = bounds(tree, entry);
			assertTrue(r.getX() > right, entry);
			assertEquals(bounds(tree, "L0LE0").getY(), r.getY(), 1e-9);
			right = r.getX();
		}
	}

	/**
	 * AESTHETIC follows the colour field inside the aesthetic. LEGEND comes before 'aesthetics'
	 * inside the legend, so it must end in a comma. The data values of v are 100 and 200.
	 */
	private static final String GRADIENT = "{'data': [{'id': 'd', 'fields': [{'id': 'm', 'categories': ['a', 'b']}, {'id': 'v'}],"
			+ " 'rows': [[0, 100], [1, 200]]}], 'grammar': [{'coordinates': {'dimensions': [{'axis': [{}]}, {'axis': [{}]}]},"
			+ " 'elements': [{'type': 'interval', 'data': {'$ref': 'd'}, 'position': [{'field': {'$ref': 'v'}}, {'field': {'$ref': 'm'}}],"
			+ " 'color': [{'id': 'c', 'field': {'$ref': 'v'} AESTHETIC}]}]}],"
			+ " 'legends': [{'method': 'continuous', LEGEND 'aesthetics': [{'aesthetic': {'$ref': 'c'}}]}]}";

	/** The legend's gradient as offset and colour pairs. */
	private static String gradient(String aesthetic, String legend) throws Exception {
		JSONObject json = JSONObject.parse(GRADIENT.replace("AESTHETIC", aesthetic).replace("LEGEND", legend).replace('\'', '"'));
		Vis vis = new Vis("LegendLayoutTest");
		SceneTree tree = vis.makeSceneTree(new Dim(400, 300), vis.setTypedSpecification(SpecUtil.fromJSONObject(json))).getSceneTree();
		// The fill of node L0LE0SW0 must be a GradientPaintInfo; otherwise the cast throws.
		GradientPaintInfo paint = (GradientPaintInfo) tree.findNode("L0LE0SW0").getRenderStyleInfo().getFillProperty();
		// The offsets, then each colour's RGBA, are joined into one string. Two gradients match
		// only when both the stops and the colours agree in order.
		StringBuilder stops = new StringBuilder(Arrays.toString(paint.getOffsets()));
		for (ColorNew colour : paint.getColors()) {
			stops.append(Arrays.toString(colour.getRGBA()));
		}
		return stops.toString();
	}

	@Test
	void gradientFollowsTheColoursOfAReversedAestheticScale() throws Exception {
		String reversed = ", 'scale': {'reverse': true}";
		// stops at data values colour the bars alike either way, the one below the data blended in
		String mapping = ", 'mapping': [{'at': 0, 'color': 'red'}, {'at': 200, 'color': 'blue'}]";
		// With an explicit mapping, reversing the aesthetic scale must leave the legend gradient
		// unchanged.
		assertEquals(gradient(mapping, ""), gradient(mapping + reversed, ""));
		// the default colours run the other way, as on a reversed legend
		assertEquals(gradient("", "'scale': {'reverse': true},"), gradient(reversed, ""));
	}
}
