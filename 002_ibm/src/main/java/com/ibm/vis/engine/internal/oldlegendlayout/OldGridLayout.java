package com.ibm.vis.engine.internal.oldlegendlayout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Rect;

import java.util.ArrayList;

@Copyright("\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"Licensed Materials - Property of IBM\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"(C) Copyright IBM Corp. 2012, 2013\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or\r\n" + //$NON-NLS-1$
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + //$NON-NLS-1$
		"\r\n") //$NON-NLS-1$
public class OldGridLayout extends OldContentLayout {

	/** Used to specify the flow of content vertical or horizontal */
	protected final OldFlow flow;

	/** Number of rows to layout (if specified) */
	protected Integer rowsSpecified;
	/** Number of columns to layout (if specified) */
	protected Integer columnsSpecified;

	/** True iff height should not be modified */
	protected boolean preserveH;
	/** True iff width should not be modified */
	protected boolean preserveW;

	/**
	 * Create a layout to lay out content in a container
	 * 
	 * @param flow
	 *            Flow for content
	 * @param rowsSpecified
	 *            Number of rows if specified
	 * @param columnsSpecified
	 *            Number of columns if specified
	 */
	public OldGridLayout(final OldFlow flow, Integer rowsSpecified,
			Integer columnsSpecified) {
		assert flow != null;
		// At least one count must be given; the other is derived from the child count.
		assert rowsSpecified != null || columnsSpecified != null;
		assert rowsSpecified == null || rowsSpecified > 0;
		assert columnsSpecified == null || columnsSpecified > 0;

		this.flow = flow;
		this.rowsSpecified = rowsSpecified;
		this.columnsSpecified = columnsSpecified;

		adjustWidth = true;
		adjustHeight = false;
		// A missing count means that axis sizes to content instead of filling the cell.
		preserveH = rowsSpecified == null;
		preserveW = columnsSpecified == null;
	}

	/**
	 * Layout children contents in a container
	 * 
	 * @param parent
	 *            Parent for children
	 */
	@Override
	public void layout(final OldLayoutable parent) {
		final Rect parentData = parent.getBounds();
		final ArrayList<OldLayoutable> children = parent.getChildren();

		// Compute number of columns and rows desired

		final int childCount = children.size();
		// Example: 7 children and 3 rows gives (7-1)/3+1 = 3 columns.
		final int columns = findGridParameter(childCount, columnsSpecified,
				rowsSpecified);
		final int rows = findGridParameter(childCount, rowsSpecified,
				columnsSpecified);

		// Compute size of grid

		final Dim cellSize = new Dim(parentData.width / columns, parentData.height
				/ rows);

		// Compute scaled placement for each item

		int currentCol = 0;
		int currentRow = 0;
		int maxChildToPut = childCount;
		// Overflow reserves the last cell for the continued area, so a 2x2 grid with 5 children
		// places 3.
		if (childCount > rows * columns)
			maxChildToPut = rows * columns - 1;

		final double columnWidths[] = new double[columns];
		final double rowHeights[] = new double[rows];
		for (int i = 0; i < maxChildToPut; i++) {
			final OldLayoutable child = children.get(i);

			final Rect newDataToFill = computeCellCoordinatesDyn(cellSize,
					currentCol, currentRow, columnWidths, rowHeights);

			final Dim preferredSize = child.getPreferredSize();
			if (preferredSize != null) {
				if (preferredSize.height > 0 && !adjustHeight)
					newDataToFill.height = Math.min(newDataToFill.height,
							preferredSize.height);
				// adjustWidth is true by default, so width normally keeps the full cell.
				if (preferredSize.width > 0 && !adjustWidth)
					newDataToFill.width = Math.min(newDataToFill.width,
							preferredSize.width);

				// Preserved axes track the largest child per column, capped at the cell size.
				if (preserveW)
					columnWidths[currentCol] = Math.min(cellSize.width,
							Math.max(columnWidths[currentCol],
									preferredSize.width));
				else
					columnWidths[currentCol] = cellSize.width;

				if (preserveH)
					rowHeights[currentRow] = Math.min(cellSize.height, Math
							.max(rowHeights[currentRow], preferredSize.height));
				else
					rowHeights[currentRow] = cellSize.height;
			}

			child.layoutWithBounds(newDataToFill);

			// Increment current row and column

			if (flow == OldFlow.horizontal) {
				currentCol++;
				if (currentCol >= columns) {
					currentCol = 0;
					currentRow++;
				}
			} else {
				currentRow++;
				if (currentRow >= rows) {
					currentRow = 0;
					currentCol++;
				}
			}
		}

		// Continued area starts at the next free cell after the last placed child.
		if (childCount != maxChildToPut) {
			final Rect newCutArea = computeCellCoordinatesDyn(cellSize,
					currentCol, currentRow, columnWidths, rowHeights);
			parent.setContinuedArea(newCutArea);
		}

		// Used size is the sum of tracked sizes; unfilled rows and columns add 0.
		usedHeight = sumArray(rowHeights, rowHeights.length);
		usedWidth = sumArray(columnWidths, columnWidths.length);
	}

	/**
	 * Sum the first number element of an array
	 * 
	 * @param array
	 *            Array to evaluate
	 * @param numberElements
	 *            Number of elements to add
	 * @return summed elements if numberElements is a value between 0
	 *         and array.length; 0 otherwise
	 */
	private double sumArray(final double[] array, final int numberElements) {
		double sum = 0;
		if (numberElements > array.length || numberElements < 0)
			return sum;

		for (int i = 0; i < numberElements; i++)
			sum += array[i];

		return sum;
	}

	/**
	 * Compute current position in grid
	 * 
	 * @param cellSize
	 *            Size of a single cell (if uniform)
	 * @param currentCol
	 *            Column of item
	 * @param currentRow
	 *            Row of item
	 * @param columnWidths
	 *            Widths of the columns placed so far
	 * @param rowHeights
	 *            Heights of the rows placed so far
	 * @return Position in instance cells
	 */
	private Rect computeCellCoordinatesDyn(final Dim cellSize,
			final int currentCol, final int currentRow,
			final double[] columnWidths, final double[] rowHeights) {
		// Offsets sum earlier columns and rows, so variable sizes shift later cells; width and
		// height remain uniform.
		final double x = sumArray(columnWidths, currentCol);
		final double y = sumArray(rowHeights, currentRow);
		final double w = cellSize.width;
		final double h = cellSize.height;
		return new Rect(x, y, w, h);
	}

	/**
	 * Compute number of rows/columns, use parameter if specified
	 * 
	 * @param numberElements
	 *            Number of elements to place
	 * @param toFind
	 *            Parameter to compute
	 * @param other
	 *            Given number of rows or columns
	 * @return Desired number of parameter specified
	 */
	private int findGridParameter(final int numberElements,
			final Integer toFind, final Integer other) {
		assert toFind != null || other != null;

		if (toFind == null)
			return (int) Math.floor((numberElements - 1) / other + 1);
		else
			return toFind;
	}

	/** Reset layout for new rendering */
	@Override
	public void resetLayout() {
		usedHeight = 0;
		usedWidth = 0;
	}
}
