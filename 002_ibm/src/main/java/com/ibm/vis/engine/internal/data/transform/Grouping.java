/*
 * Splits input rows into groups whose values match, after optional binning, in every defined
 * field, and writes each group's shared values into output rows. makeGroupings builds a string key
 * per row, collects the row indices under each key and returns the groups in sorted key order.
 * setRowValues then copies one group's key values into its output rows. Both read the current
 * input array, which setInput can replace.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class provides common API needed making transform groupings.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/dataTransformsLayer")
public class Grouping {
	private static final String KEY_SEPARATOR = "|"; //$NON-NLS-1$

	private final ArrayList<DerivedField> definitions;
	private final int outputFieldCount;
	private Row[] input;

	/**
	 * Only definitions with an output index count toward the output field count, but every
	 * definition takes part in the key.
	 */
	public Grouping(ArrayList<DerivedField> definitions, Row[] input) {
		this.definitions = definitions;
		int count = 0;
		for (DerivedField definition : definitions) {
			if (definition.outputIndex >= 0) {
				count++;
			}
		}
		this.outputFieldCount = count;
		this.input = input;
	}

	public Group[] makeGroupings() {
		HashMap<String, IntPrimitiveArrayList> keyMap = new HashMap<String, IntPrimitiveArrayList>();
		for (int i = 0; i < input.length; i++) {
			String key = makeGroupKey(input[i].data, definitions);
			// A row with a missing value in any field gets no key and joins no group.
			if (key == null) {
				continue;
			}
			IntPrimitiveArrayList group = keyMap.get(key);
			if (group == null) {
				group = new IntPrimitiveArrayList();
				keyMap.put(key, group);
			}
			group.add(i);
		}
		final String[] groupKeys = new String[keyMap.size()];
		int keyIndex = 0;
		for (String key : keyMap.keySet()) {
			groupKeys[keyIndex++] = key;
		}
		// Keys are sorted so that group order follows the keys, not the hash map's iteration
		// order.
		BasicFactory.sortArray(groupKeys);
		Group[] groups = new Group[keyMap.size()];
		keyIndex = 0;
		for (String key : groupKeys) {
			Group group = new Group();
			group.setKey(key);
			group.setRows(keyMap.get(key));
			groups[keyIndex++] = group;
		}
		return groups;
	}

	/**
	 * Each definition needs a non-negative inputIndex. Whole numbers are written without a decimal
	 * part, so values 3.0 and 2.5 give the key "3|2.5|".
	 */
	private String makeGroupKey(double[] row, ArrayList<DerivedField> fields) {
		String groupKey = ""; //$NON-NLS-1$
		for (DerivedField definition : fields) {
			double x = row[definition.inputIndex];
			x = binIfNeeded(x, definition);
			if (Double.isNaN(x)) {
				return null; // do not group missing values 
			}
			if (x == (int) x) {
				groupKey += (int) x + KEY_SEPARATOR;
			} else {
				groupKey += x + KEY_SEPARATOR;
			}
		}
		return groupKey;
	}

	/**
	 * Moves x to the centre of its bin when binStart and granularity are both set, else returns it
	 * unchanged. With binStart 0 and granularity 10, x=23 gives floor(2.3)+0.5=2.5, times 10 is
	 * 25; x=-3 gives floor(-0.3)+0.5=-0.5, so -5.
	 */
	public static double binIfNeeded(double x, DerivedField definition) {
		if (Double.isNaN(x)) {
			return Double.NaN;
		}
		double offset = Double.NaN;
		if (definition.parameters.binStart != null) {
			offset = definition.parameters.binStart.doubleValue();
		}
		double granularity = Double.NaN;
		if (definition.derivedField.granularity != null) {
			granularity = definition.derivedField.granularity.doubleValue();
		}
		if (!Double.isNaN(offset) && !Double.isNaN(granularity)) {
			x = Math.floor((x - offset) / granularity) + 0.5;
			x = x * granularity + offset;
		}
		return x;
	}

	public void setRowValues(IntPrimitiveArrayList group, Row[] outputRows, int startOutput, int numOutputRows) {
		// All rows of a group share one key, so the first row stands for the group; the group must
		// not be empty.
		int representativeRowIndex = group.get(0);
		for (DerivedField definition : definitions) {
			if (definition.outputIndex >= 0) {
				Number definitionValue = binIfNeeded(input[representativeRowIndex].data[definition.inputIndex], definition);
				// Every output row in the range gets the same value and the same original-row
				// list.
				for (int j = startOutput; j < startOutput + numOutputRows; j++) {
					outputRows[j].data[definition.outputIndex] = definitionValue.doubleValue();
					outputRows[j].setOriginalRows(group);
				}
			}
		}
	}

	public int getOutputFieldCount() {
		return outputFieldCount;
	}

	public final Row[] getInput() {
		return input;
	}

	public final void setInput(Row[] input) {
		this.input = input;
	}
}
