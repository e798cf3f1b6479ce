/*
 * Builds a 400 by 300 chart from inline JSON spec text, collects the element shapes of one element
 * from the scene tree, and checks their geometry for treemap, network, route and dag positioning.
 * The shapes helper turns single-quoted spec text into JSON and hands the tree to collect. collect
 * walks the tree depth first, so each list follows tree order with a parent before its children.
 * The dag test reads the links of the fitted layout from the grammar instead of from shapes.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.layout.graph.AbstractGraphLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Layouts hand the element shapes (Shape around a com.ibm.vis.geom geometry) back through
 * Layout.buildLayout, sized by a geom.Dim and moved into the layout bounds. A treemap must tile the
 * plot area; routed links must join their nodes with horizontal and vertical segments.
 */
class LayoutGeometryTest {

	/**
	 * Data and elements are spliced in as raw JSON text. Every single quote is then turned into a
	 * double quote, so fragments must be well formed and must not contain apostrophes inside their
	 * strings.
	 */
	private static List<Shape> shapes(String elements, String data, int element) throws Exception {
		String spec = "{ 'version': '7.2', 'size': { 'width': 400, 'height': 300 }, 'data': [ " + data + " ],"
				+ " 'grammar': [ { 'elements': [ " + elements + " ] } ] }";
		Vis vis = new Vis("layout");
		SceneTree tree = vis.makeSceneTree(new Dim(400, 300),
				vis.setTypedSpecification(SpecUtil.fromJSONObject(JSONObject.parse(spec.replace('\'', '"'))))).getSceneTree();
		List<Shape> shapes = new ArrayList<Shape>();
		// Element n is picked by the ID fragment "E" + n + "S", so index 0 matches IDs containing
		// "E0S".
		collect(tree.getRoot(), "E" + element + "S", shapes);
		return shapes;
	}

	/**
	 * Pre-order recursion: a node's own shape is added before its children are visited. Only
	 * shapes flagged as element shapes are kept, and a null child list ends the branch.
	 */
	private static void collect(SceneNode node, String idPart, List<Shape> shapes) {
		if (node.getShape() instanceof Shape && ((Shape) node.getShape()).isElement()
				&& node.getShape().getID().contains(idPart)) {
			shapes.add((Shape) node.getShape());
		}
		if (node.getChildren() != null) {
			for (SceneNode child : node.getChildren()) {
				collect(child, idPart, shapes);
			}
		}
	}

	@Test
	void treemapTilesItsParentByValue() throws Exception {
		// Id 1 is the root, with a null parent and size 0. Ids 2 to 5 are its children, with sizes
		// 30, 20, 10 and 40 that add up to 100.
		List<Shape> shapes = shapes("{ 'type': 'interval', 'data': { '$ref': 'd' }, 'positioning': { 'method': 'treemap',"
				+ " 'id': { '$ref': 'id' }, 'parent': { '$ref': 'parent' }, 'size': { '$ref': 'v' } } }",
				"{ 'id': 'd', 'fields': [ { 'id': 'id' }, { 'id': 'parent' }, { 'id': 'v' } ],"
				+ " 'rows': [ [1, null, 0], [2, 1, 30], [3, 1, 20], [4, 1, 10], [5, 1, 40] ] }", 0);
		// the root (row 0, covering the rows of its subtree) and one box per leaf
		assertEquals(5, shapes.size());
		// The test relies on pre-order collection putting the root's shape first.
		Rect root = shapes.get(0).getBounds();
		assertEquals(5, shapes.get(0).getRows().length);
		// The root must fill nearly all of the 400 by 300 chart, with up to 10 units of slack in
		// each direction.
		assertTrue(root.getWidth() > 390 && root.getHeight() > 290, "root " + root);
		Rect union = null;
		double area = 0;
		for (int i = 1; i < shapes.size(); i++) {
			Rect r = shapes.get(i).getBounds();
			// each leaf gets its share of the root: 30, 20, 10 and 40 of 100
			double value = new double[] { 30, 20, 10, 40 }[shapes.get(i).getRows()[0] - 1];
			assertEquals(value / 100, r.area() / root.area(), 1e-6);
			area += r.area();
			for (int j = 1; j < i; j++) {
				// Shrinking the leaf by 0.01 keeps boxes that only share an edge from counting as
				// overlapping.
				assertFalse(r.inset(0.01).interiorsIntersect(shapes.get(j).getBounds()), "leaves overlap");
			}
			if (union == null) {
				union = r.copy();
			} else {
				union.extendToRect(r);
			}
		}
		// Equal total area, together with a union similar to the root, means the leaves tile the
		// root with no gap and no overlap.
		assertEquals(root.area(), area, 1e-6);
		assertTrue(union.similar(root), union + " is not " + root);
	}

	@Test
	void aGraphOfOneRowWithoutAnIdHasNoNodes() throws Exception {
		// The only node row has a null id, and the link row points at ids 1 and 2, which no node
		// carries.
		List<Shape> nodeShapes = shapes("{ 'type': 'point', 'data': { '$ref': 'nodes' },"
				+ " 'positioning': { 'method': 'network', 'id': { '$ref': 'id' }, 'from': { '$ref': 'from' }, 'to': { '$ref': 'to' } } }",
				"{ 'id': 'nodes', 'fields': [ { 'id': 'id' } ], 'rows': [ [null] ] },"
				+ " { 'id': 'links', 'fields': [ { 'id': 'from' }, { 'id': 'to' } ], 'rows': [ [1,2] ] }", 0);
		assertEquals(0, nodeShapes.size());
	}

	@Test
	void routedLinksRunOrthogonallyFromNodeToNode() throws Exception {
		// Four nodes in a diamond: 1 links to 2 and 3, and both of those link to 4.
		String data = "{ 'id': 'nodes', 'fields': [ { 'id': 'id' } ], 'rows': [ [1], [2], [3], [4] ] },"
				+ " { 'id': 'links', 'fields': [ { 'id': 'from' }, { 'id': 'to' } ], 'rows': [ [1,2], [1,3], [2,4], [3,4] ] }";
		String nodes = "{ 'type': 'point', 'data': { '$ref': 'nodes' }, 'style': { 'width': 20, 'height': 20 },"
				+ " 'positioning': { 'method': 'network', 'id': { '$ref': 'id' }, 'from': { '$ref': 'from' }, 'to': { '$ref': 'to' } } },"
				+ " { 'type': 'edge', 'data': { '$ref': 'links' },"
				+ " 'positioning': { 'method': 'route', 'id': { '$ref': 'id' }, 'from': { '$ref': 'from' }, 'to': { '$ref': 'to' } } }";
		// Each call lays out the same spec in a fresh Vis. Node bounds from one run are compared
		// with link shapes from the other, so the network layout must come out the same both
		// times.
		List<Shape> nodeShapes = shapes(nodes, data, 0);
		List<Shape> links = shapes(nodes, data, 1);
		assertEquals(4, links.size());
		for (Shape link : links) {
			double[] x = ((PolyShape) link).getXArray();
			double[] y = ((PolyShape) link).getYArray();
			// Each pair of consecutive points must share x or y within 1e-6, so every segment is
			// horizontal or vertical.
			for (int i = 1; i < x.length; i++) {
				assertTrue(Math.abs(x[i] - x[i - 1]) < 1e-6 || Math.abs(y[i] - y[i - 1]) < 1e-6, "diagonal step " + x[i - 1] + "," + y[i - 1] + " to " + x[i] + "," + y[i]);
			}
			Rect b = link.getBounds();
			// the route reaches from one node to another
			int touching = 0;
			for (Shape node : nodeShapes) {
				Rect n = node.getBounds();
				// Growing the node by 1 lets a link that ends exactly on a node border still
				// count. The test uses the link's bounding box, not its exact path.
				if (n.inset(-1).intersectsRect(b)) {
					touching++;
				}
			}
			assertTrue(touching >= 2, "link " + b + " touches " + touching + " nodes");
		}
	}

	@Test
	void aDagLinkOverSeveralLayersBecomesOneLinkBetweenItsNodes() throws Exception {
		// The chain 1, 2, 3, 4 puts the nodes in four layers, so the link from 1 to 4 skips the
		// two middle layers.
		String spec = "{ 'version': '7.2', 'data': [ { 'id': 'nodes', 'fields': [ { 'id': 'id' } ], 'rows': [ [1], [2], [3], [4] ] },"
				+ " { 'id': 'links', 'fields': [ { 'id': 'from' }, { 'id': 'to' } ], 'rows': [ [1,2], [2,3], [3,4], [1,4] ] } ],"
				+ " 'grammar': [ { 'elements': [ { 'type': 'point', 'data': { '$ref': 'nodes' }, 'positioning': { 'method': 'dag',"
				+ " 'id': { '$ref': 'id' }, 'from': { '$ref': 'from' }, 'to': { '$ref': 'to' } } } ] } ] }";
		Vis vis = new Vis("layout");
		vis.makeSceneTree(new Dim(400, 300), vis.setTypedSpecification(SpecUtil.fromJSONObject(JSONObject.parse(spec.replace('\'', '"')))));
		// makeSceneTree must run first so the layout is fitted. The cast assumes dag positioning
		// yields an AbstractGraphLayout.
		Link[] links = ((AbstractGraphLayout) vis.getGrammar()[0].elements[0].layout).getLinks();
		// 1 to 4 spans three layers: its chain of two dummies is replaced by one link from 1 to 4
		assertEquals(4, links.length);
		// Both the link list and every outgoing link of each source node are checked, since a
		// dummy node could survive in either one.
		for (Link link : links) {
			assertFalse(link.getTo().isDummy(), "link to a removed dummy node");
			for (Link out : link.getFrom().getOutLink()) {
				assertFalse(out.getTo().isDummy(), "out link to a removed dummy node");
			}
		}
	}

	@Test
	void treemapWithoutParentOrLevelsDrawsNothing() throws Exception {
		// Without parent or level fields, the treemap has no hierarchy to tile.
		List<Shape> shapes = shapes("{ 'type': 'interval', 'data': { '$ref': 'd' }, 'positioning': { 'method': 'treemap',"
				+ " 'size': { '$ref': 'v' } } }",
				"{ 'id': 'd', 'fields': [ { 'id': 'v' } ], 'rows': [ [30], [20] ] }", 0);
		assertEquals(0, shapes.size());
	}
}
