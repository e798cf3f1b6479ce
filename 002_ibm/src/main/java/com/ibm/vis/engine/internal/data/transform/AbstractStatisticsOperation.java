package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics operations that share a group and an input field compute the sorted weighted data
 * only once, through the cache in the summary.
 */
public abstract class AbstractStatisticsOperation extends AbstractSummaryOperation {
	
	/** key part under which the precomputed statistics data is cached in the summary */
	public static final String PRECALCULATION_KEY = "STATISTICAL_OPERATION";
	
	/**
	 * family shared by all statistical operations, so they reuse the same precomputed data
	 */
	@Override
	protected String getOperationFamily() {
		return PRECALCULATION_KEY;
	}
	
	@Override
	protected Object precomputeData(Summary summary, DerivedField field, Group group, Row[] sourceData) {
		return calculateDataDetails(summary, field, group.getRows(), sourceData);
	}
	
	/**
	 * the core logic for an summary operation
	 */
	@Override
	protected Number doCompute(Summary summary, DerivedField field, Group group, Row[] sourceData, Object preComputedData) {

		StatisticalSummaryData dataDetails = (StatisticalSummaryData)preComputedData;
		// Returns null when the group has no positively weighted values.
		return (dataDetails.getTotalWeight() > 0) ? doCalculations(dataDetails, field, group.getRows(), sourceData) : null;
	}

	protected abstract Number doCalculations(StatisticalSummaryData dataDetails, DerivedField field, IntPrimitiveArrayList rowNumber, Row[] sourceData);

	
	/**
	 * collects the positively weighted, non-missing values of the given rows,
	 * sorted by value and with cumulative weights
	 */
	public static StatisticalSummaryData calculateDataDetails(Summary summary, DerivedField field, IntPrimitiveArrayList rowNumber, Row[] sourceData)
	{
		StatisticalSummaryData result;
		List<WeightedValue> data = new ArrayList<WeightedValue>(rowNumber.size());
		double totalWeight = 0.0;
		double smallestWeight = Double.MAX_VALUE;
		for (int i = 0; i < rowNumber.size(); i++)
		{
			int rowIndex = rowNumber.get(i);
			double weight = summary.getWeight(sourceData[rowIndex]);
			double value = sourceData[rowIndex].data[field.inputIndex];
			if (weight > 0 && !Double.isNaN(value)) {
				smallestWeight = Math.min(weight, smallestWeight);
				totalWeight += weight;
				data.add(new WeightedValue(value, weight, 0.0));
			}
		}
		
		result = new StatisticalSummaryData(data, totalWeight);
		if (totalWeight > 0) {
			BasicFactory.sortList(data, new WeightedValueComparator());
			computeCumulativeWeights(result, data, smallestWeight);
		}
		return result;
	}
	
	/**
	 * if weights are very small, the distinction in value is lost in the data. 
	 * If all weights are scaled by the same scalar, value relationships are preserved
	 */
	private static void computeCumulativeWeights (StatisticalSummaryData data, List<WeightedValue> weightedValues, double smallestWeight) {
		double cumulativeWeight = 0.0;
		double scale = 1.0;
		// Example: a smallest weight of 0.25 gives a scale of 4, so the weights 0.25 and 0.5
		// become cumulative weights of 1 and 3, and the total is scaled to match.
		if (smallestWeight < 1) {
			scale = 1 / smallestWeight;
		}
		data.setTotalWeight(data.getTotalWeight() * scale);
		
		
		for (WeightedValue element : weightedValues) {	
			cumulativeWeight += (element.getWeight() * scale);
			element.setCumulative_weight(cumulativeWeight);
		} 
	}
	
	/**
	 *  performs interpolation from surrounding values if percentile does not map directly to a value.
	 */
	protected static double interpolatePercentileValue (StatisticalSummaryData data, float percentile) {
		float percent = Math.min(100, Math.max(0, percentile)) / 100; //clamp percentile to [0,1]
		// Uses the (N+1)p rank. Example: a total weight of 4 at the 50th percentile gives a rank
		// of 2.5.
		float percentileFrequency = percent * (((float)data.getTotalWeight()) + 1);
		int index = computeCumulativeWeightIndex(data, percentileFrequency);
		if (getCumulativeWeight(data, index) >= percentileFrequency || index == data.getWeightedValues().size() - 1){
			return getValue(data, index);
		}
		double percentBetween = percentileFrequency - getCumulativeWeight(data, index);
		// A gap of one or more whole weight units past this entry moves to the next value rather
		// than interpolating.
		if (percentBetween >= 1) {
			return getValue(data, index + 1);
		}
		return getValue(data, index) + (percentBetween * (getValue(data, index + 1) - getValue(data, index)));
	}
	
	/**
	 * returns the index of the value where the cumulative weight equals (or is the nearest below) the input cuWeight
	 * if cumulative weight exceeds all the values, the index of the last value is returned 
	 * @param cuWeight
	 * @return index of the element with the specified cumulative weight
	 */
	protected static int computeCumulativeWeightIndex (StatisticalSummaryData data, float cuWeight)
	{
		int start = 0;
		int end = (data.getWeightedValues().size());

		int search;
		// Returns the last index whose cumulative weight is at or below the target. Index 0 is
		// returned even when the target is below it.
		while (start < end - 1) {
			search = (int)Math.floor((start + end) / 2);
			if (data.getWeightedValues().get(search).getCumulative_weight() == cuWeight) {
				return search;
			}
			else if (data.getWeightedValues().get(search).getCumulative_weight() < cuWeight) {
				start = search;
			}
			else
				end = search;
		}
		return start;
	}
	
	static double getValue(StatisticalSummaryData data, int index) {
		// The index is clamped so that index + 1 past the end gives the last value.
		index = Math.min(Math.max(index, 0), data.getWeightedValues().size() - 1);
		return data.getWeightedValues().get(index).getValue();
	}
	
	protected static double getCumulativeWeight(StatisticalSummaryData data, int index) {
		index = Math.min(Math.max(index, 0), data.getWeightedValues().size() - 1);
		return data.getWeightedValues().get(index).getCumulative_weight();
	}
	
	/**
	 * returns the index of the input value, or the index of the nearest value in data below the input
	 */
	protected int computeValueIndex (StatisticalSummaryData data, double val) {
		int start = 0;
		int end = (data.getWeightedValues().size());

		int search;
		while (start < end - 1) {
			search = (int)Math.floor((start + end) / 2);
			if (data.getWeightedValues().get(search).getValue() == val) {
				return search;
			}
			else if (data.getWeightedValues().get(search).getValue() < val) {
				start = search;
			}
			else {
				end = search;
			}
		}
		return start;
	}
}
