package com.ibm.vis.engine.internal.grammar.scale;

import java.util.Comparator;

/**
 * orders scale spans so that the output range is ordered by min value from left to right. If min values are equal,
 * the shorter range comes first.
 */
public class ScaleSpanComparator implements Comparator<ScaleSpan> {

	@Override
	public int compare(ScaleSpan o1, ScaleSpan o2) {
		int result = 0;
		double min1 = o1.getOutRange().getMin();
		double min2 = o2.getOutRange().getMin();
		// Ordering uses only the output ranges; input domains have no effect on it.
		if (min1 < min2)
			result = -1;
		else if (min2 < min1)
			result = 1;
		else {
			// When the minimums are equal, the shorter range comes first, and equal ranges compare
			// as 0.
			if (o1.getOutRange().getRange() < o2.getOutRange().getRange())
				result = -1;
			else if (o2.getOutRange().getRange() < o1.getOutRange().getRange())
				result = 1;
		}

		return result;
	}
}
