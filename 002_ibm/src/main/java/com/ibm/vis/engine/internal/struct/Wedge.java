/*
 * Models an annular sector, a ring slice between two radii and two angles around a centre, and
 * turns it into path shape parameters for rendering. The constructor clamps the radii and
 * normalizes the angles, and the geometric queries (containment, centre, bounds, label anchors)
 * work from the six public fields. Bounds are computed lazily and cached, and the methods that
 * move or resize the wedge clear that cache. setShapeParameters writes the path, centre and bounds
 * into a JSON object, and getWedgeFromShape rebuilds a wedge from such a path when ShapeFactory
 * recognizes it.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.coordinate.SimplePointTransform;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;

@Copyright("\r\n" + //

"\r\n" + //

"Licensed Materials - Property of IBM\r\n" + //

"\r\n" + //

"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + //

"\r\n" + //

"(C) Copyright IBM Corp. 2011,2013\r\n" + //

"\r\n" + //

"US Government Users Restricted Rights - Use, duplication or\r\n" + //

"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + //

"\r\n")
public class Wedge extends Shape {
	public double x;
	public double y;

	/**
	 * Inner (r1) and outer (r2) radius, each clamped to at least 0 by the constructor; contains
	 * treats points whose distance lies between them as inside.
	 */
	public double r1;
	public double r2;

	/**
	 * Angles in radians; a1 lies in [0, 2π) and a2 = a1 + span, so a2 can exceed 2π, or fall below
	 * a1 when the span is negative.
	 */
	public double a1;
	public double a2;

	/**
	 * Cached result of getBounds; null means it must be recomputed.
	 */
	private Rect bounds;

	public Wedge(double x, double y, double r1, double r2, double a1,
			double a2) {
		this.x = x;
		this.y = y;
		this.r1 = Math.max(0.0, r1);
		this.r2 = Math.max(0.0, r2);

		// Clamp the angle span to at most one full turn either way.
		double angleDiff = a2 - a1;
		if (angleDiff < -2 * Math.PI) {
			angleDiff = -2 * Math.PI;
		} else if (angleDiff >= 2 * Math.PI) {
			angleDiff = 2 * Math.PI;
		}

		double a1_mod = a1 % (2 * Math.PI); // We'd like angles in [0,2pi) range
		if (a1_mod < 0) {
			a1_mod += (2 * Math.PI); // It was negative
		}
		// Example: a1 = -π/2 and a2 = π/2 give a span of π, so a1 becomes 3π/2 and a2 becomes
		// 5π/2.
		this.a1 = a1_mod;
		this.a2 = this.a1 + angleDiff;

		this.bounds = null;
		inset = 0.0;
	}

	/**
	 * The threshold is 2π minus 0.000001, so a span clamped to ±2π counts as a full ring.
	 */
	public boolean isCircle() {
		// just under 2pi, to allow for rounding
		return Math.abs(a2 - a1) >= 6.283184307179586;
	}

	@Override
	public String getType() {
		return Wedge.WEDGE_NAME;
	}

	@Override
	public GeomShape asBasic() {
		throw new UnsupportedOperationException(
				"This method will need writing as part of Shape refactoring");
	}

	public static final int WEDGE_FLAGS = 0;

	@Override
	public boolean CheckFlag(int flag) {
		int flags = WEDGE_FLAGS;

		if ((flags & flag) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static final String WEDGE_NAME = "wedge";

	@Override
	public boolean isTypeOf(String t) {
		if (Wedge.WEDGE_NAME.equals(t)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Maps the centre, and the point offset from it by (r1, r2), through pt, then takes the
	 * offsets of the mapped point as the new radii; the angles stay as they are.
	 */
	@Override
	public PolyGeom applyPointTransform(SimplePointTransform pt) {
		Point pp = pt.transform(this.x, this.y);
		Point ce = pt.transform(this.x + this.r1, this.y + this.r2);
		this.x = pp.x;
		this.y = pp.y;
		this.r1 = ce.x - pp.x;
		this.r2 = ce.y - pp.y;
		this.bounds = null;
		return null;
	}

	@Override
	public void affine(double xx, double xy, double yx, double yy,
			boolean scaleFont) {
		Point pp = new Point(this.x, this.y);
		pp.affine(xx, xy, yx, yy);
		this.x = pp.x;
		this.y = pp.y;
		this.r1 = this.r1 * Math.min(xx, yx);
		this.r2 = this.r2 * Math.min(xx, yx);
		this.bounds = null;
	}

	@Override
	protected Point getScalingAnchor() {
		return new Point(this.x, this.y);
	}

	/**
	 * The copy passes through the constructor, so the angles are normalized again and the inset
	 * starts at 0.
	 */
	@Override
	public Shape makeGeometryClone() {
		return new Wedge(this.x, this.y, this.r1, this.r2, this.a1,
				this.a2);
	}

	@Override
	public Point getOuterPoint() {
		double a = (this.a1 + this.a2) / 2;
		return new Point(this.x + (this.r2 * Math.cos(a)), this.y
				+ (this.r2 * Math.sin(a)));
	}

	/**
	 * Tests whether angle a lies on the arc from a1 to a2. A negative a is moved into [0, 2π); for
	 * an increasing span a is lifted by 2π when below a1, e.g. a = 0, a1 = 3π/2, a2 = 5π/2 gives
	 * 2π ≤ 5π/2, true. A decreasing span is checked mirrored, lowering a by 2π when it is above
	 * a1.
	 */
	private static boolean angleIsWithin(double a, double a1, double a2) {
		if (a < 0) {
			a += 2 * Math.PI;
		}

		if (a1 < a2) {
			if (a < a1) {
				a += 2 * Math.PI;
			}
			return a <= a2;
		} else {
			if (a > a1) {
				a -= 2 * Math.PI;
			}
			return a2 <= a && a <= a1;
		}
	}

	/**
	 * Rejects by squared distance first, so no square root is needed; the local r2 is that squared
	 * distance, not the outer radius.
	 */
	@Override
	public boolean contains(double px, double py) {
		double r2 = ((px - this.x) * (px - this.x))
				+ ((py - this.y) * (py - this.y));
		if (r2 < this.r1 * this.r1 || r2 > this.r2 * this.r2) {
			return false;
		}
		// At the centre, reachable only when r1 is 0, atan2 has no meaningful angle, so the point
		// counts as inside.
		if (r2 == 0) {
			return true;
		}
		if (this.isCircle()) {
			return true;
		}

		double theta = Math.atan2(py - this.y, px - this.x);
		return Wedge.angleIsWithin(theta, this.a1, this.a2);
	}

	/**
	 * The angle argument picks the anchor: "inside" gives a circle around getCenter, "outside" a
	 * radius-1 marker on the inner ("start") or outer ("end") edge at the mid angle, and "callout"
	 * a radius-1 circle at 1.5 × r2; any other value yields null.
	 */
	@Override
	public Shape getLabelShape(String element, String position, String angle) {
		Shape result = null;

		if ("inside".equals(angle)) {

			// The radius r2 - (2r1 + 3r2)/5 equals 2(r2 - r1)/5; e.g. r1 = 0, r2 = 10 gives a
			// circle of radius 4 centred 6 out from the middle.
			double rcenter = this.getRCenter();

			Point c = this.getCenter();
			result = new Circle(c.x, c.y, this.r2 - rcenter);
		} else if ("outside".equals(angle)) {
			if ("start".equals(position)) {
				result = new Circle(this.x + this.r1
						* Math.cos((this.a1 + this.a2) / 2), this.y
						+ this.r1 * Math.sin((this.a1 + this.a2) / 2),
						1.0);
			} else if ("end".equals(position)) {
				result = new Circle(this.x + this.r2
						* Math.cos((this.a1 + this.a2) / 2), this.y
						+ this.r2 * Math.sin((this.a1 + this.a2) / 2),
						1.0);
			} else {
				// Returns the wedge itself, so it is not marked glyph-like below.
				return this; // give up.
			}
		} else if ("callout".equals(angle)) {
			double extraRadius = 1;
			double yOffset = 0;

			// "start" adds the callout radius to y, "end" subtracts it, and any other position
			// leaves y on the mid-angle line.
			if ("start".equals(position)) {
				yOffset += extraRadius;
			} else if ("end".equals(position)) {
				yOffset -= extraRadius;
			}

			result = new Circle(this.x
					+ ((this.r2 + (this.r2 / 2)) * Math
							.cos((this.a1 + this.a2) / 2)), this.y
							+ ((this.r2 + (this.r2 / 2)) * Math
									.sin((this.a1 + this.a2) / 2))
							+ yOffset, extraRadius);
		}

		if (result != null) {
			result.setGlyphLike();
		}

		return result;
	}

	/**
	 * Mid angle plus a quarter turn, perpendicular to the radial line through the middle of the
	 * wedge.
	 */
	@Override
	public double getTangentAngle(String element, String position) {
		return ((this.a1 + this.a2) / 2) + (Math.PI / 2); // TODO: this does not take into account whether position is at the inner
		// or outer radius.
	}

	@Override
	public Rect getBounds() {
		if (this.bounds == null) {
			bounds = computeBounds(x, y, r1, r2, a1, a2);
		}
		return this.bounds;
	}

	/**
	 * Works in offsets from the centre: each sampled angle adds both radii's cos and sin to the x
	 * and y ranges, and the box is placed at the centre plus the minimum offsets, with each
	 * range's span as width and height.
	 */
	private static Rect computeBounds(// 
			double x, double y, double r1, double r2, double a1, double a2) {		
		// We do this by sampling 5 points across the span of each curve and
		// taking the bounding box.
		final int NUM_SAMPLES = 4;

		Range cosRange = Range.EMPTY;
		Range sinRange = Range.EMPTY;
		for (int i = 0; i <= NUM_SAMPLES; i++) {
			double e = a1 + (a2 - a1) * i / NUM_SAMPLES; // interpolate
			cosRange = cosRange.unionValue(r1 * Math.cos(e)).unionValue(r2 * Math.cos(e));
			sinRange = sinRange.unionValue(r1 * Math.sin(e)).unionValue(r2 * Math.sin(e));
		}

		// cos and sin reach their extremes at 0, pi/2, pi and 3pi/2 radians. We must include those too.
		if (angleIsWithin(0.0, a1, a2)) {
			cosRange = cosRange.unionValue(r2);
		}
		// Example: a1 = 0, a2 = π with r1 = 0 gives x offsets from -r2 to r2 and y offsets from 0
		// to r2, since 3π/2 is not on that arc.
		if (angleIsWithin(Math.PI / 2, a1, a2)) {
			sinRange = sinRange.unionValue(r2);
		}
		if (angleIsWithin(Math.PI, a1, a2)) {
			cosRange = cosRange.unionValue(-r2);
		}
		if (angleIsWithin(3 * Math.PI / 2, a1, a2)) {
			sinRange = sinRange.unionValue(-r2);
		}

		Rect result = new Rect(x + cosRange.min, y + sinRange.min, cosRange.range, sinRange.range);
		return result;
	}

	@Override
	public Point getCenter() {
		// A full ring's centre is its middle point; otherwise the point sits at the weighted
		// radius along the mid angle.
		if (this.isCircle()) {
			return new Point(x, y);
		} else {
			double rCenter = this.getRCenter();
			double aCenter = (this.a1 + this.a2) / 2;
			return new Point(x + (rCenter * Math.cos(aCenter)), y
					+ (rCenter * Math.sin(aCenter)));
		}
	}

	/**
	 * Weights the outer radius 3:2, e.g. r1 = 5, r2 = 10 gives 8.
	 */
	private double getRCenter() {
		return ((2 * this.r1) + (3 * this.r2)) / 5;
	}

	@Override
	public boolean isFilled() {
		return true;
	}

	@Override
	public void reflect(Dim translator, boolean axis) {
		assert (false) : "Cannot reflect " + this;
	}

	/**
	 * A positive inset selects the inset path builder; cx and cy are rounded by MathUtil.r3, and
	 * the bounds rect then adds its own keys to ss.
	 */
	@Override
	public void setShapeParameters(JSONObject ss) {
		BasicFactory.put(ss, "type", "path");
		if (this.inset > 0) {
			BasicFactory.put(ss, "path", //
					ShapeFactory.makeInsetToroidSectionPath(x, y, r1, r2, a1, a2, inset));
		} else {
			BasicFactory.put(ss, "path", //
					ShapeFactory.makeToroidSectionPath(x, y, r1, r2, a1, a2));

		}

		Point ctr = this.getCenter();
		if (this.getSnap()) {
			ctr = new Point(ctr.x, ctr.y); // copy it so snapping doesn't shift a shared point
			ctr.snapPosition();
		}
		BasicFactory.put(ss, "cx", MathUtil.r3(ctr.x));
		BasicFactory.put(ss, "cy", MathUtil.r3(ctr.y));

		Rect r = this.getBounds();
		r.setShapeParameters(ss);
	}

	/**
	 * Applies the inset for this one output only: the same amount is subtracted afterwards, so
	 * inset returns to its previous value.
	 */
	public void setShapeParametersWithInset(JSONObject ss, double inset) {
		this.insetForBorder(inset);

		this.setShapeParameters(ss);

		this.insetForBorder(-inset); // undo the temporary inset
	}

	/**
	 * Border inset accumulated through insetForBorder; a positive value switches
	 * setShapeParameters to the inset path.
	 */
	private double inset;

	@Override
	protected void insetForBorder(double v) {
		this.inset += v;
	}

	@Override
	public void transpose(Dim trans) {
		assert (false) : "Cannot transpose " + this;
	}

	/**
	 * Returns null for a null object, a type other than "path", a missing path, or a path that
	 * ShapeFactory.isWedgePath does not recognize; the six values go to the constructor in field
	 * order, so radii and angles are normalized again.
	 */
	public static Wedge getWedgeFromShape(JSONObject g) {

		if (g == null) {
			return null;
		}
		String type = (String) BasicFactory.getItem(g, "type");
		String data = (String) BasicFactory.getItem(g, "path");
		if (type != null && "path".equals(type) && data != null) {
			double[] cached = ShapeFactory.isWedgePath(data);
			if (cached == null) {
				return null;
			} else {
				return new Wedge(cached[0], cached[1], cached[2], cached[3], cached[4], cached[5]);
			}
		}
		return null;
	}
}
