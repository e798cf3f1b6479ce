/*
 * One horizontal row of the flow layout, spanning a fixed width and the height left below earlier
 * rows. addShape places shapes left to right, advancing currentX by each padded width. It also
 * tracks the tallest padded height and the largest Text font descent. Once all shapes are placed,
 * alignAllRowBounds and adjustForDescent shift the stored rectangles in place.
 */
package com.ibm.vis.engine.internal.grammar.layout.cloud.flow;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nSample Charting Suite: Chart Layout Kit\r\n\r\n(C) Copyright Example Vendor 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class FlowRow
{

	private double x;

	private double y;

	private double allowableWidth;

	private double allowableHeight;

	private double currentX;

	private double rowHeight;

	private List<RowItem> rowItems;

	private double maxDescent;

	private Insets padding;

	private double rowWidth;

	private Object currentAlign;

	FlowRow(double x, double y, double allowableWidth,
			double allowableHeight, Insets paddingVal) {
		super();
		this.x = x;
		this.y = y;
		currentX = x;
		this.allowableWidth = allowableWidth;
		this.allowableHeight = allowableHeight;
		this.padding = paddingVal;
		rowItems = new ArrayList<RowItem>();
	}

	final boolean addShape(Shape shape)
	{
		double margin = shape.getBounds().getWidth() + padding.left + padding.right;
		double height = shape.getBounds().getHeight() + padding.top + padding.bottom;

		// A shape fits when its padded width ends at or before the row's right edge and its padded
		// height fits the row. For example, with x=0 and width 100, a shape at currentX 70 that is
		// 20 wide with padding 5 on each side ends exactly at 100 and fits.
		if (allowableWidth + x >= (currentX + margin) && allowableHeight >= height)
		{
			Rect currentBound = new Rect(currentX + padding.left, y + padding.top,
				shape.getBounds().getWidth(), shape.getBounds().getHeight());
			if (rowHeight < height)
			{
				rowHeight = height;
			}

			currentX += margin;
			rowWidth += margin;
			rowItems.add(new RowItem(currentBound, shape));
			if (shape instanceof Text)
			{
				double descent = ((Text) shape).getFont().getDescent();
				if (descent > maxDescent)
				{
					maxDescent = descent;
				}
			}

			return true;
		}
		return false;
	}

	final double getMaxDescent()
	{
		return maxDescent;
	}

	final double getRowHeight()
	{
		return rowHeight;
	}

	final double getY()
	{
		return y;
	}

	final List<RowItem> getRowItems() {
		return rowItems;
	}

	final void alignAllRowBounds(String align, String valign)
	{
		for (RowItem rowItem : rowItems)
		{
			Rect bounds = rowItem.getBounds();
			bounds.setY(y);
			// The shift from the previous call's alignment, held in currentAlign, is undone first,
			// so calling again does not stack offsets; Y was already reset to the row top.
			if ("middle".equals(currentAlign)) {
				bounds.setX(bounds.getX() - (allowableWidth - rowWidth) / 2);
			} else if ("end".equals(currentAlign)) {
				bounds.setX(bounds.getX() - (allowableWidth - rowWidth) );
			} else {
				//start align need not update the bounds.
			}
			double ydiff = rowHeight - bounds.getHeight();
			double xdiff = (allowableWidth - rowWidth);

			// Free width is allowableWidth minus rowWidth, halved for "middle"; "start" adds
			// nothing and any other value adds all of it, so width 100 and rowWidth 60 centre with
			// +20. Vertically, each item moves by rowHeight minus its own height in the same way.
			xdiff = "middle".equals(align) ? xdiff / 2 : xdiff;
			ydiff = "middle".equals(valign) ? ydiff / 2 : ydiff;

			bounds.setX("start".equals(align) ? bounds.getX() : bounds.getX()
							+ xdiff);
			bounds.setY("start".equals(valign) ? bounds.getY() : bounds.getY()
							+ ydiff);
		}
		currentAlign = align;
	}

	final void adjustForDescent(String valign)
	{
		for (RowItem rowItem : rowItems)
		{
			Rect bounds = rowItem.getBounds();
			Shape shape = rowItem.getShape();
			// Processing stops at the first item that is not Text, leaving it and any later items
			// in the row unmoved.
			if (!(shape instanceof Text))
			{
				return;
			}
			Text text = (Text) shape;
			double ydiff = rowHeight - bounds.getHeight();

			ydiff = "middle".equals(valign) ? ydiff / 2 : ydiff;

			bounds.setY("end".equals(valign) ? bounds.getY() : bounds.getY()
							+ ydiff);
			// Raises the text by how much less its font descends than the row's deepest descent,
			// so baselines line up: a maxDescent of 6 and an own descent of 4 lift it by 2.
			bounds.setY(bounds.getY() - (maxDescent - text.getFont().getDescent()));

		}
	}

	public Object getX()
	{

		return x;
	}

	public Object getRowWidth()
	{
		return rowWidth;
	}
}
