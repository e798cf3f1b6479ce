/*
 * A row of double values with an index, plus links back to the source rows it was built from and
 * an optional primary row. Source rows are held either as one int or as a list reference whose
 * length is recorded when it is set. Factory methods build rows, shareOriginalRows copies another
 * row's links, and addOriginalRows appends them to a caller's list.
 */
package com.ibm.vis.engine.internal.data;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

@Copyright(
		"\r\n" +
				"\r\n" +
				"Licensed Materials - Property of Example Corp\r\n" +
				"\r\n" +
				"Example Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
				"\r\n" +
				"(C) Copyright Example Corp. 2011,2015\r\n" +
				"\r\n" +
				"US Government Users Restricted Rights - Use, duplication or\r\n" +
				"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" +
				"\r\n" +
				"")
public class Row {
	public final int index;
	public final double[] data;

	// a single original row is kept without a list; otherwise the list and its
	// length are used
	private int singleOriginalRow;
	private IntPrimitiveArrayList originalRows;
	private int originalRowLength;
	// index of the primary row, -1 if none
	private int primaryRow;

	private Row(double[] data, int index) {
		this.data = data;
		this.index = index;
		// original row
		singleOriginalRow = -1;
		originalRows = null;
		originalRowLength = -1;
		this.primaryRow = -1;
	}

	public static Row createRow(double[] data, int index) {
		assert (data != null);

		return new Row(data, index);
	}

	public static Row createEmptyRow(int length, int index) {
		assert (length >= 0);

		// Every cell starts as NaN, so length 3 gives {NaN, NaN, NaN} and length 0 gives an empty
		// array.
		double data[] = new double[length];
		for (int i = 0; i < data.length; i++) {
			data[i] = Double.NaN;
		}
		return createRow(data, index);
	}

	public void shareOriginalRows(Row row) {
		// first reset fields
		this.singleOriginalRow = -1;
		this.originalRows = null;
		this.originalRowLength = -1;

		// then share the instances
		if (row.singleOriginalRow != -1) {
			this.singleOriginalRow = row.singleOriginalRow;
		} else if (row.originalRows != null) {
			this.originalRows = row.originalRows;
			this.originalRowLength = row.originalRowLength;
		}

		// share primary row
		this.primaryRow = row.primaryRow;
	}

	final public void setSingleOriginalRow(int originalRow) {
		// A negative input becomes the -1 marker, so -5 stores -1.
		this.singleOriginalRow = originalRow >= 0 ? originalRow : -1;
		this.originalRows = null;
	}

	final public void setOriginalRows(IntPrimitiveArrayList originalRows) {
		singleOriginalRow = -1;
		// A null or empty list counts as no original rows.
		if (null != originalRows && 0 != originalRows.size()) {
			this.originalRows = originalRows;
			this.originalRowLength = originalRows.size();
		} else {
			this.originalRows = null;
			this.originalRowLength = -1;
		}
	}

	final public void addOriginalRows(IntPrimitiveArrayList rows, boolean avoidDups) {
		if (singleOriginalRow >= 0) {
			// With avoidDups, values already in rows are skipped.
			if (!avoidDups || !rows.contains(singleOriginalRow)) {
				rows.add(singleOriginalRow);
			}
		} else if (originalRows != null) {
			// Loops to the length recorded when the list was set, not its current size.
			for (int i = 0; i < originalRowLength; i++) {
				int originalRow = originalRows.get(i);
				if (!avoidDups || !rows.contains(originalRow)) {
					rows.add(originalRow);
				}
			}
		}
	}

	final public void setPrimaryRow(int row) {
		// A negative input becomes the -1 marker for no primary row.
		primaryRow = (row >= 0) ? row : -1;
	}

	final public int getPrimaryRow() {
		return primaryRow;
	}
}
