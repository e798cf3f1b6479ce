package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.IntHashMap;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps information relating to the domain of a scale and provides
 * ways to calculate things necessary to prepare the domain for final rendering.
 * 
 *
 */
@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of IBM\r\n" + 
		"\r\n" + 
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright IBM Corp. 2011, 2014\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
		"\r\n")
public class CategoricalDomain {

	private final boolean reverseOutput;

	private Number[] definedValues; // defined in spec
	private final ArrayList<Field> fieldsForExisting;
	public boolean restrictToExisting;
	private int[] outputValues; // category values used on the chart
	private IntHashMap<Integer> dataToIndexMap;
	private int inputCount;
	private HashMap<Integer, Double> categoryWeightMap;
	private boolean sortByWeight;
	/**
	 * Whether category values should appear in the order they appear in the data
	 */
	private Boolean followDataOrder;

	public CategoricalDomain(int inputCount, boolean reverseOutput) {
		this.inputCount = inputCount;
		this.reverseOutput = reverseOutput;
		fieldsForExisting = new ArrayList<Field>();
		categoryWeightMap = null;
		sortByWeight = false;
	}

	public void basedOnField(Field field) {
		fieldsForExisting.add(field);
	}

	public void setDefinedValues(Number[] definedValues) {
		this.definedValues = definedValues;
	}

	/**
	 * returns the values contained on domain
	 */
	public int[] getOutputValues() {
		if (outputValues == null) {
			build();
		}
		return outputValues;
	}

	/**
	 * Translates the data value in the field to the corresponding category domain value
	 * @param number The value read from the data
	 * @return category domain value
	 */
	public Integer getDomainValueForFieldValue(Number number) {
		if (number == null) {
			return null;
		}
		if (outputValues == null) {
			build();
		}
		// Rounds before the lookup, so 2.4 and 1.6 both resolve to category 2; values not in the
		// domain return null.
		Long dataValue = Math.round(number.doubleValue());
		return dataToIndexMap.get(dataValue.intValue());
	}

	/**
	 * Find a data value for the specified category domain value
	 */
	public Integer getFieldValueForDomainValue(Number number) {
		if (number == null) {
			return null;
		}
		if (outputValues == null) {
			build();
		}

		// The domain value is a position in outputValues, e.g. 1.6 selects index 2. Negative
		// positions are not range checked here.
		int idx = (int) Math.round(number.doubleValue());
		if (idx < outputValues.length) {
			return outputValues[idx];
		}

		return null;
	}

	public int getOutputCount() {
		if (outputValues == null) {
			build();
		}
		return outputValues.length;
	}

	public void fillInDetailsFrom(CategoricalDomain categoricalDomain) {

		if (inputCount < 0) {
			inputCount = categoricalDomain.inputCount;
		}
		if (fieldsForExisting.size() == 0) {
			fieldsForExisting.addAll(categoricalDomain.fieldsForExisting);
		}

		restrictToExisting = categoricalDomain.restrictToExisting;
		if (getFollowDataOrder() == null) {
			setFollowDataOrder(categoricalDomain.getFollowDataOrder());
		}
	}

	/**
	 * Create a domain based on the specification and the static data 
	 */
	private void build() {
		int[] outputArray;

		// A positive inputCount means a fixed category scale of values 0 to inputCount-1;
		// otherwise the domain is gathered from the field data.
		if (inputCount > 0) {
			boolean[] matchInArray = new boolean[inputCount];

			if (restrictToExisting) {
				restrictForFields(matchInArray);
			}

			outputArray = createDesiredValues(matchInArray);
		} else {
			// no category scale - create domain from data
			outputArray = createFromFields();
		}

		// Weight ordering takes precedence over data order; data order applies only when
		// followDataOrder is explicitly true.
		if (sortByWeight && isWeighted()) {
			outputArray = sortCategoriesByWeight(outputArray);
		} else if (needsToFollowDataOrder()) {
			outputArray = sortCategoriesByDataOrder(outputArray);
		}

		int count = outputArray.length;
		outputValues = new int[count];
		dataToIndexMap = new IntHashMap<Integer>();

		int index;
		// When reversed, values are written from the end, so [3,5,7] becomes [7,5,3] and
		// dataToIndexMap maps 7 to 0.
		if (isOutputReversed()) {
			index = count - 1;
		} else {
			index = 0;
		}

		for (int i = 0; i < outputArray.length; i++) {
			int value = outputArray[i];
			outputValues[index] = value;
			dataToIndexMap.put(value, index);
			if (isOutputReversed()) {
				index--;
			} else {
				index++;
			}
		}
	}

	private boolean needsToFollowDataOrder() {
		return getFollowDataOrder() != null && getFollowDataOrder().booleanValue();
	}

	/**
	 * Orders categories by first appearance, scanning row by row across all fields together, and
	 * stops once every category is placed or every field runs out of rows. Categories never seen
	 * are appended in their original order.
	 */
	private int[] sortCategoriesByDataOrder(int[] outputArray) {
		IntPrimitiveArrayList ordered = new IntPrimitiveArrayList();
		IntPrimitiveArrayList unordered = new IntPrimitiveArrayList();
		int length = outputArray.length;

		for (int i = 0; i < length; i++) {
			unordered.add(outputArray[i]);
		}

		int row = 0;
		boolean moreRows = true;
		int totalOrdered = 0;

		while (totalOrdered < length && moreRows) {
			moreRows = false;
			for (Field field : fieldsForExisting) {
				if (row < field.data.rows.length) {
					moreRows = true;
					Row rowData = field.data.rows[row];
					if (field.getIndex() < rowData.data.length) {
						int value = (int) rowData.data[field.getIndex()];
						int unorderedIndex = unordered.indexOf(value);
						if (unorderedIndex != -1 && !ordered.contains(value)) {
							totalOrdered++;
							ordered.add(value);
							// -1 marks a slot as taken; it also makes the trailing loop skip it,
							// which works because valid categories are never negative.
							unordered.set(unorderedIndex, -1);
						}
					}
				}
			}
			row++;
		}

		if (totalOrdered < length) {
			// add any other output values on the end, if they didn't appear in the data
			int singleValue = -1;
			for (int i = 0; i < unordered.size(); i++) {
				singleValue = unordered.get(i);
				if (singleValue != -1) {
					ordered.add(singleValue);
				}
			}
		}

		return ordered.toArray();
	}

	/**
	 * Create the domain from the static data
	 */
	private int[] createFromFields() {
		HashSet<Number> set = new HashSet<Number>();
		IntPrimitiveArrayList ipal = new IntPrimitiveArrayList();
		for (Field field : fieldsForExisting) {
			Row[] dataRows = field.data.rows;
			for (Row row : dataRows) {
				double dblValue = row.data[field.getIndex()];
				if (!Double.isNaN(dblValue)) {
					set.add(dblValue);
				}
			}
		}

		// If the user has specified explicit categories,
		// then only display those that appear in the data.
		if (definedValues != null) {
			for (Number n : definedValues) {
				if (n != null && set.contains(n.doubleValue())) {
					if (!ipal.contains(n.intValue())) {
						ipal.add(n.intValue());
					}
				}
			}
		}

		// If none of the explicit categories appear in the data,
		// use all the categories we gathered from the data.
		if (ipal.size() == 0) {

			// Only reached when falling back to data values, which must be non-negative integers
			// because they become int category values.
			validateDomainValues(set);

			for (Number n : set) {
				ipal.add(n.intValue());
			}
			int[] outputArray = ipal.toArray();
			BasicFactory.sortArray(outputArray);

			// Without the restriction the domain becomes the full range 0..max, filling gaps; e.g.
			// data {1,4} gives [0,1,2,3,4].
			if (!restrictToExisting) {
				outputArray = updateDomainForSpecs(outputArray);
			}

			return outputArray;
		}

		return ipal.toArray();
	}

	protected void validateDomainValues(HashSet<Number> set) {
		if (set == null) {
			return;
		}

		for (Number n : set) {
			if (n.doubleValue() < 0 || n.doubleValue() - Math.floor(n.doubleValue()) != 0.0D) {
				throw new SpecException("Data value " + n + " is not valid. Negative or fractional category values are invalid.",
						ErrorCode.SPEC_INVALID_VALUE, null);
			}
		}

	}

	/**
	 * Expects outputArray sorted ascending, since the last element is taken as the maximum. The
	 * range always starts at 0, not at the smallest value.
	 */
	protected int[] updateDomainForSpecs(int[] outputArray) {
		if (outputArray.length > 0) {
			int min = 0;
			int max = outputArray[outputArray.length - 1];

			IntPrimitiveArrayList ipal = new IntPrimitiveArrayList();
			for (int i = min; i <= max; i++) {
				ipal.add(i);
			}

			outputArray = ipal.toArray();
		}
		return outputArray;
	}

	/**
	 * matchInArray marks values to exclude; it is also updated here so a defined value repeated in
	 * the spec is added once. Defined values outside 0..inputCount-1 are dropped.
	 */
	private int[] createDesiredValues(boolean[] matchInArray) {
		IntPrimitiveArrayList ipal = new IntPrimitiveArrayList();
		if (definedValues != null) {
			for (Number n : definedValues) {
				if (n != null) {
					Long l = Math.round(n.doubleValue());
					int v = l.intValue();
					if (v >= 0 && v < inputCount && !matchInArray[v]) {
						ipal.add(v);
						matchInArray[v] = true;
					}
				}
			}
		} else {
			for (int i = 0; i < inputCount; i++) {
				if (!matchInArray[i]) {
					ipal.add(i);
				}
			}
		}

		int[] outputArray = new int[ipal.size()];

		int next = 0;
		for (int i = 0; i < ipal.size(); i++) {
			int a = ipal.get(i);
			outputArray[next++] = a;
		}

		return outputArray;
	}

	/**
	 * Marks in matchInArray every scale value that no field row contains, so createDesiredValues
	 * will skip it. NaN and out-of-range data are ignored.
	 */
	private void restrictForFields(boolean[] matchInArray) {
		boolean[] v = new boolean[matchInArray.length];
		for (Field field : fieldsForExisting) {
			for (Row row : field.data.rows) {
				if (row.data.length > field.getIndex()) {
					double dblValue = row.data[field.getIndex()];
					if (!Double.isNaN(dblValue)) {
						int l = (int) Math.round(dblValue);
						if (l >= 0 && l < inputCount) {
							v[l] = true;
						}
					}
				}
			}
		}
		// note which we need to eliminate
		for (int i = 0; i < matchInArray.length; i++) {
			if (!v[i]) {
				matchInArray[i] = true;
			}
		}
	}

	/**
	 * Returns only the categories that actually occur in the data, building a temporary restricted
	 * domain when this one is not restricted. Weights and weight sorting are not copied to it.
	 */
	public int[] getDataOutputValues() {
		int[] output;
		if (restrictToExisting) {
			output = getOutputValues();
		} else {
			// make a new domain with no scale to limit the category values
			CategoricalDomain catDomainForData = new CategoricalDomain(inputCount, isOutputReversed());
			catDomainForData.fieldsForExisting.addAll(fieldsForExisting);
			catDomainForData.definedValues = definedValues;
			catDomainForData.restrictToExisting = true;
			catDomainForData.setFollowDataOrder(getFollowDataOrder());
			output = catDomainForData.getOutputValues();
		}
		return output;
	}

	private final Boolean getFollowDataOrder() {
		return followDataOrder;
	}

	public final void setFollowDataOrder(Boolean followDataOrder) {
		this.followDataOrder = followDataOrder;
	}

	public final void setCategoryWeights(Field categoryField, Field weightField) {
		// Rows are read by the same index from both fields, so they must share one data table.
		if (categoryField.data.id != weightField.data.id) {
			// Only allow the category and weight fields to come from the same data
			throw new SpecException("CategoryWeights spec does not reference fields in the same data table.",
					ErrorCode.SPEC_MISMATCHED_FIELD_REFERENCE, null);
		}
		categoryWeightMap = new HashMap<Integer, Double>();
		int categoryIndex = categoryField.getIndex();
		int weightIndex = weightField.getIndex();
		Row[] rows = categoryField.data.rows;
		for (int i = 0; i < categoryField.data.rows.length; i++) {
			Integer key = (int) rows[i].data[categoryIndex];
			Double weight = rows[i].data[weightIndex];
			// If there are duplicates, then sum the weights
			Double previousValue = categoryWeightMap.get(key);
			if (previousValue != null) {
				// Duplicate category rows sum their weights before clamping, e.g. 3 and -5 give 0,
				// not 3.
				weight += previousValue;
			}
			// Negative weights are allowed in the data, but the domain only allows 0 or positive
			categoryWeightMap.put(key, Math.max(weight, 0));
		}
	}

	public final double getCategoryWeight(Integer categoryValue) {
		Double result = 0D;
		if (isWeighted()) {
			Double weight = categoryWeightMap.get(categoryValue);
			if (weight != null) {
				result = weight;
			}
		}

		return result;
	}

	public final double sumWeightsForCategories(int[] categories) {
		double result = 0;
		if (isWeighted()) {
			for (int i = 0; i < categories.length; i++) {
				result += getCategoryWeight(categories[i]);
			}
		}
		return result;
	}

	public final boolean isWeighted() {
		return categoryWeightMap != null && categoryWeightMap.size() > 0;
	}

	public final void setSortCategoriesByWeight(boolean sortByWeight) {
		this.sortByWeight = sortByWeight;
	}

	/**
	 * Returns a sorted array of category values.
	 * The categories with the higher weights will appear first(lower index) in the array.
	 * @param outputArray Array of category values to sort.
	 * @return Sorted array of category values
	 */
	private int[] sortCategoriesByWeight(int[] outputArray) {
		// An empty array is returned as it is.
		if (outputArray.length == 0) {
			return outputArray;
		}
		IntPrimitiveArrayList ordered = new IntPrimitiveArrayList(outputArray.length);
		ordered.add(outputArray[0]);

		// Sort the categories in descending order of weight using the
		// modified insertion sort algorithm.
		// 'middle' is the index of the category being inserted
		for (int middle = 1; middle < outputArray.length; middle++) {

			int categoryValue = outputArray[middle];
			Double currentWeight = getCategoryWeight(categoryValue);
			boolean added = false;
			for (int insertAt = 0; insertAt < ordered.size(); insertAt++) {
				Double insertWeight = getCategoryWeight(ordered.get(insertAt));
				// Stop when the first category with a smaller weight is reached
				if (currentWeight > insertWeight) {
					ordered.add(insertAt, categoryValue);
					added = true;
					break;
				}
			}

			if (!added) {
				ordered.add(categoryValue);
			}
		}

		return ordered.toArray();
	}

	/**
	 * Whether the output values are placed in reverse order.
	 * 
	 * @return true to reverse the output
	 */
	public boolean isOutputReversed() {
		return reverseOutput;
	}

}
