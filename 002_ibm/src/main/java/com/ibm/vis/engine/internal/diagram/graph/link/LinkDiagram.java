/*
 * Draws one edge for each connector row whose first two values index two separate target shapes.
 * build groups the rows by a key taken from the source's position, then draws each group. A group
 * is drawn either as curves bending through the drawing's center, or as curves leaving one shared
 * source point in a common direction. Straight segments are used instead when curvature is zero or
 * the group's directions span more than half a turn. initialize must run before build so that the
 * parameters and inherited settings are set.
 */
package com.ibm.vis.engine.internal.diagram.graph.link;

import com.ibm.vis.engine.diagramService.DiagramConnector;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.geom.Curve;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Poly;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LinkDiagram extends EdgeDiagram
{
	/**
	 * Defaults to 0.5. At zero, makeEdges draws straight lines; makeCenterEdges uses it as the
	 * fraction by which the middle point is pulled toward the center.
	 */
	double curvature;
	/**
	 * Fractions of a group's shortest distance, 0.2 and 0.4 by default, used for the straight
	 * stretch leaving the source and the one entering the target. Each is capped at max.
	 */
	private double startD,endD;

	private boolean curveToCenter;
	private Geom[] shapes;

	/**
	 * Folds a point into one map key; for example, (30, 20) gives 200030.
	 */
	private double asKey(Point pt) {
		return pt.getY() * 10000 + pt.getX();
	}

	@Override
	public void build(Dim size) {
		shapes = connector.getTargetShapes();

		// Insertion order is kept, so groups are drawn in the order their first row appears.
		Map<Double, List<LinkItem>> map = new LinkedHashMap<Double, List<LinkItem>>();
		for(int row=0; row<connector.getRowCount(); row++) {
			Double[] link = connector.row(row);
			if(link[0] == null || link[1] == null)
				continue;
			int idx1 = link[0].intValue();
			int idx2 = link[1].intValue();

			Geom i1 = shapes[idx1];
			Geom i2 = shapes[idx2];
			if(i1 == null || i2 == null)
				continue;
			// Shapes that touch or overlap get no edge.
			if(i1.distanceToGeom(i2) <= 0)
				continue;

			Point p2 = getBoundary(i2, i1.getCenter());

			Point gridPt = i1.getCenter();
			// For rect or roundedRect sources, links are grouped by the side midpoint facing the
			// target rather than by the source center, so one shape can fan out from several
			// sides.
			if(i1.type() == GeomType.rect
					|| i1.type() == GeomType.roundedRect) {
				// Using the target's landing point as the query picks the source side midpoint
				// nearest to it.
				p2 = getBoundary(i1, p2);
				gridPt = p2;
			}

			double key = asKey(gridPt);
			LinkItem item = new LinkItem(i1, i2, row, key);

			List<LinkItem> items = map.get(item.key);
			if(items == null) {
				items = new ArrayList<LinkItem>();
				map.put(item.key, items);
			}
			items.add(item);
		}
		for(List<LinkItem> list : map.values()) {
			if(curveToCenter) {
				makeCenterEdges(list, size);
			}
			else {
				makeEdges(list);
			}
		}
	}

	/**
	 * Gap between the two shapes. When an orientation is set, it becomes the center offset along
	 * that axis if that is smaller: a gap of 40 with centers 25 apart gives 25.
	 */
	private double edgeDistanceFor(LinkItem item) {
		double d = item.start.distanceToGeom(item.end);
		if(vertical != null) {
			double d2;
			if(vertical.booleanValue())
				d2 = Math.abs(item.start.getCenter().getY() - item.end.getCenter().getY());
			else
				d2 = Math.abs(item.start.getCenter().getX() - item.end.getCenter().getX());
			d = Math.min(d,  d2);
		}
		return d;
	}

	@Override
	public void initialize(DiagramConnector diagramConnector)
	{
		super.initialize(diagramConnector);
		curvature = connector.numericParameter("curvature", 0.5).doubleValue();
		startD = connector.numericParameter("start", 0.2).doubleValue();
		endD = connector.numericParameter("end", 0.4).doubleValue();
		curveToCenter = connector.booleanParameter("curveToCenter", false);
	}

	private void makeEdges(List<LinkItem> items) {
		Double start = midAngle(items);
		if(start == null || curvature == 0) {
			makeSimpleEdges(items);
			return;
		}

		// A fixed orientation forces the mean direction onto that axis, keeping only its sign. For
		// example, a mean of 0.3 with vertical true becomes π/2.
		if(vertical != null) {
			if(vertical) {
				start = (Math.sin(start) > 0) ? Math.PI / 2 : -Math.PI / 2;
			} else {
				start = (Math.cos(start) > 0) ? 0 : Math.PI;
			}
		}

		final double cs = Math.cos(start), sn = Math.sin(start);

		double shortest = Double.POSITIVE_INFINITY;
		for(LinkItem item: items) {
			double d = edgeDistanceFor(item);
			// Zero distances are ignored; if every distance is zero, shortest stays infinite,
			// d1 and d2 fall back to max and d3 to zero.
			if(d > 0 && d < shortest)
				shortest = d;
		}

		// Worked case with shortest 100, max 50 and the default parameters: d1 is 20 and d2 is 40.
		// d3 is 0.4*100/2 = 20, so d4 is 30 and d5 is 50.
		double d1 = Math.min(max, startD * shortest);
		double d2 = Math.min(max, endD * shortest);

		double d3 = Double.isInfinite(shortest) ? 0 : Math.max(0,  1-startD-endD) * shortest/2;
		double d4 = d1 + curvature * d3;
		double d5 = d2 + curvature * d3;

		Geom source = items.get(0).start;
		Point c1 = source.getCenter();
		// Every edge in the group starts at this one point: the source boundary in the group
		// direction, found by aiming 1000 units out from the center.
		Point p1 = getBoundary(source, new Point(c1.getX()+cs*1000, c1.getY()+sn*1000));

		// make each edge
		for(LinkItem item: items) {
			Geom link = makeLinkCurve(p1, item, cs, sn, d4, d5);
			connector.addElementShape(link, item.row, null);
		}
	}

	/**
	 * Bends every edge in the group toward the middle of the drawing area. The straight stretches
	 * are sized from the smallest nonzero distance of either end to that middle.
	 */
	private void makeCenterEdges(List<LinkItem> items, Dim size) {
		Point c = new Point(size.getWidth()/2, size.getHeight()/2);

		double shortest = Double.POSITIVE_INFINITY;
		for(LinkItem item: items) {
			double d = item.start.distanceToPoint(c);
			double d2 = item.end.distanceToPoint(c);
			if(d > 0 && d < shortest)
				shortest = d;
			if(d2 > 0 && d2 < shortest)
				shortest = d2;
		}

		double d1 = Math.min(max, startD * shortest);
		double d2 = Math.min(max, endD * shortest);

		Point p1 = getBoundary(items.get(0).start, c);
		double dist = p1.distance(c);
		// i1 lies d1 along the line from p1 toward the center, given to interpolateTo as the
		// fraction d1/dist.
		Point i1 = p1.interpolateTo(c, d1 / dist);

		// make each edge
		for(LinkItem item: items) {
			Point p3 = getBoundary(item.end, c);
			dist = p3.distance(c);
			Point i3 = p3.interpolateTo(c, d2 / dist);

			Point i2 = i1.interpolateTo(i3, 0.5);
			// The midpoint of the two inner points is pulled toward the center by curvature; at
			// 0.5 it moves half the way.
			i2 = i2.interpolateTo(c, curvature);

			Geom link = makeLink(p1, i1, i2, i3, p3);
			connector.addElementShape(link, item.row, null);
		}
	}

	/**
	 * p2 and p4 sit d4 and d5 along the group direction from the two boundary points. p3 is found
	 * by aiming from behind the target's center, so the edge enters from the side facing the
	 * source. i1 and i3 are handles between each boundary point and its inner point.
	 */
	private Geom makeLinkCurve(Point p1, LinkItem item,
			double cs, double sn, double d4, double d5) {
		Point p2 = new Point(p1.getX() + cs * d4, p1.getY() + sn * d4);
		Point i1 = p2.interpolateTo(p1, Math.min(1, curvature));

		Point c3 = item.end.getCenter();
		c3 = new Point(c3.getX()-cs*1000, c3.getY()-sn*1000);
		Point p3 = getBoundary(item.end, c3);
		Point p4 = new Point(p3.getX()-cs*d5, p3.getY()-sn*d5);
		Point i3 = p4.interpolateTo(p3, Math.min(1, curvature));

		// scaled down linearly into the center
		double size = p2.distance(p4);
		// Each inner handle goes at most half the p2–p4 span, so the two never pass each other.
		// With d4 30 and a span of 40, i2 sits at the midpoint.
		Point i2 = p2.interpolateTo(p4, Math.min(0.5, d4/size));
		Point i4 = p4.interpolateTo(p2, Math.min(0.5, d5/size));

		return makeLinkCurveWithControls(p1, i1, p2, i2,
				i4, p4, i3, p3);
	}

	/**
	 * Called with the inner points in order, so p2 here is the point near p1. An inner point
	 * within 1 unit of its end is dropped, and only the middle point is flagged true.
	 */
	private Geom makeLink(Point p1, Point p2, Point i1, Point i3, Point p3) {
		List<Point> points = new ArrayList<Point>();
		List<Boolean> onCurve = new ArrayList<Boolean>();

		points.add(p1);
		onCurve.add(false);
		if(p1.distance(p2) > 1) {
			points.add(p2);
			onCurve.add(false);
		}

		points.add(i1);
		onCurve.add(true);

		if(p3.distance(i3) > 1) {
			points.add(i3);
			onCurve.add(false);
		}

		points.add(p3);
		onCurve.add(false);

		return makeCurve(points, onCurve);
	}

	/**
	 * Copies the points and flags into the parallel arrays Curve takes.
	 */
	private Geom makeCurve(List<Point> points, List<Boolean> onCurve) {
		double[] xs = new double[points.size()];
		double[] ys = new double[xs.length];
		boolean[] onC = new boolean[xs.length];
		for(int i=0; i<xs.length; i++) {
			xs[i] = points.get(i).getX();
			ys[i] = points.get(i).getY();
			onC[i] = onCurve.get(i).booleanValue();
		}
		return new Curve(xs, ys, onC, false);
	}

	/**
	 * Handles within 1 unit of their neighbours are dropped. p2 and p4 are kept, flagged true,
	 * only when both of their neighbours are more than 1 unit away.
	 */
	private Geom makeLinkCurveWithControls(Point p1, Point i1, Point p2,
			Point i2, Point i4, Point p4, Point i3, Point p3) {
		List<Point> points = new ArrayList<Point>();
		List<Boolean> onCurve = new ArrayList<Boolean>();

		points.add(p1);
		onCurve.add(false);

		if(p1.distance(i1) > 1) {
			points.add(i1);
			onCurve.add(false);
		}

		if(i1.distance(p2) > 1 && p2.distance(i2) > 1) {
			points.add(p2);
			onCurve.add(true);
		}

		if(p1.distance(i2) > 1) {
			points.add(i2);
			onCurve.add(false);
		}

		if(p3.distance(i4) > 1) {
			points.add(i4);
			onCurve.add(false);
		}

		 if(i3.distance(p4) > 1 && p4.distance(i4) > 1) {
			points.add(p4);
			onCurve.add(true);
		}

		if(p3.distance(i3) > 1) {
			points.add(i3);
			onCurve.add(false);
		}

		points.add(p3);
		onCurve.add(false);

		return makeCurve(points, onCurve);
	}

	/**
	 * Straight segment: the target point is aimed at the source center, and the source point is
	 * then aimed at that target point.
	 */
	private void makeSimpleEdges(List<LinkItem> items) {
		for(LinkItem item: items) {
			Point start = item.start.getCenter();
			item.end.getCenter();

			Point p1 = getBoundary(item.end, start);
			Point p2 = getBoundary(item.start, p1);
			Poly link = new Poly(new double[] { p2.getX(), p1.getX() },
					new double[] { p2.getY(), p1.getY() }, false);
			connector.addElementShape(link, item.row, null);
		}
	}

	/**
	 * Returns the middle of the group's directions, or null if they span more than half a turn.
	 * build never passes an empty group. When the spread exceeds π, negative angles move up a full
	 * turn: -3.0 and 3.0 become 3.283 and 3.0, giving a mean near 3.14.
	 */
	private Double midAngle(List<LinkItem> items) {
		double[] angles = new double[items.size()];
		for(int i=0; i<angles.length; i++)
			angles[i] = items.get(i).angle();
		BasicFactory.sortArray(angles);

		int last = angles.length-1;
		if( (angles[last] - angles[0]) > Math.PI ) {
			for(int i=0; i<angles.length; i++) {
				if(angles[i] < 0)
					angles[i] += Math.PI * 2;
			}
		}
		BasicFactory.sortArray(angles);

		if( (angles[last] - angles[0]) > Math.PI )
			return null;

		return (angles[0] + angles[last]) / 2;
	}
}
