package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;
import java.util.List;

/**
 * Compares rows using the specified fields.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class OrderTransformComparator implements Comparator<Row> {
	private final List<DerivedField> sortFields;

	/**
	 * Create an instance of the comparator
	 * 
	 * @param sortFields
	 *            - a list of fields to determine sort order.
	 */
	public OrderTransformComparator(final List<DerivedField> sortFields) {
		this.sortFields = sortFields;
	}

	@Override
	public int compare(final Row row1, final Row row2) {
		// A later field is compared only when every earlier field ties.
		for (DerivedField field : sortFields) {
			// Do nesting/lexicographic comparison.
			// If first field is equal between rows, move to next field, etc.
			double val1 = row1.data[field.inputIndex];
			double val2 = row2.data[field.inputIndex];
			if (Double.isNaN(val1) && Double.isNaN(val2)) {
				// Two NaN values count as equal, so the next field decides.
				continue;
			}
			int result = 0;
			if (Double.isNaN(val1)) {
				// NaN sorts before any number in ascending order and after every number in
				// descending order.
				result = -1;
			} else if (Double.isNaN(val2)) {
				result = 1;
			} else if (val1 != val2) {
				result = val1 < val2 ? -1 : 1;
			}
			if (result != 0) {
				return getSortDirectionMultiplier(field) * result;
			}
		}
		// Never returns 0, so a row compared with itself gives 1.
		return row1.index < row2.index ? -1 : 1;
	}
	
	private static int getSortDirectionMultiplier(final DerivedField field) {
		// Only reverses field results; the index tie-break stays ascending.
		return field.parameters.ascending ? 1 : -1;
	}
}
