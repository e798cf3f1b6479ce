/*
 * Implements sum, mean, min and max, with the function name given at construction choosing the
 * branch at each step. Sum and mean both accumulate value times weight, and mean divides by the
 * total weight at the end. NaN values are left out of the aggregate, but their weight stays in the
 * total. Example: values 2 (weight 1), NaN (weight 1) and 4 (weight 2) give a sum of 10 and a mean
 * of 10/4 = 2.5.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class BasicAggregateOperation extends AbstractAggregateOperation {

	public static final String MAX = "max";
	public static final String MIN = "min";
	public static final String MEAN = "mean";
	public static final String SUM = "sum";

	private final String func;
	
	public BasicAggregateOperation(String func) {
		this.func = func;
	}
	
	@Override
	protected Double getInitialAggregateValue(DerivedField field) {
		if (SUM.equals(func) || MEAN.equals(func)) {
			return Double.valueOf(0);
		}
		else if (MIN.equals(func)) {
			// A group with no usable values keeps these starting values, so min returns positive
			// infinity, max negative infinity and sum 0.
			return Double.valueOf(Double.POSITIVE_INFINITY);
		}
		else if (MAX.equals(func)) {
			return Double.valueOf(Double.NEGATIVE_INFINITY);
		}
		// An unknown name starts from null; doAggregate then throws on the first non-NaN value.
		return null;
	}

	@Override
	protected Double doAggregate(double weight, DerivedField field,
			double value, Double aggregate, double total,
			int validCount, Object cachedData) {
		if (Double.isNaN(value)) {
			return aggregate;
		}
		else if (SUM.equals(func) || MEAN.equals(func)) {
			return (aggregate + (value*weight));
		}
		else if (MIN.equals(func)) {
			return (Math.min(aggregate, value));
		}
		else if (MAX.equals(func)) {
			return (Math.max(aggregate, value));
		}
		throw new UnsupportedOperationException("Unsupported summary: " + func);
	}

	@Override
	protected Number computeFinalResult(Double aggregate, double totalWeights,
			int validCount, DerivedField field, Row[] sourceData,
			Object cachedData) {
		if (MEAN.equals(func)) {
			// A mean over no positive weight is null.
			return (totalWeights == 0 || aggregate == null ? null : aggregate / totalWeights);
		}
		return aggregate;
	}

}
