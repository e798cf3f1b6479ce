/*
 * Stacks a polyline or polygon shape onto per-facet running totals held by a StackState and
 * returns the stacked result in screen space. stack first screens out mismatched or very small
 * point sets. It then merges repeated x values into cumulative y values and hands the shape to
 * FunctionalPathUtil, which builds a stacking line and splits it into sub-paths. Each sub-path is
 * stacked through the shared state. A single result is returned directly, several are wrapped in
 * one Schema, and either way the result is recorded in the state against the input shape.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.stack;

import com.ibm.vis.engine.internal.grammar.coordinate.functions.FunctionalPathUtil;
import com.ibm.vis.engine.internal.grammar.coordinate.functions.LinearFunctionalPath;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
		+ "(C) Copyright IBM Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class PolyStacker implements Stacker
{
	private final StackState stackState;

	public PolyStacker(StackState stackState)
	{
		this.stackState = stackState;
	}

	@Override
	public Shape stack(Shape shape, double zero, double minimum)
	{
		ShapePoly polyShape = (ShapePoly) shape;
		// Mismatched coordinate arrays cannot be paired into points, so the shape is dropped.
		if (polyShape.getXArray().length != polyShape.getYArray().length)
			return null;
		// An unfilled shape with a single point is still pushed through the stack as a zero-length
		// segment, with y flipped as zero - y, so the running totals account for it; nothing is
		// returned for drawing.
		if (!polyShape.isFilled() && polyShape.getXArray().length < 2)
		{
			if (polyShape.getXArray().length == 0)
				return null;
			LinearFunctionalPath pathLine = new LinearFunctionalPath(Double.NaN);
			pathLine.moveTo(polyShape.getXArray()[0], zero - polyShape.getYArray()[0]);
			pathLine.lineTo(polyShape.getXArray()[0], zero - polyShape.getYArray()[0]);

			stackState.stack(pathLine, zero, shape.isFilled(), null);
			return null;
		}
		// A filled shape with fewer than four points is likewise stacked as a path through its
		// first three points and then left out of the output.
		if (polyShape.isFilled() && polyShape.getXArray().length < 4)
		{
			LinearFunctionalPath pathLine = new LinearFunctionalPath(Double.NaN);
			pathLine.moveTo(polyShape.getXArray()[0], zero - polyShape.getYArray()[0]);
			pathLine.lineTo(polyShape.getXArray()[1], zero - polyShape.getYArray()[1]);
			pathLine.lineTo(polyShape.getXArray()[2], zero - polyShape.getYArray()[2]);
			stackState.stack(pathLine, zero, shape.isFilled(), null);
			return null;
		}
		// Runs before makeStackingLine, which reads the same coordinate arrays.
		processMultipleValues(polyShape, zero);
		// re-map ticks, convert function space to pixel space; stack.
		LinearFunctionalPath line = FunctionalPathUtil.makeStackingLine(polyShape, zero);
		// re-split into sub-shapes, in pixel space.
		List<LinearFunctionalPath> subpaths = FunctionalPathUtil.splitSubShapes(line);
		ArrayList<ShapePoly> polyShapes = new ArrayList<ShapePoly>();
		for (LinearFunctionalPath p : subpaths)
		{
			ShapePoly s = stackState.stack(p, zero, shape.isFilled(), null);
			if (s.getXArray().length > 0 && s.getYArray().length > 0) // skip empty results
				polyShapes.add(s);
		}
		Shape returnValue = null;
		if (polyShapes.size() > 0)
		{
			// Several surviving sub-paths are grouped in a Schema that takes the bounds of the
			// unstacked input shape.
			if (polyShapes.size() > 1)
			{
				Rect bounds = polyShape.getBounds();
				returnValue = new Schema(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), polyShapes.toArray(new Shape[polyShapes
						.size()]), polyShape.isFilled());
			}
			else
				returnValue = polyShapes.get(0);
			returnValue.setRows(polyShape.getRows());

			returnValue.setSnap(polyShape.getSnap());

			returnValue.setStartArrowByName(polyShape.getStartArrowName());
			returnValue.setEndArrowByName(polyShape.getEndArrowName());
			// Records the input-to-result mapping so that a later getTransformedPoly lookup on the
			// input finds the stacked shape.
			stackState.setTransformedShapeForPoly(polyShape, returnValue);

		}
		return returnValue;

	}

	/**
	 * compute the offsets for multiple values at the same x location. For example, three pairs like this: x 1 2 2 2 3 y0 = 1 a = 2 b = -1
	 * 
	 * will produce y 1 1+ (2-0) = 3 3 + (-1-0) = 2 1
	 * 
	 * @param polyShape
	 * @param zero
	 */
	private void processMultipleValues(ShapePoly polyShape, double zero)
	{
		double[] x = polyShape.getXArray();
		double[] y = polyShape.getYArray();

		// The array returned by getYArray is written in place. Each point whose x equals the
		// previous one adds its offset from zero to the already-updated previous y, so runs
		// accumulate: x = 2,2,2 with y = 3,4,5 and zero 1 gives 3, 6, 10.
		for (int i = 1; i < x.length; i++)
		{
			if (x[i] == x[i - 1])
			{
				y[i] = y[i - 1] + y[i] - zero;
			}
		}
	}

}
