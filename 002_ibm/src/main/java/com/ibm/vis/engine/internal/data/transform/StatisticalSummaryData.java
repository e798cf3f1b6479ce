package com.ibm.vis.engine.internal.data.transform;

import java.util.List;

/**
 * The weighted values of one group and field, sorted by value, and their total weight;
 * precomputed once and shared by the statistical operations.
 */
public class StatisticalSummaryData {
	private final List<WeightedValue> weightedValues;
	private double totalWeight;

	/**
	 * The list is kept as given and is not copied. It must already be sorted by value, with its
	 * cumulative weights filled in.
	 */
	StatisticalSummaryData(List<WeightedValue> weightedValues, double totalWeight) {
		this.weightedValues = weightedValues;
		this.totalWeight = totalWeight;
	}

	List<WeightedValue> getWeightedValues() {
		return weightedValues;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	/**
	 * Set separately from the list; nothing here keeps it equal to the sum of the list's weights.
	 */
	void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}
}
