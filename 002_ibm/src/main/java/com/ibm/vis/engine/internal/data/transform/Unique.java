/*
 * Summarizes a group by the distinct category codes in its input column, formatted as text and
 * joined into one label, and returns an index for that label rather than a numeric statistic. The
 * label-to-index map lives in the Summary's property store under one key per input column, so
 * groups with the same label share an index. finishOutputField later turns that map into the
 * output field's category list, ordered by index.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

import java.util.HashMap;
import java.util.Map;

public class Unique extends AbstractSummaryOperation {
	private static final String NEWLINE = "\n";
	private static final String COMMA = ", ";
	private static final String STRINGS_KEY = "STRINGS";
	/**
	 * Name under which Summary registers this operation.
	 */
	public static final String TYPE = "uniques";

	@Override
	protected String getOperationFamily() {
		return STRINGS_KEY;
	}

	@Override
	protected Object precomputeData(final Summary transform, final DerivedField field, final Group group, final Row[] rows)
	{
		return null;
	}

	@Override
	protected Number doCompute(final Summary transform, final DerivedField field, final Group group, final Row[] rows, final Object counter) {
		return makeIndexedString(transform, field, group.getRows(), rows);
	}

	/**
	 * For input column 3 the key is "3:STRINGS", so each input column keeps its own label map.
	 */
	private static String getPreCalculationKey(DerivedField field) {
		return field.inputIndex + ":" + STRINGS_KEY;
	}

	/**
	 * Indexes run densely from 0, so every slot of categories is filled; this must run after all
	 * groups are computed.
	 */
	@Override
	public void finishOutputField(Summary transform, DerivedField field, Field[] inFields, Field[] outFields) {
		Field outField = outFields[field.outputIndex];
		Map<String, Integer> indexMap = (Map<String, Integer>) transform.getProperty(getPreCalculationKey(field));
		if (indexMap != null) {
			outField.categories = new String[indexMap.size()];
			for (String key : indexMap.keySet()) {
				int index = indexMap.get(key);
				outField.categories[index] = key;
			}
		}
	}

	private static Number makeIndexedString(Summary transform,
			DerivedField field, IntPrimitiveArrayList r, Row[] rows) {
		final Field inField = transform.getBase().fields[field.inputIndex];

		Map<String, Integer> indexMap = (Map<String, Integer>) transform
				.getProperty(getPreCalculationKey(field));
		if (indexMap == null) {
			indexMap = new HashMap<String, Integer>();
			transform.addProperty(getPreCalculationKey(field), indexMap);
		}

		// filter out unique values only
		Map<Number, Number> map = new HashMap<Number, Number>();
		// Null values are skipped, and the map serves as a set of distinct values.
		for (int i = 0; i < r.size(); i++) {
			final Double catDbl = rows[r.get(i)].data[inField.getIndex()];
			if (catDbl != null) {
				map.put(catDbl, catDbl);
			}
		}
		// convert map to array
		final Integer[] catInts = new Integer[map.size()];
		int ii = 0;
		for (Number catDbl : map.keySet()) {
			catInts[ii++] = (int) Math.round(catDbl.doubleValue());
		}

		BasicFactory.sortArray(catInts);
		String groupName = null;
		// Count starts after the first name, so the first join is a newline. Codes a to f give
		// "a\nb, c, d, e\nf". A null first name is skipped, and the next name starts the label.
		int count = 0;
		for (Integer catInt : catInts) {
			String name = inField.getFormattedStringValue(catInt.intValue(), catInt, null);
			if (groupName == null) {
				 groupName = name;
			} else if (name != null) {
				groupName = groupName + ((count++ % 4 == 0) ? NEWLINE : COMMA) + name;
			}
		}

		// No usable name gives null, which Summary writes as NaN.
		if (groupName == null) {
			return null;
		} else {
			Integer outValue = indexMap.get(groupName);
			if (outValue == null) {
				// New labels take the next index in order of first appearance: 0, 1, 2 and so on.
				outValue = indexMap.size();
				indexMap.put(groupName, outValue);
			}
			return outValue;
		}
	}
}
