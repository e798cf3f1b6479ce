/*
 * Picks grid row and column counts from the children's preferred sizes and the parent's bounds,
 * then lets OldGridLayout place the children. The counts go into the inherited rowsSpecified and
 * columnsSpecified. The parent bounds are shrunk to that many largest-size cells before the
 * inherited layout, and to the occupied rows and columns after it.
 */
package com.ibm.vis.engine.internal.oldlegendlayout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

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
public class OldAutoGridLayout extends OldGridLayout {
	private final double MAX_CHILDREN_TO_AVERAGE = 100;

	public OldAutoGridLayout(OldFlow flow, Integer rows, Integer columns) {
		super(flow, rows, columns);
	}

	@Override
	public void layout(final OldLayoutable parent) {
		double maxH = 0;
		double maxW = 0;
		double totalH = 0;
		double totalW = 0;
		double n = 0;
		for (final OldLayoutable child : parent.getChildren()) {
			// n is tested before it is incremented, so at most the first 101 children feed the
			// maxima and totals.
			if (n++ > MAX_CHILDREN_TO_AVERAGE)
				break;

			maxH = Math.max(maxH, child.getPreferredSize().height);
			maxW = Math.max(maxW, child.getPreferredSize().width);

			totalH += child.getPreferredSize().height;
			totalW += child.getPreferredSize().width;
		}
		final int childNo = parent.getChildren().size();

		if (maxH != 0 && maxW != 0) {
			// E.g. a parent 200 wide and 100 high with largest child 50x30 gives minCols 4 and
			// minRows floor(100/30) = 3, which is room for 12 children.
			final int minRows = (int) Math.max(1,
					Math.floor(parent.getBounds().height / maxH));
			final int minCols = (int) Math.max(1,
					Math.floor(parent.getBounds().width / maxW));

			rowsSpecified = minRows;
			columnsSpecified = minCols;
			// On overflow the counts are recomputed from average sizes, then the count along the
			// flow is capped; 20 children, 3 rows and average width 25 give min(8, ceil(20/3) = 7)
			// = 7 columns.
			if (columnsSpecified * rowsSpecified < childNo) {
				final double avgW = totalW / n;
				final double avgH = totalH / n;
				rowsSpecified = (int) Math.max(1,
						Math.floor(parent.getBounds().height / avgH));
				columnsSpecified = (int) Math.max(1,
						Math.floor(parent.getBounds().width / avgW));

				if (flow == OldFlow.horizontal) {
					final int newCols = (int) Math.ceil((double) childNo / minRows);
					if (newCols > 1 && newCols * minRows >= childNo) {
						columnsSpecified = Math.min(columnsSpecified, newCols);
					}
				} else {
					final int newRows = (int) Math.ceil((double) childNo / minCols);
					if (newRows > 1 && newRows * minCols >= childNo) {
						rowsSpecified = Math.min(rowsSpecified, newRows);
					}
				}
			} else {
				// When all children fit, the other count follows, e.g. 10 children in 4 columns
				// need ceil(10/4) = 3 rows.
				if (flow == OldFlow.horizontal) {
					columnsSpecified = (int) Math.min(columnsSpecified, Math
							.ceil(parent.getBounds().width / maxW));
					columnsSpecified = Math.max(columnsSpecified, 1);
					rowsSpecified = (int) Math
							.ceil((double) childNo / columnsSpecified);
				} else {
					rowsSpecified = (int) Math.min(rowsSpecified, Math
							.ceil(parent.getBounds().height / maxH));
					rowsSpecified = Math.max(rowsSpecified, 1);
					columnsSpecified = (int) Math
							.ceil((double) childNo / rowsSpecified);
				}
			}
		}

		// Clipping first makes each grid cell (bounds divided by the count) no larger than the
		// largest child.
		parent.getBounds().width = Math.min(columnsSpecified * maxW,
				parent.getBounds().width);
		parent.getBounds().height = Math.min(rowsSpecified * maxH,
				parent.getBounds().height);

		super.layout(parent);

		// E.g. 2 children in 4 columns shrink the width to 2 * maxW.
		final int occupiedRows = Math.min(rowsSpecified, childNo);
		final int occupiedColumns = Math.min(columnsSpecified, childNo);
		parent.getBounds().width = Math.min(occupiedColumns * maxW,
				parent.getBounds().width);
		parent.getBounds().height = Math.min(occupiedRows * maxH,
				parent.getBounds().height);
	}
}
