/*
 * Computes the lower box-plot fence, which is the lower hinge minus 1.5 times the hinge spread. It
 * returns the data value at or just above that fence, found through the index and value helpers
 * inherited from AbstractStatisticsOperation.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

public class LowerFence extends AbstractStatisticsOperation {
	public static final String TYPE = "lowerFence";

	
	@Override
	protected Number doCalculations(StatisticalSummaryData subset, 
			DerivedField d, IntPrimitiveArrayList rows, Row[] table){
		double upper = UpperHinge.upperHinge(subset);
		double lower = LowerHinge.lowerHinge(subset);
		// Hinges 10 and 20 give 10 - 1.5 * 10 = -5.
		double lowerFence = lower - 1.5*(upper - lower);
		
		int i = computeValueIndex(subset, lowerFence);
		double loVal = getValue(subset, i);
		// If the value at the found index lies below the fence, the next value is taken instead.
		if (loVal >= lowerFence) return getValue(subset, i);
		else return getValue(subset, i+1);
	}
}
