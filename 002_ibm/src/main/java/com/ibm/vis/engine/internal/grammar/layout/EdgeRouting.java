package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.layout.graph.Direction;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.LayoutSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "route" layout: links between the items of another element, found by id as in LinkLayout,
 * are routed with horizontal and vertical segments around all the items. The routes run on an
 * orthogonal visibility graph of the items' padded bounds, searched best first (A*) for the
 * shortest route, each bend costing extra.
 */
@OnDemandLoad("com/ibm/vis/layers/graphLayoutsLayer")
public class EdgeRouting extends Layout {

	/** space kept clear around each item; corners are rounded with half of it */
	private static final double GAP = 8;

	/** extra cost of a bend, so that of two routes of about the same length the straighter wins */
	private static final double BEND_COST = 20;

	private final String idField;
	private final String fromField;
	private final String toField;

	public EdgeRouting(LayoutAdapter adapter) {
		super(adapter);
		LayoutSpec layoutSpec = adapter.getSpec();
		// Each field is null when the spec leaves out that reference.
		idField = layoutSpec.id == null ? null : layoutSpec.id.$ref;
		fromField = layoutSpec.from == null ? null : layoutSpec.from.$ref;
		toField = layoutSpec.to == null ? null : layoutSpec.to.$ref;
	}

	@Override
	public boolean respectsTransforms() {
		return false;
	}

	/**
	 * The routes join items that are already placed, so they are not moved.
	 */
	@Override
	protected void translateShapes(ShapeList shapes, Rect to) {
	}

	@Override
	public List<Shape> makeElementShapes(int rowCount, Dim extent) {
		// The keys are the items' numeric ids. Row lookups box the double, so they match by
		// Double.equals, and 0.0 and -0.0 are different keys.
		Map<Double, Shape> nodeShapes = adapter.getElementItems(idField);
		Map<Double, Rect> bounds = new HashMap<Double, Rect>();
		Rect[] obstacles = new Rect[nodeShapes.size()];
		int i = 0;
		for (Map.Entry<Double, Shape> e : nodeShapes.entrySet()) {
			Rect r = adapter.getPaddedBounds(e.getValue());
			bounds.put(e.getKey(), r);
			// Obstacles are grown by GAP so routes keep that distance from items. The bounds map
			// keeps the unpadded rects for the route end points.
			obstacles[i++] = Insets.makeUniform(GAP).expandRect(r);
		}
		VisibilityGraph graph = VisibilityGraph.makeOrthogonal(obstacles);

		List<Shape> links = new ArrayList<Shape>();
		for (int row = 0; row < rowCount; row++) {
			double fromValue = adapter.getFieldNumericValue(fromField, row);
			double toValue = adapter.getFieldNumericValue(toField, row);
			Rect from = bounds.get(fromValue);
			Rect to = bounds.get(toValue);
			// rows with a missing or unknown key, a link to itself or a pruned link get no route
			if (from == null || to == null || from == to || adapter.isLinkPruned(fromValue, toValue)) {
				continue;
			}
			PartialRoute route = findRoute(graph, from, to);
			if (route != null) {
				// Corners are rounded with a radius of GAP / 2 = 4.
				links.add(route.asShape(row, GAP / 2, adapter));
			}
		}
		return links;
	}

	/**
	 * @return the cheapest route leaving a side of from and entering a side of to, completed with its
	 *         end points on the two items, or null when the items cannot be joined
	 */
	private PartialRoute findRoute(VisibilityGraph graph, Rect from, Rect to) {
		Rect fromOuter = Insets.makeUniform(GAP).expandRect(from);
		Rect toOuter = Insets.makeUniform(GAP).expandRect(to);
		Direction[] endDirs = Direction.getOrderedDirections(to, from, null);
		Node[] endNodes = new Node[endDirs.length];
		for (int k = 0; k < endDirs.length; k++) {
			endNodes[k] = graph.findNode(endDirs[k].boundaryPoint(toOuter));
		}

		PriorityQueueHeap<PartialRoute> open = new PriorityQueueHeap<PartialRoute>(64);
		for (Direction d : Direction.getOrderedDirections(from, to, null)) {
			Node start = graph.findNode(d.boundaryPoint(fromOuter));
			if (start != null) {
				// A start route has cost 0, so its priority is the estimate alone.
				open.insert(PartialRoute.makeInitial(new DirectedNode(0, start, d, null), 0, estimate(start, toOuter)),
						estimate(start, toOuter));
			}
		}

		// The closed set is indexed per directed node: the same point reached with another heading
		// is a separate state, because the bend cost depends on the heading.
		boolean[] closed = new boolean[graph.directedNodeCount];
		PartialRoute route;
		while ((route = open.pop()) != null) {
			DirectedNode current = route.getDirectedNode();
			// Start routes are made with index 0 and are never marked closed, so every start is
			// expanded even though they share that index.
			if (current.index > 0) {
				if (closed[current.index]) {
					continue;
				}
				closed[current.index] = true;
			}
			// The goal is tested when a route is popped, not when it is inserted. Because the
			// estimate never overestimates, the first route to reach an end node is the cheapest.
			for (int k = 0; k < endNodes.length; k++) {
				// the last segment runs into the item, against the side it enters by
				if (endNodes[k] == current.node()) {
					PartialRoute first = firstOf(route);
					Point start = onAxis(first.getDir().boundaryPoint(from), first.getNode(), first.getDir());
					Point end = onAxis(endDirs[k].boundaryPoint(to), current.node(), endDirs[k]);
					return route.complete(start, end, endDirs[k].getReverse());
				}
			}
			for (DirectedNode next : graph.getNeighbors(current)) {
				// No U-turns: a step straight back against the current heading is skipped.
				if (next.dir() == current.dir().getReverse() || closed[next.index]) {
					continue;
				}
				// For example, a 30-long step that keeps the heading adds 30; one that turns adds
				// 30 + 20 = 50.
				double g = route.getG() + next.segmentLength() + (next.dir() == current.dir() ? 0 : BEND_COST);
				double h = estimate(next.node(), toOuter);
				// A node may be queued more than once; the stale copies are dropped at pop by the
				// closed check.
				open.insert(route.extend(next, g, h), g + h);
			}
		}
		return null;
	}

	/**
	 * @return the point of the item's side level with the node outside it, so that the segment
	 *         between them is straight (the grid rounds node coordinates to hundredths)
	 */
	private static Point onAxis(Point side, Node node, Direction d) {
		// A north or south segment is vertical, so it takes the node's x; an east or west segment
		// takes the node's y.
		return (d == Direction.NORTH || d == Direction.SOUTH) ? new Point(node.getX(), side.getY())
				: new Point(side.getX(), node.getY());
	}

	/**
	 * Walks back to the first partial route, whose direction is the side the route leaves from.
	 */
	private static PartialRoute firstOf(PartialRoute route) {
		while (route.getParent() != null) {
			route = route.getParent();
		}
		return route;
	}

	/**
	 * @return the distance along the axes from the node to the rectangle, never more than the rest
	 *         of any route to it
	 */
	private static double estimate(Node node, Rect target) {
		Point p = node.getPosition();
		// For a target spanning x 10..50, a node at x 70 gives dx = 20, and one at x 30 gives 0.
		// Axis-aligned routes can't be shorter than dx + dy.
		double dx = Math.max(0, Math.max(target.getMinX() - p.getX(), p.getX() - target.getMaxX()));
		double dy = Math.max(0, Math.max(target.getMinY() - p.getY(), p.getY() - target.getMaxY()));
		return dx + dy;
	}
}
