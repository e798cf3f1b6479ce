/*
 * Defines a fixed set of arrowhead shapes as unit-sized path templates and registers each by name
 * in a static map for byName. createArrowShape maps a template into place using an ArrowGeom and
 * builds a Path that takes its key, stroke and colors from a base shape. Length and miter factor
 * feed ArrowGeom's size calculations.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;

import java.util.HashMap;

@Copyright("\r\n"
				+ "\r\n"
				+ "Licensed Materials - Property of IBM\r\n"
				+ "\r\n"
				+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
				+ "\r\n"
				+ "(C) Copyright IBM Corp. 2012,2014\r\n"
				+ "\r\n"
				+ "US Government Users Restricted Rights - Use, duplication or\r\n"
				+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
				+ "\r\n")
public class ArrowType {

	/**
	 * x, y and t are parallel arrays of equal length, since createArrowShape indexes all three up
	 * to the length of x.
	 */
	private final double[] x;

	private final double[] y;

	private final char[] t;

	private String name;

	private final double length;

	private final double miterFactor;

	private final boolean filled;

	public static String NONE = "none";

	public static String ARROW = "arrow";

	public static String ARROW_CLOSED = "closedArrow";

	public static String ARROW_FILLED = "filledArrow";

	public static String DIAMOND = "diamond";

	public static String DIAMOND_FILLED = "filledDiamond";

	public static String SQUARE = "square";

	public static String SQUARE_FILLED = "filledSquare";

	public static String CIRCLE = "circle";

	public static String CIRCLE_FILLED = "filledCircle";

	/**
	 * Must be declared before ArrowTypes: static fields initialize in textual order, and the
	 * constructor puts each new type into this map.
	 */
	private static HashMap<String, ArrowType> arrows = new HashMap<String, ArrowType>();

	/**
	 * Points on a circle of diameter 1 centred at (0.5, 0); shared by both circle types and also
	 * declared before ArrowTypes so they are non-null when it is built.
	 */
	private static double[] CIRCLE_XCOORDS = new double[] { 1.0, 0.983, 0.933, 0.854, 0.75, 0.629, 0.5, 0.371, 0.25, 0.146,
			0.067, 0.017, 0, 0.017, 0.067, 0.146, 0.25, 0.371, 0.5, 0.629, 0.75, 0.854, 0.933, 0.983, 0 };

	private static double[] CIRCLE_YCOORDS = new double[] { 0, 0.129, 0.25, 0.354, 0.433, 0.483, 0.5, 0.483, 0.433, 0.354,
			0.25, 0.129, 0.0, -0.129, -0.25, -0.354, -0.433, -0.483, -0.5, -0.483, -0.433, -0.354, -0.25, -0.129, 0 };

	private static char[] CIRCLE_TYPES = new char[] { 'M', 'L', 'L', 'L', 'L', 'L', 'L', 'L', 'L', 'L', 'L', 'L', 'L', 'L',
			'L', 'L', 'L', 'L', 'L', 'L', 'L', 'L', 'L', 'L', 'Z' };

	/**
	 * Building this array is what registers every type. The plain arrow draws two open strokes
	 * plus a separate segment from the tip along the axis to x 0.92; the other types close with
	 * 'Z'.
	 */
	public static ArrowType[] ArrowTypes = new ArrowType[] { //
	makeArrowType(ARROW, 2, false, 0.90,//
					new double[] { 0.86, 0, 0.86, 0, 0.92 }, new double[] { 0.5, 0, -0.5, 0, 0 }, new char[] { 'M', 'L', 'L', 'M',
							'L' }),

			makeArrowType(ARROW_CLOSED, 2, false, 0.86, new double[] { 0.86, 0, 0.86, 0 }, new double[] { 0.5, 0, -0.5, 0 },
					new char[] { 'M', 'L', 'L', 'Z' }),

			makeArrowType(ARROW_FILLED, 2, true, 0.86, new double[] { 0.86, 0, 0.86, 0 }, new double[] { 0.5, 0, -0.5, 0 },
					new char[] { 'M', 'L', 'L', 'Z' }),

			makeArrowType(DIAMOND, 1.4, false, 1.0, new double[] { 0.5, 0, 0.5, 1, 0 }, new double[] { 0.5, 0, -0.5, 0, 0 },
					new char[] { 'M', 'L', 'L', 'L', 'Z' }),

			makeArrowType(DIAMOND_FILLED, 1.4, true, 1.0, new double[] { 0.5, 0, 0.5, 1, 0 }, new double[] { 0.5, 0, -0.5, 0, 0 },
					new char[] { 'M', 'L', 'L', 'L', 'Z' }),

			makeArrowType(SQUARE, 1, false, 1.0, new double[] { 0, 0, 1, 1, 0 }, new double[] { 0.5, -0.5, -0.5, 0.5, 0 },
					new char[] { 'M', 'L', 'L', 'L', 'Z' }),

			makeArrowType(SQUARE_FILLED, 1, true, 1.0, new double[] { 0, 0, 1, 1, 0 }, new double[] { 0.5, -0.5, -0.5, 0.5, 0 },
					new char[] { 'M', 'L', 'L', 'L', 'Z' }),

			makeArrowType(CIRCLE, 1, false, 1.0, CIRCLE_XCOORDS, CIRCLE_YCOORDS, CIRCLE_TYPES),

			makeArrowType(CIRCLE_FILLED, 1, true, 1.0, CIRCLE_XCOORDS, CIRCLE_YCOORDS, CIRCLE_TYPES), };

	/**
	 * Reorders its arguments for the constructor, which takes length before miterFactor and
	 * filled.
	 */
	private static ArrowType makeArrowType(String id, double miterFactor, boolean filled, double length, double[] x, double[] y,
			char[] t) {
		return new ArrowType(id, length, miterFactor, filled, x, y, t);
	}

	/**
	 * Returns null for a name with no registered type, including "none".
	 */
	public static ArrowType byName(String s) {
		return arrows.get(s);
	}

	/**
	 * A second type with an existing id would replace the earlier map entry; the arrays are stored
	 * as given.
	 */
	private ArrowType(String id, double length, double miterFactor, boolean filled, double[] x, double[] y, char[] t) {
		this.miterFactor = miterFactor;
		this.name = id;
		this.x = x;
		this.y = y;
		this.t = t;
		this.length = length;
		this.filled = filled;
		arrows.put(id, this);

	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	public String getName() {
		return name;
	}

	public double getLength() {
		return length;
	}

	public boolean isFilled() {
		return filled;
	}

	public double getMiterFactor() {
		return miterFactor;
	}

	/**
	 * Each template point goes through an affine transform combining a rotation by the ArrowGeom
	 * angle, a translation to its position and a scale by its size; the new path then copies info
	 * and key from baseShape.
	 */
	protected Path createArrowShape(ArrowGeom arrowGeom, Shape baseShape) {
		double[] xx = new double[x.length];
		double[] yy = new double[x.length];
		char[] tt = new char[x.length];

		double a = arrowGeom.getAngle();
		Affine aa = Affine.makeRotation(a, 0, 0).translate(arrowGeom.getX(), arrowGeom.getY()).scale(arrowGeom.getSize());

		for (int i = 0; i < xx.length; i++) {
			Point p = aa.transform(x[i], y[i]);
			xx[i] = p.getX();
			yy[i] = p.getY();
			tt[i] = t[i];
		}

		Path newPath = new Path(xx, yy, filled, tt);

		newPath.copyInfoFrom(baseShape);
		newPath.setKey(baseShape.getKey());
		newPath.setEdgeProperties(null, null, null, null);

		Stroke stroke = newPath.getStroke();
		Stroke actualStroke = stroke == null ? Stroke.DEFAULT_STROKE : stroke.createStrokeWithDashing(null);
		newPath.setStroke(actualStroke);

		// Color falls back in order: stroke color, base outline, base solid fill, then the default
		// stroke color.
		ColorNew actualColor = actualStroke.getColor();
		if (actualColor == null)
			actualColor = baseShape.getOutline();
		if (actualColor == null && baseShape.getFill() != null)
			actualColor = baseShape.getFill().getSolid();
		newPath.setOutline(actualColor == null ? ColorUtil.getDefaultStrokeColor() : actualColor);

		// Open arrow types are still filled when the base shape is filled; the fill falls back to
		// the default fill color.
		if (filled || baseShape.isFilled())
			newPath.setFill(Fill.createFill(actualColor == null ? ColorUtil.getDefaultFillColor() : actualColor, null));

		return newPath;
	}

}
