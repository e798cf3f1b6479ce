/*
 * Base for data transforms that turn the rows of a group into output rows. A subclass sets how
 * many output rows each group yields through getFixedOutputCount, which is zero here, and fills
 * those rows in setValues. Inputs and outputs are DerivedField lists matched by role strings, and
 * the weight input's column is resolved once, in the constructor. Helpers weight, filter and sort
 * rows by a column, find value ranges, and copy metadata from a matching input field onto each
 * output field.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.monitor.internal.LoggerImpl;

import java.util.ArrayList;

@OnDemandLoad("com/ibm/vis/layers/dataTransformsLayer")
@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Northwind\r\n" + 
		"\r\n" + 
		"Northwind Insights: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Northwind Ltd. 2011, 2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n" + 
		"\r\n")
public abstract class Transform {
	public static final String ROLE_X = "x";
	public static final String ROLE_Y = "y";
	public static final String ROLE_ACCURACY = "accuracy";
	public static final String ROLE_WEIGHT = "weight";

	protected final ArrayList<DerivedField> inputs;
	protected final ArrayList<DerivedField> outputs;
	private final LoggerImpl logger;
	/**
	 * Column of the weight input, or -1 when no input has the weight role.
	 */
	protected final int weightIndex;

	/**
	 * NaN until setMultiplier is called.
	 */
	private double multiplier = Double.NaN;

	/**
	 * A null field reads as NaN; get uses the input index and set uses the output index.
	 */
	protected static final double get(double[] values, DerivedField df) {
		return (df == null) ? Double.NaN : values[df.inputIndex];
	}

	protected static final void set(double[] values, DerivedField df, double value) {
		if (df != null) {
			values[df.outputIndex] = value;
		}
	}

	protected Transform(ArrayList<DerivedField> inputs,
			ArrayList<DerivedField> outputs, LoggerImpl logger) {
		this.inputs = inputs;
		this.outputs = outputs;
		this.logger = logger;
		this.weightIndex = getInputIndex(ROLE_WEIGHT);
	}

	/**
	 * Example: 4 groups with a fixed count of 1 give 4 output rows.
	 */
	public int getTotalOutputCount(Group[] groups, Row[] primaryRows) {
		return groups.length * getFixedOutputCount();
	}

	public int getOutputCount(IntPrimitiveArrayList indices) {
		return getFixedOutputCount();
	}

	protected int getFixedOutputCount() {
		return 0;
	}

	public abstract void setValues(Row[] in, Group group, Row[] out, int index, int newSize);

	public boolean hasPrimaryRows() {
		return false;
	}

	/**
	 * Returns the column of the first input with this role, or -1 for a null role or no match.
	 */
	protected int getInputIndex(String role) {
		if (role != null) {
			for (DerivedField input : inputs) {
				if (role.equals(input.role)) {
					return input.inputIndex;
				}
			}
		}
		return -1;
	}

	public int getOutputIndex(String role) {
		if (role != null) {
			for (DerivedField output : outputs) {
				if (role.equals(output.role)) {
					return output.outputIndex;
				}
			}
		}
		return -1;
    }

	public int getOutputFieldCount() {
		return outputs.size();
	}

	public int getMatchingInputField(DerivedField output) {
		return getInputIndex(output.role);
	}

	/**
	 * Example: a weight of 3 gives 3.0, while -2 or null gives 0.0.
	 */
	public double getWeight(Row row) {
		if (weightIndex < 0) {
			return 1.0;
		} else {
			final Number weight = row.data[weightIndex];
			return (weight != null && weight.doubleValue() > 0.0) ? weight.doubleValue()
					: 0.0;
		}
	}

	/**
	 * Keeps the rows with positive weight, a non-NaN value at index and, when weightRole is not
	 * negative, a non-NaN value in that column. The kept row numbers are returned sorted by value
	 * or in their original order. Example: xRows [4, 7, 9] with row 7 NaN keeps [4, 9]; values
	 * [5.0, 2.0] sort to positions [1, 0], giving [9, 4].
	 */
	protected int[] sortAndRemoveMissing(Row[] rows, int index,
			int weightRole, IntPrimitiveArrayList xRows, boolean sort) {
		final IntPrimitiveArrayList validRows = new IntPrimitiveArrayList();

		for (int i = 0; i < xRows.size(); i++) {
			final int row = xRows.get(i);
			if (!(getWeight(rows[row]) <= 0.0)
					&& !Double.isNaN(rows[row].data[index])
					&& (weightRole < 0 || !Double
							.isNaN(rows[row].data[weightRole]))) {
				validRows.add(row);
			}
		}

		final double[] x = new double[validRows.size()];
		int ix = 0;
		for (int i = 0; i < validRows.size(); i++) {
			final double xx = rows[validRows.get(i)].data[index];
			x[ix++] = xx;
		}

		final int[] newRows;
		if (sort) {
			newRows = BasicFactory.makeSortOrder(x);
		} else {
			newRows = new int[x.length];
			for (int i = 0; i < newRows.length; i++) {
				newRows[i] = i;
			}
		}

		for (int i = 0; i < newRows.length; i++) {
			// Turns positions in x back into row numbers in rows.
			newRows[i] = validRows.get(newRows[i]);
		}
		return newRows;
	}

	/**
	 * Overall details go to the type only when its window width is not positive, using all rows
	 * sorted by the column with missing values and zero weights removed.
	 */
	protected void setOverallData(Row[] rows, TransformType type, int index) {
		if (type.getWindowWidth() <= 0.0) {
			IntPrimitiveArrayList allRows = new IntPrimitiveArrayList();
			for (int i = 0; i < rows.length; i++) {
				allRows.add(i);
			}
			final int[] sortedRows = sortAndRemoveMissing(rows, index, -1,
					allRows, true);
			type.setOverallDataDetails(rows, index, sortedRows);
		}
	}

	/**
	 * Any NaN in the column makes Math.min or Math.max yield NaN, so that bound falls back to the
	 * given range; an empty row list returns the extreme MAX_VALUE bounds instead.
	 */
	protected Range getRange(Row[] rows, IntPrimitiveArrayList r, int index, Range range) {
		double minV = Double.MAX_VALUE;
		double maxV = -Double.MAX_VALUE;

		for (int i = 0; i < r.size(); i++) {
			final Row row = rows[r.get(i)];
			minV = Math.min(minV, row.data[index]);
			maxV = Math.max(maxV, row.data[index]);
		}

		if (Double.isNaN(minV)) {
			minV = range.getMin();
		}

		if (Double.isNaN(maxV)) {
			maxV = range.getMax();
		}

		return new Range(minV, maxV);
	}

	/**
	 * An output without its own input column borrows the input that has the same role.
	 */
	public void finishOutputField(DerivedField df, Field[] inFields,
			Field[] outFields) {
		int index = df.inputIndex;
		if (index < 0) {
			index = getMatchingInputField(df);
		}

		Field matchedOutField = null;
		if (index >= 0) {
			matchedOutField = inFields[index];
		}
		finishMatchedOutputField(df, matchedOutField, inFields, outFields);
	}

	/**
	 * Derived info and the source id come from the matched field when there is one. The output
	 * range replaces the field range only when it is set, but granularity is always overwritten.
	 */
	public void finishMatchedOutputField(DerivedField df,
			Field matchedOutField, Field[] inFields, Field[] outFields) {
		Field field = outFields[df.outputIndex];
		if (matchedOutField != null) {
			field.copyDerivedInfo(matchedOutField);
			field.setSourceField(matchedOutField.id);
		}

		field.setSourceOperation(df.getOperation());
		if (df.outputRange != null) {
			field.range = df.outputRange;
		}
		field.granularity = df.outputGranularity;
	}

	public LoggerImpl getLogger() {
		return logger;
	}

	public void setMultiplier(double multiplier) {
		this.multiplier = multiplier;
	}

	public double getMultiplier() {
		return multiplier;
	}

	public boolean isPdf() {
		return false;
	}
}
