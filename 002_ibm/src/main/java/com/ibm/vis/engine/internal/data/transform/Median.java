/*
 * Returns the 50th percentile of the summary data, using the interpolating percentile helper that
 * the subclass calls unqualified.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

public class Median extends AbstractStatisticsOperation {
	public static final String TYPE = "median";


	@Override
	protected Number doCalculations(StatisticalSummaryData subset, 
				DerivedField d, IntPrimitiveArrayList rows, Row[] table){
		double q2 = interpolatePercentileValue(subset, 50f);
		return q2;
	}

}
