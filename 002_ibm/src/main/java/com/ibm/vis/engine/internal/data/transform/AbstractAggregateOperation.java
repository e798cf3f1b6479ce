/*
 * Base for summaries that fold a group's rows one at a time. doCompute starts from the subclass's
 * initial value and skips rows whose weight is zero or negative. It passes each remaining row's
 * value to doAggregate together with the running weight total and row count. computeFinalResult
 * then turns the folded value into the result.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class AbstractAggregateOperation extends AbstractSummaryOperation {

	@Override
	protected String getOperationFamily() {
		// With a null family, the cache key ends in "null" and is shared by every aggregate
		// operation on the same group and input field.
		return null;
	}
	
	@Override
	protected Object precomputeData(Summary summary, DerivedField field, Group group, Row[] sourceData) {
		// A null entry looks absent to compute, so this is called again on each compute.
		return null;
	}
	
	@Override
	public Number doCompute(Summary summary, DerivedField field, Group group, Row[] sourceData, Object cachedData) {
		double totalWeight = 0;
		int validCount = 0;
		Double resultRef = getInitialAggregateValue(field);
		
		IntPrimitiveArrayList rows = group.getRows();
		for (int i = 0; i < rows.size(); i++)
		{
			int rowIndex = rows.get(i);
			double weight = summary.getWeight(sourceData[rowIndex]);
			// Such rows add nothing to the total weight, the count or the aggregate.
			if (weight <= 0) {
				continue;
			}

			totalWeight += weight;
			++validCount;
			// An input index of -1, or one beyond the row's data, gives NaN, which subclasses
			// treat as a missing value.
			double value = (field.inputIndex >= 0 && field.inputIndex < sourceData[rowIndex].data.length) ?
					sourceData[rowIndex].data[field.inputIndex] : Double.NaN;
			
			resultRef = doAggregate(weight, field, value, resultRef, totalWeight, validCount, cachedData);
		}
		// Weight and count cover only positive-weight rows, so a group with none passes 0 and 0.
		return computeFinalResult(resultRef, totalWeight, validCount, field, sourceData, cachedData);
	}

	/*
	 * get the initial value for an aggregate where zero (0.0) objects
	 * have been aggregated by this summary 
	 */
	protected abstract Double getInitialAggregateValue(DerivedField field);
	
	/*
	 * combines the value of a datum with positive weight (passed in)
	 * into the running resultRef and returns the new aggregate
	 */
	protected abstract Double doAggregate(double weight, DerivedField field, double value, Double resultRef, double total, int validCount, Object cachedData);
	
	protected abstract Number computeFinalResult(Double resultRef, double totalWeights, int rowCount, DerivedField field, Row[] sourceData, Object cachedData);


}
