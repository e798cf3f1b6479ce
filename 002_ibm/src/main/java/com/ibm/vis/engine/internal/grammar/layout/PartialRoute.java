package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.grammar.layout.graph.Direction;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Point;

import java.util.ArrayList;

/**
 * A directed node, representing a partial route up to and including the node.  Includes
 * references to previous partial routes, and an f cost (past cost g plus estimated future cost)
 * for a new partial route that extends it.
 */
final class PartialRoute {
	
	private final DirectedNode directed;
	private PartialRoute parent;
	private double g, h;
	
	/**
	 * Initial partial route, for start of routing.
	 */
	static PartialRoute makeInitial(DirectedNode directed, double initG, double initH) {
		return new PartialRoute(directed, null, initG, initH);
	}
	
	/**
	 * Extend the existing partial route, for another step.
	 */
	PartialRoute extend(DirectedNode nd, double newG, double h) {
		return new PartialRoute(nd, this, newG, h);
	}
	
	private PartialRoute(DirectedNode directed, PartialRoute parent, double g, double h) {
		assert directed != null;
		this.directed = directed;
		this.parent = parent;
		this.g = g;
		this.h = h;
	}
	
	double f() {
		return g + h;
	}
	
	/**
	 * Complete the route: a dummy start point is attached before the initial node, and a dummy
	 * end point with the given direction is appended; the completed route is returned.
	 */
	PartialRoute complete(Point start, Point end, Direction endDir) {
		PartialRoute init = this;
		// Walk to the root of the parent chain; the dummy start is attached there, so the initial
		// route is changed in place and is shared by every route that extends it.
		while (init.parent != null) {
			init = init.parent;
		}
		init.parent = new PartialRoute(DirectedNode.makeDummy(start, Direction.UNKNOWN), null, 0, 0);
		// The end dummy keeps this route's g and h, so f() of the completed route equals f() of
		// this one.
		return new PartialRoute(DirectedNode.makeDummy(end, endDir), this, g, h);
	}

	/**
	 * Convert the partial route to a path shape.
	 */
	Shape asShape(int row, double r, LayoutAdapter adapter) {
		ArrayList<Point> points = new ArrayList<Point>();
		ArrayList<Character> commands = new ArrayList<Character>();
		PartialRoute route = this;
		// The chain runs from end back to start, so each point is inserted at the front and the
		// list ends up in start-to-end order.
		while (route != null) {
			commands.add(0, 'L');
			points.add(0, route.getLocation());
			// skip ancestors that continue in the same direction
			Direction dir = route.getDir();
			route = route.parent;
			// Only the last of a run of same-direction nodes is kept as a vertex; straight runs
			// collapse to a single segment.
			while (route != null && route.getDir() == dir) {
				route = route.parent;
			}
		}
		// The first point, which is the start dummy, becomes the move command and every later
		// point is a line.
		commands.set(0, 'M');
		// Corners are rounded in two passes, first with twice the radius and then with the radius.
		addBends(points, commands, 2 * r);
		addBends(points, commands, r);
		double[] xx = new double[points.size()];
		double[] yy = new double[points.size()];
		char[] cc = new char[points.size()];
		for (int p = 0; p < xx.length; p++) {
			cc[p] = commands.get(p);
			Point point = points.get(p);
			xx[p] = point.getX();
			yy[p] = point.getY();
		}
		return adapter.makeItemFromPath(xx, yy, cc, false, row);
	}
	
	private void addBends(ArrayList<Point> points, ArrayList<Character> commands, double r) {
		IntPrimitiveArrayList cornerIdx = new IntPrimitiveArrayList();
		// The scan runs from the end backwards, so the indices collected are in descending order.
		// The inserts below then only shift points that come after any corner still to be
		// processed.
		for (int i = points.size() - 2; i > 0; i--) {
			Point point = points.get(i);
			// in from A to B then out to C, is point B
			if (commands.get(i) == 'L' && commands.get(i + 1) != 'L') {
				// routing point; do not round
			} else {
				Point a = points.get(i - 1);
				Point c = points.get(i + 1);
				// A corner is only rounded if both adjacent segments are longer than r. Each arc
				// point sits r/2 from the corner along its segment.
				if (a.distance(point) > r && c.distance(point) > r) {
					cornerIdx.add(i);
				}
			}
		}
		for (int c = 0; c < cornerIdx.size(); c++) {
			int i = cornerIdx.get(c);
			// get the two adjacent points, and make an arc from the corner
			Point ptA = points.get(i - 1);
			Point ptB = points.get(i);
			Point ptC = points.get(i + 1);
			Direction dirA = Direction.getDirectionForVector(ptA.getX() - ptB.getX(), ptA.getY() - ptB.getY());
			Direction dirC = Direction.getDirectionForVector(ptC.getX() - ptB.getX(), ptC.getY() - ptB.getY());
			Point q0 = dirA.offset(ptB, r / 2);
			Point q1 = dirC.offset(ptB, r / 2);
			// Insert after the corner first, so index i still points at the corner when q0 goes in
			// before it. This gives q0, B, q1, with B as the quadratic control point.
			points.add(i + 1, q1);
			points.add(i, q0);
			commands.add(i + 1, ',');
			// This inserts 'Q' and then ',' at the same index, giving commands L, Q, ',' for q0,
			// B, q1.
			commands.add(i + 1, 'Q');
		}
	}
	
	final double getG() {
		return g;
	}
	
	final PartialRoute getParent() {
		return parent;
	}
	
	final DirectedNode getDirectedNode() {
		return directed;
	}
	
	final Node getNode() {
		return directed.node();
	}
	
	final Direction getDir() {
		return directed.dir();
	}
	
	final Point getLocation() {
		return new Point(directed.node().getX(), directed.node().getY());
	}
	
	final Link getIncident() {
		return directed.incident();
	}
	
	@Override
	public String toString() {
		String sofar = g + "/" + h;
		PartialRoute pos = this;
		while (pos != null) {
			sofar = pos.directed.toString() + ":" + sofar;
			pos = pos.parent;
		}
		return sofar;
	}
	
}
