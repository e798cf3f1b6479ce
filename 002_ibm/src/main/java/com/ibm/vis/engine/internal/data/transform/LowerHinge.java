/*
 * Returns the 25th percentile of the summary data as the lower hinge. The static lowerHinge method
 * lets LowerFence reuse the same value.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

public class LowerHinge extends AbstractStatisticsOperation {
	public static final String TYPE = "lowerHinge";

	
	@Override
	protected Number doCalculations(StatisticalSummaryData subset, 
			DerivedField d, IntPrimitiveArrayList rows, Row[] table){
		return lowerHinge(subset);
	}
	
	protected static double lowerHinge(StatisticalSummaryData subset){
		return interpolatePercentileValue(subset, 25f);
	}
}
