/*
 * Stacks FlowRows top to bottom inside the bounds. addShape fills the current row; when a shape
 * does not fit, it opens a new row directly below with the remaining height and fails if the shape
 * does not fit there either. Rows keep insertion order, so getAllBounds lists rectangles in the
 * order the shapes were added, which FlowLayoutAlgorithm relies on to match them back.
 */
package com.ibm.vis.engine.internal.grammar.layout.cloud.flow;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nSample Charting Suite: Chart Layout Kit\r\n\r\n(C) Copyright Example Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class ShapeFlow
{

	private FlowRow currentRow;

	private Rect bounds;

	private List<FlowRow> rows;

	private Insets padding;

	ShapeFlow(Rect bounds, Insets padding) {
		super();
		this.bounds = bounds;
		this.padding = padding;
		this.rows = new ArrayList<FlowRow>();
	}

	final boolean canAddAnotherRow()
	{
		if (this.currentRow != null)
		{
			// True while the current row's bottom lies above the bottom of the bounds; with no row
			// yet, any positive height counts as room.
			return this.currentRow.getY() + this.currentRow.getRowHeight() < (this.bounds.getY() + this.bounds.getHeight());
		}
		else
		{
			if (this.bounds.getHeight() > 0)
				return true;
		}
		return false;
	}

	final boolean addShape(Shape shape)
	{
		FlowRow row = getCurrentRow();

		boolean bAdded = row.addShape(shape);
		if (!bAdded)
		{
			row = makeNewRow(currentRow);

			if (!row.addShape(shape))
			{
				return false;
			}
		}
		return true;
	}

	private final FlowRow addRow(double x, double y, double w, double h)
	{
		FlowRow flowRow = new FlowRow(x, y, w, h, padding);
		this.rows.add(flowRow);
		return flowRow;
	}

	private final FlowRow makeNewRow(FlowRow currentRow)
	{
		if (currentRow == null)
		{
			// setup first row
			this.currentRow = addRow(this.bounds.getX(), this.bounds.getY(),
				this.bounds.getWidth(), this.bounds.getHeight());
		}
		else
		{
			// add new row to existing rows
			this.currentRow = addRow(this.bounds.getX(), currentRow.getY()
					+ currentRow.getRowHeight(), this.bounds.getWidth(), this.bounds.getY()
					+ this.bounds.getHeight()
					- (currentRow.getY() + currentRow.getRowHeight()));
		}

		return this.currentRow;
	}

	/**
	 * Creates the first row lazily, so addShape always has a row to try.
	 */
	final FlowRow getCurrentRow()
	{
		if (this.currentRow == null)
		{
			// setup first row
			this.currentRow = addRow(this.bounds.getX(), this.bounds.getY(),
				this.bounds.getWidth(), this.bounds.getHeight());
		}
		return this.currentRow;
	}

	final List<Rect> getAllBounds()
	{
		List<Rect> rects = new ArrayList<Rect>();
		for (FlowRow row : this.rows)
		{
			List<RowItem> rowItems = row.getRowItems();
			for (RowItem item : rowItems)
			{
				rects.add(item.getBounds());
			}
		}
		return rects;
	}

	final void alignRows(String align, String valign)
	{
		for (FlowRow row : this.rows)
		{
			row.alignAllRowBounds(align, valign);
		}
	}

	final void alignBaseLine(String valign)
	{
		for (FlowRow row : this.rows)
		{
			row.adjustForDescent(valign);
		}
	}
}
