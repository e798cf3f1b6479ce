package com.ibm.vis.engine.internal.data.transform;

/**
 * A data value with its weight and the cumulative weight of all values up to and including it.
 */
class WeightedValue {
	private final double value;
	private final double weight;
	private double cumulative_weight;

	/**
	 * For example, values 3, 5 and 7 with weights 2, 1 and 4 get cumulative weights 2, 3 and 7.
	 */
	WeightedValue(double value, double weight, double cumulativeWeight) {
		this.value = value;
		this.weight = weight;
		this.cumulative_weight = cumulativeWeight;
	}

	double getValue() {
		return value;
	}

	double getWeight() {
		return weight;
	}

	double getCumulative_weight() {
		return cumulative_weight;
	}

	void setCumulative_weight(double cumulativeWeight) {
		this.cumulative_weight = cumulativeWeight;
	}
}
