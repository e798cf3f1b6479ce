package com.ibm.vis.engine.internal.data.transform;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.IntegerUtil;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.monitor.internal.LoggerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link Transform} implementation for generating rows ordered according to
 * the specified parameter roles with an optional sort direction.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/dataTransformsLayer")
public class Order extends Transform {
	private static final String SORT_ROLE = "sort";

	/**
	 * Constructor.
	 * 
	 * @param inputs
	 * @param outputs
	 */
	public Order(final ArrayList<DerivedField> inputs, final ArrayList<DerivedField> outputs, final LoggerImpl logger) {
		super(inputs, outputs, logger);
	}
	
	/**
	 * @see com.ibm.vis.engine.internal.data.transform.Transform#hasPrimaryRows()
	 */
	@Override
	public boolean hasPrimaryRows() {
		return true;
	}

	/**
	 * @see com.ibm.vis.engine.internal.data.transform.Transform#getTotalOutputCount(com.ibm.vis.engine.internal.data.transform.Group[],
	 *      com.ibm.vis.engine.internal.data.Row[])
	 */
	@Override
	public int getTotalOutputCount(Group[] groups, Row[] table) {
		int total = 0;
		// One output row is written for each input row of every group.
		for (int i = 0; i < groups.length; i++) {
			total += getOutputCount(groups[i].getRows());
		}
		return total;
	}
	
	@Override
	public int getOutputCount(IntPrimitiveArrayList rows) {
		return rows.size();
	}
	
	/**
	 * @see com.ibm.vis.engine.internal.data.transform.Transform#setValues(com.ibm.vis.engine.internal.data.Row[],
	 *      com.ibm.vis.engine.internal.data.transform.Group,
	 *      com.ibm.vis.engine.internal.data.Row[], int, int)
	 */
	@Override
	public void setValues(final Row[] table, final Group group, final Row[] results, final int startResult, final int startTable) {
		final List<DerivedField> sortFields = getSortFields(outputs);
		final IntPrimitiveArrayList rows = group.getRows();
		// Rows are copied into an array so the table itself is never reordered.
		final Row[] selectedRows = new Row[rows.size()];
		
		for (int i = 0; i < rows.size(); i++) {
			selectedRows[i] = table[rows.get(i)];
		}
		
		// The comparator ends on the row index, so equal keys keep a stable, repeatable order.
		Arrays.sort(selectedRows, new OrderTransformComparator(sortFields));
		for (int i = 0; i < selectedRows.length; i++) {
			final Row result = results[startResult + i];
			final double[] resultData = results[startResult + i].data;
			for (DerivedField output : outputs) {
				
				set(resultData, output, get(selectedRows[i].data, output));
			}
			int row = selectedRows[i].index;
			// Each output row points back to its source row as both its original and primary row.
			result.setSingleOriginalRow(row);
			result.setPrimaryRow(row);
		}
	}

	/**
	 * Returns the list of {@link DerivedField}s to sort by, ordered by the
	 * numeric suffix of their sort role (no suffix counts as 0).
	 * 
	 * @param list
	 *            array list of {@link DerivedField}s
	 * @return list of {@link DerivedField}s for sorting */
	private static final List<DerivedField> getSortFields(final ArrayList<DerivedField> list) {
		final int size = list.size();

		// gather sort field indices and order indicators from role names
		Map<Integer, Integer> sortFieldIndices = new HashMap<Integer, Integer>();
		// Fields with no input index are skipped, and so are suffixes that do not parse.
		for (int i = size - 1; i >= 0; i--) {
			final DerivedField d = list.get(i);
			if (d.role != null && d.inputIndex != -1) {
				if (d.role.startsWith(SORT_ROLE)) {
					final String index = d.role.substring(SORT_ROLE.length());
					int order = -1;
					// A bare "sort" role has priority 0.
					if (index.isEmpty()) {
						order = 0;
					}
					else {
						Number value = IntegerUtil.parseInt(index, 10);
						if (value != null) {
							order = value.intValue();
						}
					}
					if (order != -1) {
						// Keys are field positions, so two fields sharing a priority are both
						// kept; SortFieldComparator sets their relative order.
						sortFieldIndices.put(i, order);
					}
				}
			}
		}

		// associate field with order indicators and sort according to order
		Number[][] orderedFieldIndices = new Number[sortFieldIndices.size()][2];
		int i = 0;
		for (Integer key : sortFieldIndices.keySet()) {
			Integer value = sortFieldIndices.get(key);
			orderedFieldIndices[i][0] = key;
			orderedFieldIndices[i++][1] = value;
		}
		Arrays.sort(orderedFieldIndices, new SortFieldComparator());

		// derive sort fields list from ordered field
		ArrayList<DerivedField> orderedFields = new ArrayList<DerivedField>(sortFieldIndices.size());
		for (i =0; i < orderedFieldIndices.length; i++) {
			// Index 0 holds the field position and index 1 holds the priority.
			DerivedField field = list.get(orderedFieldIndices[i][0].intValue());
			if (field != null) {
				orderedFields.add(field);
			}
		}

		return orderedFields;
	}

}
