/*
 * A coordinate transform that stacks element shapes on top of each other within each facet.
 * transformShapes clears the state, sorts the shapes by aesthetic group, and replaces each element
 * with the output of a stacker chosen per shape. All stackers in a facet share the StackState
 * looked up by the shape's facet key, and the state is cleared again at the end.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.stack;

import com.ibm.vis.engine.internal.grammar.ShapeIterator;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.coordinate.CoordinateTransform;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.geom.Dim;

import java.util.HashMap;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
		+ "(C) Copyright IBM Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class StackTransform extends CoordinateTransform
{
	private final Map<String, StackState> panelStackState = new HashMap<String, StackState>();


	@Override
	protected double calculateGapSize(double totalGapSize, int gapCount)
	{
		// Stacked shapes get no gaps between them.
		return 0;
	}

	@Override
	protected Shape transformShape(Shape shape, Dim outerBounds, Scale[] scales)
	{
		// Non-element shapes pass through unstacked.
		if(!shape.isElement())
		{
			return shape;
		}

		StackState stackState = getStackStateForFacet(shape.getFacetKey());
		Stacker stacker;
		// This test comes first, so a ShapePoly that cannot scale in y still goes to GlyphStacker.
		if (!shape.canScaleY())
		{
			stacker = new GlyphStacker(stackState);
		}
		else if (shape instanceof ShapePoly)
		{
			stacker = new PolyStacker(stackState);
		}
		else
		{
			stacker = new DefaultStacker(stackState);
		}

		// The screen y of the scale base, counted down from the top: a height of 200 and a base of
		// 0.25 give 150.
		double zero = outerBounds.getHeight() * (1 - scales[0].getBase());
		// The minimum passed on is zero clamped to between 0 and the panel height.
		Shape transformedShape = stacker.stack(shape, zero, Math.min(outerBounds.getHeight(), Math.max(0, zero)));
		if (transformedShape != null)
			transformedShape.addMeta(shape);
		return transformedShape;
	}

	private StackState getStackStateForFacet(String facetKey)
	{
		StackState stackState = panelStackState.get(facetKey);
		// Facet states are created lazily on first use and kept across passes; only their stacks
		// are reset.
		if (stackState == null)
		{
			stackState = new StackState();
			panelStackState.put(facetKey, stackState);
		}

		return stackState;
	}

	@Override
	public void transformShapes(ShapeList shapes, Dim outerBounds, Scale[] scales)
	{
		// Stacking state is kept separately per facet.
		
		clearStackState();
		
		// Stack order follows this sort, since each shape's offset depends on the shapes already
		// stacked before it in the same facet.
		shapes.sortByAestheticGroup();			
		ShapeIterator iter = shapes.elementIterator();

		while (iter.hasNext())
		{
			Shape transformedShape = transformShape(iter.next(), outerBounds, scales);
			iter.replace(transformedShape);
		}
		
		// Clearing again afterwards leaves no totals behind for the next call.
		clearStackState();
	}


	private void clearStackState()
	{
		for (StackState stackState : panelStackState.values())
		{
			stackState.clear();
		}
	}

	@Override
	public boolean isStacking()
	{
		return true;
	}

	@Override
	public double[] inverseTransform(double[] xy, Dim _outer, Scale[] scales)
	{
		// Not implemented for stacking; returns the input unchanged.
		return xy;
	}
}
