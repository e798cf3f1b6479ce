/*
 * Builds a table, for each width, of the height reachable by combining a predecessor with a
 * neighbour, and records the width with the largest width × height product. NONE is the empty
 * base.
 */
package com.ibm.vis.engine.internal.struct;

public class PotentialRect {
	
	static final PotentialRect NONE = new PotentialRect(null, null);

	private final int[] fittingHeightGivenWidth;
	private final int fittingAcross;
	private int bestWidth;

	PotentialRect(PotentialRect first, PotentialRect second) {
		if (first == null) {
			fittingHeightGivenWidth = new int[] { 0 };
			fittingAcross = 0;
			bestWidth = 0;
		} else {
			bestWidth = 1;
			fittingAcross = first.fittingAcross+1;
			fittingHeightGivenWidth = new int[fittingAcross+1];
			// Example with NONE for both arguments: fittingAcross is 1 and height[1] = 0+1 = 1, so
			// bestWidth is 1.
			for (int i=1; i<=fittingAcross; ++i) {
				fittingHeightGivenWidth[i] = second.getMaxHeightForWidth(i)+1;
				if (i*fittingHeightGivenWidth[i]>bestWidth*fittingHeightGivenWidth[bestWidth])
					bestWidth = i;
			}
		}
	}

	/**
	 * Widths beyond the table give height 0.
	 */
	private int getMaxHeightForWidth(int len) {
		return len<fittingHeightGivenWidth.length ? fittingHeightGivenWidth[len] : 0;
	}

	int getBestWidth() {
		return bestWidth;
	}

	int getBestHeight() {
		return fittingHeightGivenWidth[bestWidth];
	}
}
