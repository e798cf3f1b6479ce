/*
 * Produces the shape drawn at a given time between a start and an end shape held by the base
 * class. Time is first normalised to t. Unhandled shape types snap to whichever end is nearer.
 * Times at or beyond either end return that end's original JSON. Matching simple shapes of the
 * same kind have each numeric parameter interpolated. Every other pairing, including any path, is
 * morphed through PolyGeom using the base class's morphType.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Circle;
import com.ibm.vis.engine.internal.struct.Line;
import com.ibm.vis.engine.internal.struct.PolyGeom;
import com.ibm.vis.engine.internal.struct.Rect;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GeneralShapeInterpolator extends ShapeInterpolator
{

    /**
     * Package-private: instances come from ShapeInterpolator.makeShapeInterpolator, which picks
     * this class unless both shapes are rectangular and at least one is a rounded rect.
     */
    GeneralShapeInterpolator(double start_time, ShapeInterpolatorData start_data, double end_time, ShapeInterpolatorData end_data)
	{
		super(start_time, start_data, end_time, end_data);
	}

	/** {@inheritDoc} */
	@Override
	public JSONObject interpolate(String dataItemKey, double time)
	{
		// normalise time between 0 and 1

		double t = getNormalizedTime(time, start_time, end_time);

		// This check must come before the geometric branches. An unhandled shape has neither
		// geometry nor a PolyGeom, so its getters give zeros and getPolyGeom reaches
		// assert(false). Example: t = 0.3 returns the start shape, and t = 0.5 returns the end
		// shape.
		if (start_data.getType() == ShapeInterpolatorData.UNHANDLED_SHAPE || end_data.getType() == ShapeInterpolatorData.UNHANDLED_SHAPE)
		{
			// if time is closer to start time then return the start shape
			// otherwise return the end shape.

			return t < 0.5 ? start_data.getShape() : end_data.getShape();
		}

		if (t <= 0.0) return start_data.getShape();
		if (t >= 1.0) return end_data.getShape();

		int shapeType = start_data.getType();
		// Only same-kind pairs other than PATH take this branch. Mixed kinds, such as a line to a
		// circle, or any pair with a path, fall to the morph branch.
		if (shapeType == end_data.getType() && shapeType != ShapeInterpolatorData.PATH)
		{
			// Both shapes are simple shapes, and they have the same type.

			if (shapeType == ShapeInterpolatorData.LINE)
			{// interpolate line end points
				return Line.makeLine( //
						interpolateDouble(start_data.getLineX1(), end_data.getLineX1(), t),
						interpolateDouble(start_data.getLineY1(), end_data.getLineY1(), t),
						interpolateDouble(start_data.getLineX2(), end_data.getLineX2(), t), interpolateDouble(start_data.getLineY2(), end_data.getLineY2(), t));
			}
			else if (shapeType == ShapeInterpolatorData.RECT)
			{// interpolate rectangle position and size
				return Rect.makeRect(interpolateDouble(start_data.getRectX(), end_data.getRectX(), t), interpolateDouble(start_data.getRectY(), end_data.getRectY(), t),
						interpolateDouble(start_data.getRectW(), end_data.getRectW(), t), interpolateDouble(start_data.getRectH(), end_data.getRectH(), t));
			}
			else if (shapeType == ShapeInterpolatorData.CIRCLE)
			{// interpolate circle centre and radius
				return Circle.makeCircle(interpolateDouble(start_data.getCircleX(), end_data.getCircleX(), t),
						interpolateDouble(start_data.getCircleY(), end_data.getCircleY(), t), interpolateDouble(start_data.getCircleR(), end_data.getCircleR(), t));
			}
			else
			{
				assert (false);
				return null;
			}
		}
		else
		{
			// Arbitrary shapes (or at least one anyway)

			return PolyGeom.makeJSONPath(start_data.getPolyGeom().getMorphPath(end_data.getPolyGeom(), t, morphType));

		}

	}
}
