/*
 * Interpolates between two rectangular shapes, either plain rects or paths recognised as rounded
 * rectangles. ShapeInterpolator.makeShapeInterpolator chooses it when at least one side is
 * rounded. The x, y, width, height and corner radius are each interpolated separately. The result
 * is rebuilt either as a plain rect or as a rounded-rectangle path turned into JSON.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.PolyGeom;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.struct.ShapeFactory;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class RectangleShapeInterpolator extends ShapeInterpolator
{
	RectangleShapeInterpolator(double startTime, ShapeInterpolatorData startData, double endTime, ShapeInterpolatorData endData)
	{
		super(startTime, startData, endTime, endData);
	}

	/** {@inheritDoc} */
	@Override
	public JSONObject interpolate(String KEY, double time)
	{
		// normalise time between 0 and 1

		double t = getNormalizedTime(time, start_time, end_time);

		// Unlike GeneralShapeInterpolator, the ends are returned as paths rebuilt from each side's
		// PolyGeom rather than as the original JSON, so a plain rect end comes back in path form.
		if (t <= 0.0) return PolyGeom.makeJSONPath(start_data.getPolyGeom());
		if (t >= 1.0) return PolyGeom.makeJSONPath(end_data.getPolyGeom());

		// A plain rect reports a corner radius of 0.0 from its fifth geometry entry. So in the
		// rounded branch, a plain rect on one side supplies square corners as its end of the
		// radius interpolation.
		if (!start_data.isRoundedRect() && !end_data.isRoundedRect())
		{
			// Will run if not rectangles as well, but that's OK? Saves
			// collecting another case.
			return Rect.makeRect( //
					interpolateDouble(start_data.getRectX(), end_data.getRectX(), t), //
					interpolateDouble(start_data.getRectY(), end_data.getRectY(), t), //
					interpolateDouble(start_data.getRectW(), end_data.getRectW(), t), //
					interpolateDouble(start_data.getRectH(), end_data.getRectH(), t));
		}
		else
		{
			// We've already detected that both start_data and end_data
			// represent rectangles, and at least one of them is a rounded rect.

			return PolyGeom.makeJSONPath(PolyGeom.makePolyGeom(ShapeFactory.makeRoundedRectanglePath( //
					interpolateDouble(start_data.getRectX(), end_data.getRectX(), t), //
					interpolateDouble(start_data.getRectY(), end_data.getRectY(), t), //
					interpolateDouble(start_data.getRectW(), end_data.getRectW(), t), //
					interpolateDouble(start_data.getRectH(), end_data.getRectH(), t), //
					interpolateDouble(start_data.getRectRadius(), end_data.getRectRadius(), t))));
		}

	}
}
