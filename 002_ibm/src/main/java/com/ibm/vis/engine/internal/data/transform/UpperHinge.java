/*
 * Returns the upper hinge as the interpolated 75th percentile of the group's statistical summary
 * data. UpperFence reuses upperHinge.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

public class UpperHinge extends AbstractStatisticsOperation {

	public static final String TYPE = "upperHinge";

	@Override
	protected Number doCalculations(final StatisticalSummaryData data, final DerivedField field, final IntPrimitiveArrayList rowList, final Row[] rows) {

		return upperHinge(data);
	}

	protected static double upperHinge(final StatisticalSummaryData data) {

		return interpolatePercentileValue(data, 75f);
	}
}
