/*
 * Stores a path as parallel x, y and command-letter arrays and computes geometry from them.
 * makeSegmented rewrites mixed M/L/C/Q/Z input into straight segments only: curveTo and quadTo
 * flatten curves by recursive midpoint splitting, and long straight runs can be cut into chunks.
 * The closed flag is true when any entry is 'Z'. Other methods read the arrays to build a path
 * string, bounds or a projection onto a line, while the static area and centroid methods work on
 * bare coordinate arrays.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nSample Charting Product\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class PolyGeom {

	private final double[] x;
	private final double[] y;
	private final char[] types;
	public static final char FAKE_TYPE = ',';
	private final boolean closed;

	/**
	 * The arrays are stored as given, not copied; types must be non-null and as long as x, which
	 * only the assertions check.
	 */
	public PolyGeom(double[] x, double[] y, char[] types) {
		this.x = x;
		this.y = y;
		this.types = types;
		assert types != null;
		assert types.length == x.length;
		boolean hasClose = false;
		for (int a = 0; a < types.length; a++) {
			if (types[a] == 'Z') {
				hasClose = true;
				break;
			}
		}
		closed = hasClose;
	}

	/**
	 * Each C takes the previous entry as its start and consumes two more entries, and each Q
	 * consumes one more, so the arrays must contain them. With types null, the first point is a
	 * move and the rest are lines.
	 */
	static final public PolyGeom makeSegmented(double[] x, double[] y,
			char[] types, boolean roundChunks) {

		ArrayList<Point> ptList = new ArrayList<Point>();
		ArrayList<Character> typeList = new ArrayList<Character>();
		Point lastPt = new Point(x[0], y[0]);
		// closePt holds the latest move target, so a later 'Z' reuses the start point of its
		// subpath.
		Point closePt = lastPt;
		for (int i = 0; i < x.length; i++) {
			char t = (types == null ? (i == 0 ? 'M' : 'L') : types[i]);
			Point pt = new Point(x[i], y[i]);
			if (t == 'Z')
				pt = closePt;
			if (t == 'M') {
				typeList.add(t);
				ptList.add(pt);
				closePt = pt;
			} else if (t == 'C') {
				double x1 = x[i - 1];
				double y1 = y[i - 1];
				double x2 = x[i];
				double y2 = y[i];
				double x3 = x[i + 1];
				double y3 = y[i + 1];
				// skip over the extra points consumed by this cubic segment
				i += 2;
				double x4 = x[i];
				double y4 = y[i];
				ArrayList<ShapeLine> lineList = new ArrayList<ShapeLine>();
				curveTo(x1, y1, x4, y4, x2, y2, x3, y3, lineList);
				pt = addLineSegmentsIntoList(ptList, typeList, lineList);
			} else if (t == 'Q') {
				double x1 = x[i - 1];
				double y1 = y[i - 1];
				double x2 = x[i];
				double y2 = y[i];
				++i;
				double x3 = x[i];
				double y3 = y[i];
				ArrayList<ShapeLine> lineList = new ArrayList<ShapeLine>();
				quadTo(x1, y1, x3, y3, x2, y2, lineList);
				pt = addLineSegmentsIntoList(ptList, typeList, lineList);
			} else if (roundChunks) {
				final double roundSize = 25;
				final double stretch = pt.distance(lastPt);
				final double chunks = Math.ceil(stretch / roundSize);
				for (int a = 1; a < chunks + 0.5; a++) {
					final double alpha = a / chunks;
					ptList.add(lastPt.interpolateTo(pt, alpha));
					char typ = t == 'Z' && a == chunks ? 'Z' : 'L';
					typeList.add(typ);
				}
			} else if (t == 'L') {
				typeList.add(t);
				ptList.add(pt);
			} else if (t == 'Z') {
				typeList.add(t);
				// Without rounding, a Z gets a NaN placeholder point, which getBounds skips and
				// makePath never prints.
				Point dummy = new Point(Double.NaN, Double.NaN);
				ptList.add(dummy);
				pt = dummy;
			}
			lastPt = pt;
		}
		final int count = ptList.size();
		double[] x1 = new double[count];
		double[] y1 = new double[count];
		char[] t1 = new char[count];
		for (int a = 0; a < count; a++) {
			final Point p = ptList.get(a);
			t1[a] = typeList.get(a);
			x1[a] = p.getX();
			y1[a] = p.getY();
		}
		return new PolyGeom(x1, y1, t1);
	}

	/**
	 * Only each segment's end point is added, typed L, because each start repeats the previous
	 * end. Returns the last end, or a NaN point for an empty list.
	 */
	private static Point addLineSegmentsIntoList(
			List<Point> points, List<Character> pathTypes,
			List<ShapeLine> lineList) {
		Point lastPt = new Point(Double.NaN, Double.NaN);
		for (ShapeLine s : lineList) {
			Point pt = new Point(s.x[1], s.y[1]);
			points.add(pt);
			pathTypes.add('L');
			lastPt = pt;
		}
		return lastPt;
	}

	public static PolyGeom makePolyGeom(String pathSpec) {
		return PathSegmentBuilder.makeFromPathString(pathSpec).makePolyGeom();
	}

	/**
	 * Writes each type letter followed by its coordinates rounded by MathUtil.r3, with no
	 * separator between entries; Z carries no coordinates, as in M0,0L10,0Z.
	 */
	public String makePath() {
		StringBuilder sb = new StringBuilder();
		for (int a = 0; a < x.length; a++) {
			sb.append(types[a]);
			if (types[a] == 'Z')
				continue;
			sb.append(MathUtil.r3(x[a]) + "," + MathUtil.r3(y[a]));
		}
		return sb.toString();
	}

	/**
	 * Shoelace sum with the last vertex wrapping to the first; the absolute value removes
	 * orientation. The unit square (0,0),(1,0),(1,1),(0,1) sums 0+1+1+0 = 2, giving 1.
	 */
	static public double area(double[] x, double[] y) {
		double area = 0;
		for (int a = 1; a <= x.length; a++) {
			double x1 = a < x.length ? x[a] : x[0];
			double y1 = a < y.length ? y[a] : y[0];
			area += x[a - 1] * y1 - x1 * y[a - 1];
		}
		return Math.abs(area / 2);
	}

	/**
	 * area here is twice the signed area, so dividing by area and then by 3 equals dividing by six
	 * times the area. A near-zero area, as with collinear points, falls back to the plain mean of
	 * the vertices.
	 */
	static public Point centroid(double[] x, double[] y) {
		double centX = 0;
		double centY = 0;
		double rawUnscaledX = 0;
		double rawUnscaledY = 0;
		double area = 0;
		for (int a = 1; a <= x.length; a++) {
			double x1 = a < x.length ? x[a] : x[0];
			double y1 = a < y.length ? y[a] : y[0];
			double weight = x[a - 1] * y1 - x1 * y[a - 1];
			area += weight;
			centX += (x[a - 1] + x1) * weight;
			centY += (y[a - 1] + y1) * weight;
			rawUnscaledX += x[a - 1];
			rawUnscaledY += y[a - 1];
		}
		double epsilon = 1e-8;
		if (Math.abs(area) < epsilon)
			return new Point(rawUnscaledX / x.length, rawUnscaledY / y.length);
		else
			return new Point(centX / area / 3, centY / area / 3);
	}

	/**
	 * Projects every point orthogonally onto the infinite line through the two given points, keeps
	 * NaN points NaN and copies the types. Vertical, horizontal and single-point lines take
	 * shortcuts that avoid dividing by the squared length.
	 */
	public PolyGeom projectToLine(double x1, double y1, double x2, double y2) {
		double[] xProj = new double[x.length];
		double[] yProj = new double[x.length];
		char[] typeProj = new char[x.length];

		if (x1 == x2 && y1 == y2) {
			for (int a = 0; a < x.length; ++a) {
				if (Double.isNaN(x[a]) || Double.isNaN(y[a])) {
					xProj[a] = Double.NaN;
					yProj[a] = Double.NaN;
				} else {
					xProj[a] = x1;
					yProj[a] = y1;
				}
			}
		} else if (x1 == x2) {
			for (int a = 0; a < x.length; ++a) {
				if (Double.isNaN(x[a]) || Double.isNaN(y[a])) {
					xProj[a] = Double.NaN;
					yProj[a] = Double.NaN;
				} else {
					xProj[a] = x1;
					yProj[a] = y[a];
				}
			}
		} else if (y1 == y2) {
			for (int a = 0; a < x.length; ++a) {
				if (Double.isNaN(x[a]) || Double.isNaN(y[a])) {
					xProj[a] = Double.NaN;
					yProj[a] = Double.NaN;
				} else {
					xProj[a] = x[a];
					yProj[a] = y1;
				}
			}
		} else {
			double xv = x2 - x1;
			double yv = y2 - y1;
			double lengthSquared = xv * xv + yv * yv;

			for (int a = 0; a < x.length; ++a) {
				if (Double.isNaN(x[a]) || Double.isNaN(y[a])) {
					xProj[a] = Double.NaN;
					yProj[a] = Double.NaN;
				} else {
					// For the line (0,0)-(2,2) and the point (2,0), this gives 4/8 = 0.5, so the
					// projection is (1,1).
					double valueAlongLine = ((x[a] - x1) * xv + (y[a] - y1)
							* yv)
							/ lengthSquared;

					xProj[a] = x1 + valueAlongLine * xv;
					yProj[a] = y1 + valueAlongLine * yv;
				}
			}
		}

		for (int a = 0; a < x.length; ++a) {
			typeProj[a] = types[a];
		}

		return new PolyGeom(xProj, yProj, typeProj);
	}

	/**
	 * Z entries are skipped because they may hold NaN placeholders; the first entry seeds min and
	 * max. Empty geometry gives a zero rectangle.
	 */
	public Rect getBounds() {
		int len = x.length;
		if (len == 0)
			return new Rect(0,0,0,0);
		double x1;
		double x2;
		double y1;
		double y2;
		assert types[0] != 'Z';
		x1 = x2 = x[0];
		y1 = y2 = y[0];
		for (int a = 1; a < len; ++a) {
			if (types[a] == 'Z')
				continue;
			x1 = Math.min(x1, x[a]);
			y1 = Math.min(y1, y[a]);
			x2 = Math.max(x2, x[a]);
			y2 = Math.max(y2, y[a]);
		}
		return new Rect(x1, y1, x2 - x1, y2 - y1);
	}

	/**
	 * Endpoints come first and the two control points last. When both controls lie within 0.5 of
	 * the line through the endpoints, one segment is emitted; a NaN distance also counts as flat.
	 */
	static public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3,
			double x4, double y4, List<ShapeLine> list) {

		double length1 = Line.extendedLineDistanceToPoint(x1, y1, x2, y2, x3, y3);
		double length2 = Line.extendedLineDistanceToPoint(x1, y1, x2, y2, x4, y4);
		double distance = 0;
		if (!Double.isNaN(length1) && !Double.isNaN(length2))
			distance = Math.max(length1, length2);

		if (distance <= 0.5) {
			list.add(ShapeLine.make(x1, y1, x2, y2));
		} else {
			// split the cubic at its midpoint and flatten each half
			double h1 = 0.125 * x1 + 0.375 * x3 + 0.375 * x4 + 0.125 * x2;
			double h2 = 0.125 * y1 + 0.375 * y3 + 0.375 * y4 + 0.125 * y2;
			double l1 = 0.5 * (x1 + x3);
			double l2 = 0.5 * (y1 + y3);
			double m1 = 0.5 * (x3 + x4);
			double m2 = 0.5 * (y3 + y4);
			double r1 = 0.5 * (x4 + x2);
			double r2 = 0.5 * (y4 + y2);
			double q1 = 0.5 * (l1 + m1);
			double q2 = 0.5 * (l2 + m2);
			double q3 = 0.5 * (m1 + r1);
			double q4 = 0.5 * (m2 + r2);

			curveTo(x1, y1, h1, h2, l1, l2, q1, q2, list);
			curveTo(h1, h2, x2, y2, q3, q4, r1, r2, list);
		}
	}

	/**
	 * Same scheme for a quadratic, in the order start, end, control: the midpoint is 1/4 start +
	 * 1/2 control + 1/4 end.
	 */
	static public void quadTo(double x1, double y1, double x2, double y2, double x3, double y3, List<ShapeLine> list) {

		if (Line.extendedLineDistanceToPoint(x1, y1, x2, y2, x3, y3) <= 0.5) {
			list.add(ShapeLine.make(x1, y1, x2, y2));
		} else {
			double midX = 0.25 * x1 + 0.5 * x3 + 0.25 * x2;
			double midY = 0.25 * y1 + 0.5 * y3 + 0.25 * y2;
			double cx1 = 0.5 * (x1 + x3);
			double cy1 = 0.5 * (y1 + y3);
			double cx2 = 0.5 * (x3 + x2);
			double cy2 = 0.5 * (y3 + y2);
			quadTo(x1, y1, midX, midY, cx1, cy1, list);
			quadTo(midX, midY, x2, y2, cx2, cy2, list);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Returns the held array itself, so writes to it change this geometry.
	 */
	public final double[] getX() {
		return x;
	}

	public final double[] getY() {
		return y;
	}

	public final char[] getTypes() {
		return types;
	}
}
