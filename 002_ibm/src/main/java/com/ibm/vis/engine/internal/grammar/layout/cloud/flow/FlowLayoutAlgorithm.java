/*
 * Arranges shapes in wrapped left-to-right rows at a large uniform scale at which all of them fit.
 * Shapes are first scaled so the tallest matches the bounds height. doLayout then binary-searches
 * a further factor, rebuilding a ShapeFlow on each try. The chosen flow is aligned, and each shape
 * is moved onto its rectangle. Alignment setters take effect only if called before layoutShapes.
 */
package com.ibm.vis.engine.internal.grammar.layout.cloud.flow;

import com.ibm.vis.engine.internal.grammar.layout.cloud.Alignable;
import com.ibm.vis.engine.internal.grammar.layout.cloud.CloudAlgorithm;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nSample Charting Suite: Chart Layout Kit\r\n\r\n(C) Copyright Example Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class FlowLayoutAlgorithm implements CloudAlgorithm, Alignable
{
	/**
	 * Interval width at which a search whose tries all overflow gives up and returns null.
	 */
	private static final double THRESHOLD_FOR_SPACE_OVERRUN = 0.00001;

	/**
	 * Interval width at which a fitting layout with spare height is accepted instead of being
	 * tried larger.
	 */
	private static final double THRESHOLD_FOR_SPACE_LEFT = 0.01;

	private String align = "middle";
	private String valign = "middle";
	private boolean bAlignBaseLine = false;

	@Override
	public void layoutShapes(List<Shape> shapes, Rect bounds, Insets padding)
	{
		scaleShapesToBounds(shapes, bounds);
		ShapeFlow layout = doLayout(shapes, 0, 1, 1, bounds, padding);

		if (layout == null)
		{
			// When even the smallest tried scale overflows, the list is emptied and the caller
			// gets no shapes.
			shapes.removeAll(shapes);
			return;
		}

		align = align == null ? "middle" : align;
		valign = valign == null ? "middle" : valign;

		layout.alignRows(align, valign);
		if (bAlignBaseLine)
			layout.alignBaseLine(valign);

		List<Rect> boundsList = layout.getAllBounds();
		int i = 0;

		// Null shapes were skipped when rows were built, so skipping them here keeps counter i in
		// step with the getAllBounds order.
		for (Shape shape : shapes)
		{
			if (shape == null)
				continue;
			Rect bound = boundsList.get(i++);
			Rect bounds2 = shape.getBounds();
			shape.affine(1, bound.getX() - bounds2.getX(), 1, bound.getY()
					- bounds2.getY(), false);
		}
	}

	/*
	 * Scale all shapes uniformly so that the tallest one matches the height of
	 * the bounds.
	 */
	private void scaleShapesToBounds(List<Shape> shapes, Rect bounds)
	{

		double maxHeight = 0.0;
		for (Shape shape : shapes)
		{
			double tmpHeight = shape.getBounds().getHeight();
			if (tmpHeight > maxHeight)
			{
				maxHeight = tmpHeight;
			}
		}

		for (Shape shape : shapes)
		{
			double factor = bounds.getHeight() / maxHeight;
			shape.scale(factor, factor);
		}
	}

	/**
	 * Shapes are scaled cumulatively: each try multiplies by next/currentScale, so their net
	 * factor equals next. Starting from 1, the first try is 0.5; an overflow then tries 0.25
	 * (0.25/0.5), and a fit with room tries 0.75 (0.75/0.5).
	 */
	private ShapeFlow doLayout(List<Shape> shapes, double low, double high,
		double currentScale, Rect bounds, Insets padding)
	{
		double next = (low + high) / 2;
		ShapeFlow layout = layout(shapes, next / currentScale, bounds, padding);
		if (layout == null)
		{
			if ((high - low) <= THRESHOLD_FOR_SPACE_OVERRUN)
				return layout;
			return doLayout(shapes, low, next, next, bounds, padding);
		}
		// A fit with no room left for another row is accepted at once.
		if (layout.canAddAnotherRow())
		{
			if ((high - low) <= THRESHOLD_FOR_SPACE_LEFT)
				return layout;
			return doLayout(shapes, next, high, next, bounds, padding);
		}
		else
		{
			return layout;
		}
	}

	private ShapeFlow layout(List<Shape> shapes, double scale, Rect bounds,
		Insets padding)
	{
		ShapeFlow layout = new ShapeFlow(bounds, padding);
		for (Shape shape : shapes)
		{
			if (shape != null)
				shape.scale(scale, scale);
		}
		for (Shape shape : shapes)
		{
			if (shape == null)
				continue;
			boolean bRet = layout.addShape(shape);
			if (bRet)
				continue;
			else
				return null;
		}
		return layout;
	}

	@Override
	public void setHorizontalAlignment(String alignVal)
	{
		this.align = alignVal;
	}

	@Override
	public void setVerticalAlignment(String valignVal)
	{
		this.valign = valignVal;
	}

	@Override
	public void alignBaseLine(boolean bAlignBaseLine)
	{
		this.bAlignBaseLine = bAlignBaseLine;
	}

	@Override
	public boolean isAlignable()
	{
		return true;
	}

}
