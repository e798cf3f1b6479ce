/*
 * Holds the stacking totals for one facet: one DataStack for values below the zero line and one
 * for values at or above it. It also keeps a map from each input poly shape to the shape it was
 * stacked into. Callers route offsets and paths to a stack by sign, and clear resets both stacks
 * between passes.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.stack;

import com.ibm.vis.engine.internal.grammar.coordinate.functions.LinearFunctionalPath;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.PolyPathMaker;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapePoly;

import java.util.LinkedHashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
		+ "(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
final class StackState
{
	private DataStack negativeStack = new DataStack();
	private DataStack positiveStack = new DataStack();

	/**
	 * Insertion-ordered; unlike the two stacks, this map is not reset by clear.
	 */
	private final LinkedHashMap<ShapePoly, Shape> transformedPolyMap = new LinkedHashMap<ShapePoly, Shape>();

	public void clear()
	{
		negativeStack = new DataStack();
		positiveStack = new DataStack();
	}

	public double getStackingOffset(double x, double zero, double value)
	{
		double delta = value - zero;
		// delta is measured from the zero line, so a value exactly at zero (delta 0) goes to the
		// positive stack.
		if(delta<0)
		{
			return negativeStack.getStackingOffset(x, delta);
		}
		else
		{
			return positiveStack.getStackingOffset(x, delta);			
		}
	}

	public ShapePoly stack(LinearFunctionalPath line, double zero, boolean shapeIsFilled, PolyPathMaker pathMaker)
	{
		ShapePoly returnValue;
		// The path's own sign test picks the stack; the chosen DataStack builds and returns the
		// stacked shape.
		if (line.isNonNegative())
			returnValue = positiveStack.stackPath(line, zero, shapeIsFilled, pathMaker);
		else
			returnValue = negativeStack.stackPath(line, zero, shapeIsFilled, pathMaker);
		return returnValue;
	}

	public Shape getTransformedPoly(ShapePoly v)
	{
		return transformedPolyMap.get(v);
	}

	public void setTransformedShapeForPoly(ShapePoly v, Shape newShape)
	{
		transformedPolyMap.put(v, newShape);
	}
}
