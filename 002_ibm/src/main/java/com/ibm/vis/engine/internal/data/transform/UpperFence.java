/*
 * Computes the upper fence as the upper hinge plus 1.5 times the gap between the hinges, then
 * returns the data value that computeValueIndex picks for it. Example: hinges 10 and 20 give 20 +
 * 15 = 35.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

public class UpperFence extends AbstractStatisticsOperation {

	public static final String TYPE = "upperFence";

	@Override
	protected Number doCalculations(StatisticalSummaryData data, DerivedField field, IntPrimitiveArrayList rowList, Row[] rows) {

		final double uh = UpperHinge.upperHinge(data);
		final double upperFence = uh + 1.5 * (uh - LowerHinge.lowerHinge(data));
		return getValue(data, computeValueIndex(data, upperFence));
	}

}
