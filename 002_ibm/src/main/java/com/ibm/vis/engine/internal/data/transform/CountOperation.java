/*
 * Counts rows as the sum of their positive weights. It can instead express that sum as a
 * percentage of the positive weight across all source rows. The total for the percentage is
 * precomputed once and cached through the base class.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class CountOperation extends AbstractAggregateOperation {

	public static final String COUNT = "count";
	public static final String PERCENT_OF_COUNT = "percentOfCount";
	
	private final String func;
	
	public CountOperation(String func) {
		this.func = func;
	}
	
	@Override
	protected Object precomputeData(Summary summary, DerivedField field, Group group, Row[] sourceData) {
		// Sums over every source row, not only this group's. Example: a group weight of 3 out of
		// 12 overall gives 25.
		if (PERCENT_OF_COUNT.equals(func)) {
			double totalWeights = 0;
			for (Row datum: sourceData) {
				double weight = summary.getWeight(datum);
				if (weight <= 0) {
					continue;
				}
				totalWeights += weight;
			}
			return Double.valueOf(totalWeights);
		}
		return null;
	}
	
	@Override
	protected Double getInitialAggregateValue(DerivedField field) {
		return Double.valueOf(0);
	}

	@Override
	protected Double doAggregate(double weight, DerivedField field,
			double value, Double aggregate, double total,
			int validCount, Object cachedData) {
		// With no input field (index -1), every positive-weight row counts; otherwise rows with a
		// NaN value are left out.
		boolean doAggregate = (field.inputIndex == -1) || (!Double.isNaN(value));
		return (doAggregate ? aggregate + weight : aggregate);
	}

	@Override
	protected Number computeFinalResult(Double aggregate, double totalWeights,
			int validCount, DerivedField field, Row[] sourceData,
			Object cachedData) {
		if (PERCENT_OF_COUNT.equals(func)) {
			// cachedData is a Double only for percentOfCount, because precomputeData returns a
			// value only in that case.
			return aggregate*100 / ((Double)cachedData);
		}
		return aggregate;
	}

}
