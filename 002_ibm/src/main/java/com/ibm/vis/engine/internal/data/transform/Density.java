/*
 * Computes a one-dimensional kernel density curve for the "x" input of a group and writes it as a
 * fixed number of evenly spaced points. The constructor fixes the x range and widens it when it is
 * nearly empty. setValues drops missing values and computes the weighted total, mean and variance.
 * It hands these and the data to the kernel smoother, then fills each output row with a grid x and
 * the density there. Groups with almost no total weight write nothing.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.monitor.internal.LoggerImpl;

import java.util.ArrayList;

/**
 * Kernel density estimate
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/dataTransformsLayer")
public class Density extends Transform {
	private final int xI;
	/**
	 * Holds group state between setGroupMoments/setGroupData and getDensity, so those two calls
	 * must come first.
	 */
	private final SmoothType type = new KernelSmoothType();
	private Range range;

	public Density(
			ArrayList<DerivedField> inputs,
			ArrayList<DerivedField> outputs,
			LoggerImpl logger) {
		super(inputs, outputs, logger);
		xI = this.getInputIndex("x");
		for (DerivedField field: inputs) {
			if (field.inputIndex == xI) {
				range = field.inputRange;
				// A near-zero range is first widened by a quarter of its minimum; when the minimum
				// is 0 that adds nothing, so the second check widens it by 1.
				if (range.getRange() < 1e-15) {
					range = range.expand(range.getMin()/4);
				}
				if (range.getRange() < 1e-15) {
					range = range.expand(1);
				}
			}
		}
	}

	@Override
	protected int getFixedOutputCount() {
		// 41 points; dividing by 40 in setValues spaces them in fortieths of the range, both ends
		// included.
		return (41);
	}

	@Override
	public boolean isPdf() {
		return true;
	}
	
	/**
	 * Calculate the PDF given a group of data.
	 * 
	 * @param source
	 *            complete source DataRowCollection from which every group's
	 *            data arises
	 * @param topGroup
	 *            The group to stratify. Transformed
	 * @param newRows
	 *            The collection of rows to append the results to.
	 */
	@Override
	public void setValues (Row[] source, Group topGroup, Row[] newRows, int initialRowsToSkip,	int outputCount)
	{
		// currently, this is a single-dimension density function.
		setOverallData(source, type, xI);

		IntPrimitiveArrayList groupRows = topGroup.getRows();
		
		// Indices of the group's rows that have a value at the x column; only these feed the
		// moments and the smoother.
		int[] count = sortAndRemoveMissing(source, xI, -1, groupRows, true);

		double[] moments = calculateMoments(source, xI, count);
		// Below this total weight the rows are left untouched, which also avoids dividing by zero
		// for the mean.
		if (moments[0] < 1E-12) return;
		
		type.setGroupMoments(moments[0], moments[1], 0, moments[2], 0, 0);

		type.setGroupData(source, xI, -1, weightIndex, count);

		// Granularity uses the stored range widened by the kernel window and divided by 41, while
		// outputRange stays the unwidened range.
		Range expandedRange = range.expand(type.getWindowWidth());
		for (DerivedField field : outputs) {
			if ("x".equals(field.role)) {
				field.outputGranularity = expandedRange.getRange() / getFixedOutputCount();
				field.outputRange = range;
			}
		}

		// The grid itself spans the group's range from getRange, widened by the window width.
		expandedRange = getRange(source, groupRows, xI, range).expand(type.getWindowWidth());
		for (DerivedField field : outputs) {
			int outputCount1 = getFixedOutputCount();
			for (int i = 0; i < outputCount1; i++) {
				// Example: i = 0 gives the range start, i = 20 the midpoint and i = 40 the end.
				double v = expandedRange.fromZeroOne(i / (double) (outputCount1 - 1));
				if ("x".equals(field.role)) {
					newRows[initialRowsToSkip + i].data[field.outputIndex] = v;
				}
				else if ("y".equals(field.role))
					newRows[initialRowsToSkip + i].data[field.outputIndex] = type.getDensity (v, this.getMultiplier());
			}
		}
	}

	/**
	 * Returns {total weight, weighted mean, weighted variance}; the third value is the weighted
	 * mean squared deviation, not its root. Example: values 1 and 3, each with weight 1, give {2,
	 * 2, 1}.
	 */
	private double[] calculateMoments(Row[] source, int i, int[] count) {
		double total = 0;
		double mean = 0;
		double sd = 0;
		for (int j: count) {
			double thisW = getWeight(source[j]);
			total += thisW;
			mean += thisW*Double.valueOf(source[j].data[i]);
		}
		mean /= total;
		for (int j: count) {
			double thisW = getWeight(source[j]);
			double value = Double.valueOf(source[j].data[i]);
			sd += thisW*(value-mean)*(value-mean);
		}
		sd /= total;
		return new double[]{total, mean, sd};
	}


}
