/*
 * Base for time-based shape interpolators. It holds the start and end times with their parsed
 * shape data, kept in time order, plus the morph type that is later handed to PolyGeom path
 * morphing. A static factory parses two JSON shapes and picks the rectangle or the general
 * subclass. Static helpers report which element types can be interpolated and whether two JSON
 * shapes are equal.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
abstract public class ShapeInterpolator extends Interpolator
{
	final double start_time;
	final ShapeInterpolatorData start_data;
	final double end_time;
	final ShapeInterpolatorData end_data;
	String morphType;

	protected ShapeInterpolator(double start_time, ShapeInterpolatorData start_data, double end_time, ShapeInterpolatorData end_data)
	{
		// Swapping keeps start_time <= end_time, and each shape moves with its own time. For
		// example, (0.8, A, 0.2, B) is stored as start 0.2 with B and end 0.8 with A.
		if (start_time <= end_time)
		{
			this.start_time = start_time;
			this.start_data = start_data;
			this.end_time = end_time;
			this.end_data = end_data;
		}
		else
		{
			// Out of sequence - swap them
			this.start_time = end_time;
			this.start_data = end_data;
			this.end_time = start_time;
			this.end_data = start_data;
		}

		// Default passed to getMorphPath by GeneralShapeInterpolator until setMorphType replaces
		// it.
		morphType = "finishAtSameTime";
	}

	public final static boolean canInterpolate(String elementType)
	{

		if (elementType == null) return false;

		if ("line".equals(elementType) || "rect".equals(elementType) || "circle".equals(elementType) || "path".equals(elementType))
		{
			return true;
		}

		return (false);
	}

	public final void setMorphType(String type)
	{
		morphType = type;
	}

	public static ShapeInterpolator makeShapeInterpolator(double start_t, JSONObject start_props, double end_t, JSONObject end_props)
	{
		start_t = Range.ZERO_ONE.clamp(start_t);
		end_t = Range.ZERO_ONE.clamp(end_t);

		ShapeInterpolatorData start_data = ShapeInterpolatorData.makeShapeInterpolatorData(start_props);
		ShapeInterpolatorData end_data = ShapeInterpolatorData.makeShapeInterpolatorData(end_props);

		// Example: a plain rect and a rounded-rectangle path are both rectangular and one is
		// rounded, so they go to RectangleShapeInterpolator. Two plain rects, or a rect and a
		// circle, go to GeneralShapeInterpolator.
		if (start_data.isRectangular() && end_data.isRectangular() && //
				(start_data.isRoundedRect() || end_data.isRoundedRect()))
		{
			// Two rectangles, at least one of them rounded
			return new RectangleShapeInterpolator(start_t, start_data, end_t, end_data);
		}
		else
		{
			// All other cases.
			return new GeneralShapeInterpolator(start_t, start_data, end_t, end_data);
		}
	}

	public static boolean areEqualShapes(JSONObject shape1, JSONObject shape2)
	{
		ShapeInterpolatorData start_shape = ShapeInterpolatorData.makeShapeInterpolatorData(shape1);
		ShapeInterpolatorData end_shape = ShapeInterpolatorData.makeShapeInterpolatorData(shape2);

		return ShapeInterpolatorData.areEqualShapes(start_shape, end_shape);
	}

}
