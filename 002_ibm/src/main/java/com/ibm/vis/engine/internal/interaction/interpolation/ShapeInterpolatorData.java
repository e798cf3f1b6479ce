/*
 * Parses one JSON shape element into a type code and a numeric geometry array, so interpolators
 * can read its parameters without touching the JSON again. The factory reads the "type" item, and
 * missing numbers default to 0.0. A path is tested for being a rounded rectangle, in which case
 * its geometry holds the rectangle parameters. Typed getters check the type and return 0.0 on a
 * mismatch. The PolyGeom form is built lazily for simple shapes, and an equality check compares
 * two parsed shapes.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.PolyGeom;
import com.ibm.vis.engine.internal.struct.ShapeFactory;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ShapeInterpolatorData
{
	// Element types.
	// Zero is magic for "you can't interpolate with".
	static final int UNHANDLED_SHAPE = 0;
	static final int LINE = 1;
	static final int RECT = 2;
	static final int CIRCLE = 3;
	static final int PATH = 4;

	private final JSONObject shape;
	private final int type;
	/**
	 * Layout depends on type: a line holds x1, y1, x2, y2; a rect holds x, y, width, height,
	 * radius; a circle holds cx, cy, r. A path holds the array from
	 * ShapeFactory.isRoundedRectanglePath or null, and an unhandled shape holds null.
	 */
	private final double[] geometry;
	/**
	 * Not final: paths set it at construction, and simple shapes fill it on the first getPolyGeom
	 * call.
	 */
	private PolyGeom polygeom;
	private final boolean roundedRect;

	// Don't permit subclasses
	private ShapeInterpolatorData(JSONObject shape, int type, double[] geometry, PolyGeom polygeom, boolean roundedRect)
	{
		this.shape = shape;
		this.type = type;
		this.geometry = geometry;
		this.polygeom = polygeom;
		this.roundedRect = roundedRect;
	}

	final static ShapeInterpolatorData makeShapeInterpolatorData(JSONObject shape)
	{
		String type = (String) BasicFactory.getItem(shape, "type");

		if ("line".equals(type))
		{
			return new ShapeInterpolatorData(shape, LINE, new double[] { //
					BasicFactory.getNumberWithDefault(shape, "x1", 0.0), //
					BasicFactory.getNumberWithDefault(shape, "y1", 0.0), //
					BasicFactory.getNumberWithDefault(shape, "x2", 0.0), //
					BasicFactory.getNumberWithDefault(shape, "y2", 0.0) }, null, false);
		}
		else if ("rect".equals(type))
		{
			// The last entry is the corner radius
			return new ShapeInterpolatorData(shape, RECT, new double[] { //
					BasicFactory.getNumberWithDefault(shape, "x", 0.0), //
					BasicFactory.getNumberWithDefault(shape, "y", 0.0), //
					BasicFactory.getNumberWithDefault(shape, "width", 0.0), //
					BasicFactory.getNumberWithDefault(shape, "height", 0.0), //
					0.0 }, null, false);
		}
		else if ("circle".equals(type))
		{
			return new ShapeInterpolatorData(shape, CIRCLE, new double[] { //
					BasicFactory.getNumberWithDefault(shape, "cx", 0.0), //
					BasicFactory.getNumberWithDefault(shape, "cy", 0.0), //
					BasicFactory.getNumberWithDefault(shape, "r", 0.0) }, null, false);
		}
		else if ("path".equals(type))
		{
			// A missing path item falls back to "M0,0". However, areEqualShapes reads the raw
			// item, so this default plays no part in equality.
			String path = (String) BasicFactory.getItemWithDefault(shape, "path", "M0,0");
			// A non-null result marks the path as a rounded rectangle, and the rect getters then
			// read entries 0 to 4 from it.
			double[] geometry = ShapeFactory.isRoundedRectanglePath(path);
			return new ShapeInterpolatorData(shape, PATH, geometry, PolyGeom.makePolyGeom(path), geometry != null);
		}

		// Any other element type can't be interpolated
		return new ShapeInterpolatorData(shape, UNHANDLED_SHAPE, null, null, false);
	}

	final int getType()
	{
		return type;
	}

	final boolean isRectangular()
	{
		// True for plain rects and for rounded-rectangle paths;
		// ShapeInterpolator.makeShapeInterpolator uses it to route pairs to
		// RectangleShapeInterpolator.
		return type == ShapeInterpolatorData.RECT || roundedRect;
	}

	final boolean isRoundedRect()
	{
		return roundedRect;
	}

	final JSONObject getShape()
	{
		return shape;
	}

	final double getLineX1()
	{
		return type == LINE ? geometry[0] : 0.0;
	}

	final double getLineY1()
	{
		return type == LINE ? geometry[1] : 0.0;
	}

	final double getLineX2()
	{
		return type == LINE ? geometry[2] : 0.0;
	}

	final double getLineY2()
	{
		return type == LINE ? geometry[3] : 0.0;
	}

	/**
	 * Rect getters also accept rounded-rectangle paths, so RectangleShapeInterpolator can treat
	 * both kinds alike; any other type reads 0.0.
	 */
	final double getRectX()
	{
		return type == RECT || roundedRect ? geometry[0] : 0.0;
	}

	final double getRectY()
	{
		return type == RECT || roundedRect ? geometry[1] : 0.0;
	}

	final double getRectW()
	{
		return type == RECT || roundedRect ? geometry[2] : 0.0;
	}

	final double getRectH()
	{
		return type == RECT || roundedRect ? geometry[3] : 0.0;
	}

	final double getRectRadius()
	{
		return type == RECT || roundedRect ? geometry[4] : 0.0;
	}

	final double getCircleX()
	{
		return type == CIRCLE ? geometry[0] : 0.0;
	}

	final double getCircleY()
	{
		return type == CIRCLE ? geometry[1] : 0.0;
	}

	final double getCircleR()
	{
		return type == CIRCLE ? geometry[2] : 0.0;
	}

	PolyGeom getPolyGeom()
	{
		// The result is cached, so repeated morphs reuse one PolyGeom per shape.
		if (polygeom != null) return polygeom;

		if (type == LINE)
		{
			polygeom = PolyGeom.makePolyGeomForLine(//
					geometry[0], geometry[1], geometry[2], geometry[3]);
			return polygeom;
		}
		else if (type == RECT)
		{
			polygeom = PolyGeom.makePolyGeomForRect(//
					geometry[0], geometry[1], geometry[2], geometry[3]);
			return polygeom;
		}
		else if (type == CIRCLE)
		{
			polygeom = PolyGeom.makePolyGeomForCircle(//
					geometry[0], geometry[1], geometry[2]);
			return polygeom;
		}

		// Even if the underlying type is a path, we should already have created
		// polygeom.

		assert (false);

		return null;

	}

	static boolean areEqualShapes(ShapeInterpolatorData shape1, ShapeInterpolatorData shape2)
	{
		// Shapes of different types are never equal, and neither is any pair involving an
		// unhandled shape, even two identical ones.
		if (shape1.type != shape2.type || shape1.type == UNHANDLED_SHAPE || shape2.type == UNHANDLED_SHAPE) return false;
		final double FLOAT_EPS = 1.0E-3;

		if (shape1.type == PATH)
		{

			String path1 = (String) BasicFactory.getItem(shape1.shape, "path");
			String path2 = (String) BasicFactory.getItem(shape2.shape, "path");
			// Paths, including rounded-rectangle paths, compare by exact string. If the first
			// shape lacks a path item, the result is false.
			return path1 != null && path1.equals(path2);
		}

		for (int i = 0; i < shape1.geometry.length; i++)
		{
			// Each entry must differ by less than FLOAT_EPS: x 10.0 against 10.0005 matches, but
			// 10.0 against 10.002 does not. Both arrays have the same length because the types
			// match and PATH was handled above.
			if (Math.abs(shape1.geometry[i] - shape2.geometry[i]) >= FLOAT_EPS) return false;
		}
		return true;

	}
}
