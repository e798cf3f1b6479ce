/*
 * Computes a fitted normal curve for each group. The weighted mean and standard deviation of the
 * group's x values are handed to a NormalDistributionType, which then gives densities at 81 evenly
 * spaced x positions. The constructor fixes the x input and its range. setValues runs once per
 * group and reuses the same type object, so it gives the type that group's data before asking it
 * for densities. Besides filling output rows, setValues sets the range and granularity of the x
 * output field.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.monitor.internal.LoggerImpl;

import java.util.ArrayList;

/**
 * This class supports Distribution transforms.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/dataTransformsLayer")
public class Distribution extends Transform {
	private final int xInputIndex;
	private Range xRange;
	private final NormalDistributionType type;

	/**
	 * Only "distribution.normal" is accepted; any other typeId, null included, makes equals false
	 * and throws.
	 */
	public Distribution(ArrayList<DerivedField> inputs, ArrayList<DerivedField> outputs, LoggerImpl logger, String typeId) {
		super(inputs, outputs, logger);
		xInputIndex = getInputIndex("x");
		for (DerivedField input : inputs) {
			if (input.inputIndex == xInputIndex) {
				xRange = input.inputRange;
			}
		}
		if ("distribution.normal".equals(typeId)) {
			type = new NormalDistributionType();
		} else {
			throw new IllegalArgumentException("Unknown distribution: " + typeId);
		}
	}

	@Override
	protected int getFixedOutputCount() {
		// Each group yields exactly this many sample rows, so neighbouring samples are 1/80 of the
		// sampled span apart.
		return 81;
	}

	/**
	 * @see com.ibm.vis.engine.internal.data.transform.Transform#isPdf()
	 */
	@Override
	public boolean isPdf() {
		return true;
	}

	/**
	 * @see com.ibm.vis.engine.internal.data.transform.Transform#setValues(com.ibm.vis.engine.internal.data.Row[], com.ibm.vis.engine.internal.data.transform.Group, com.ibm.vis.engine.internal.data.Row[], int, int)
	 */
	@Override
	public void setValues(Row[] inputRows, Group group, Row[] outputRows, int startOutput, int numOutputRows) {
		// Without an x input there is nothing to fit, so the output rows are left as they are.
		if (xInputIndex < 0) {
			if (getLogger() != null && getLogger().hasListeners()) {
				getLogger().error(LogComponent.JavaEngine, "Unable to calculate distribution. No 'x' input was specified."); //$NON-NLS-1$
			}
			return; // error
		}
		int[] index = sortAndRemoveMissing(inputRows, xInputIndex, -1, group.getRows(), true);
		// A fit needs at least two usable x values; fewer leaves the rows unfilled.
		if (index.length < 2) {
			if (getLogger() != null && getLogger().hasListeners()) {
				getLogger().info(LogComponent.JavaEngine, "Unable to calculate distribution. At least 2 inputs are needed, we have " + index.length); //$NON-NLS-1$
			}
			return;
		}
		// The type receives the overall data and then this group's moments before its window width
		// and densities are asked for below.
		setOverallData(inputRows, type, xInputIndex);
		double[] moments = calculateMoments(inputRows, xInputIndex, index);
		type.setGroupMoments(moments[0], moments[1], moments[2]);
		// The x output field's range is the input x range widened by the type's window width, and
		// its granularity is that span divided by 81.
		Range xRangePlus3 = xRange.expand(type.getWindowWidth());
		for (DerivedField output : outputs) {
			if ("x".equals(output.role)) { //$NON-NLS-1$
				output.outputGranularity = xRangePlus3.getRange() / getFixedOutputCount();
				output.outputRange = xRangePlus3;
			}
		}
		Range xRangePlus3PlusStdDev = getRange(inputRows, group.getRows(), xInputIndex, xRange).expand(moments[2] * 3);
		for (DerivedField output : outputs) {
			int outputSize = getFixedOutputCount();
			for (int i = 0; i < outputSize; i++) {
				// Samples span the group's x range widened by three standard deviations; the
				// fraction i/80 is 0 at i=0, 0.5 at i=40 and 1 at i=80.
				double x = xRangePlus3PlusStdDev.fromZeroOne(i / (double) (outputSize - 1));
				if ("x".equals(output.role)) { //$NON-NLS-1$
					outputRows[i + startOutput].data[output.outputIndex] = x;
				} else if ("y".equals(output.role)) { //$NON-NLS-1$
					double y = type.getDensity(x, getMultiplier());
					outputRows[i + startOutput].data[output.outputIndex] = y;
				}
			}
		}
	}

	/**
	 * Returns {total weight, weighted mean, weighted standard deviation}, dividing by the total
	 * weight, not that total minus one. For x values 1 and 3 with weight 1 each: total 2, mean 2,
	 * squared deviations 1+1=2, standard deviation sqrt(2/2)=1. A zero total weight gives NaN for
	 * mean and deviation.
	 */
	private double[] calculateMoments(Row[] inputRows, int xInputIndex, int[] index) {
		if (index.length == 0) {
			return new double[] {0, 0, 0};
		}
		// X bar calculation
		double totalWeights = 0;
		double sumOfWeightedX = 0;
		for (int i : index) {
			double weight = getWeight(inputRows[i]);
			totalWeights += weight;
			sumOfWeightedX += weight * Double.valueOf(inputRows[i].data[xInputIndex]);
		}
		double xBar = sumOfWeightedX / totalWeights;
		
		// StdDev calculation
		double sumSquareDifference = 0;
		for (int i : index) {
			double weight = getWeight(inputRows[i]);
			double x = Double.valueOf(inputRows[i].data[xInputIndex]);
			sumSquareDifference += weight * (x - xBar) * (x - xBar);
		}
		double stdDev = Math.sqrt(sumSquareDifference / totalWeights);
		if (getLogger() != null && getLogger().hasListeners()) {
			getLogger().log(LogLevel.Info, LogComponent.JavaEngine, "Distribution calculation", "X Bar", xBar); //$NON-NLS-1$ //$NON-NLS-2$
			getLogger().log(LogLevel.Info, LogComponent.JavaEngine, "Distribution calculation", "Standard Deviation", stdDev); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new double[] {totalWeights, xBar, stdDev};
	}

}
