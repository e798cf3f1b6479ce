/*
 * Describes one field in a transform: its role name, where it is read from in input rows and/or
 * written to in output rows, its input range and categories, and its own copies of its parameter
 * and field specs. The three factory methods are the only way to build one, and they decide which
 * index is set; an unused index is -1. Transforms may later fill in outputGranularity and
 * outputRange to adjust the output field.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.DerivedParameterSpec;
import com.ibm.vis.spec.internal.FieldSpec;

/**
 * Associates an input field to an output field and gives details
 * of the derivation operation.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class DerivedField {
	public final String role;
	public final int inputIndex;
	public final int outputIndex;
	public final String[] categories;
	public final Range inputRange;
	public final DerivedParameterSpec parameters;
	public final FieldSpec derivedField;

	// set by transforms that want to change the output field.
	public Double outputGranularity; // overrides derivedField.granularity
	public Range outputRange; // overrides derivedField.min/max

	/**
	 * Both specs are copied into new objects, so reassigning fields on the caller's spec objects
	 * later does not reach this field. A null spec becomes an empty default one, so parameters and
	 * derivedField are never null here.
	 */
	private DerivedField(String role, int inputIndex, int outputIndex, Range inputRange,
			String[] categories, DerivedParameterSpec parameters,  FieldSpec derivedField) {
		this.role = role;
		this.inputIndex = inputIndex; // inputIndex < 0 indicates this is an output field only
		this.outputIndex = outputIndex; // outputIndex < 0 indicates this is an input field only
		this.categories = categories;
		this.inputRange = inputRange;
		this.parameters = copyParameters(parameters);
		this.derivedField = copyFieldSpec(derivedField);
	}

	public static DerivedField createInputField(String role, int inputIndex, Range inputRange,
			String[] categories, DerivedParameterSpec parameters,  FieldSpec derivedField) {
		return new DerivedField(role, inputIndex, -1, inputRange, categories, parameters, derivedField);
	}
	public static DerivedField createOutputField(String role, int outputIndex,
			DerivedParameterSpec parameters,  FieldSpec derivedField) {
		// An output-only field has no input values, so its input range and categories are null as
		// well as its input index.
		return new DerivedField(role, -1, outputIndex, null, null, parameters, derivedField);
	}
	public static DerivedField createThroughputField(String role, int inputIndex, int outputIndex, Range inputRange,
			String[] categories, DerivedParameterSpec parameters,  FieldSpec derivedField) {
		return new DerivedField(role, inputIndex, outputIndex, inputRange, categories, parameters, derivedField);
	}

	/**
	 * Uses the summary function when one is set, else the role: role "y" with summaryFunction
	 * "sum" gives "sum", and with no summary function gives "y".
	 */
	public final String getOperation() {
		return (parameters == null || parameters.summaryFunction == null) ? role : parameters.summaryFunction;
	}

	/**
	 * Assigns the listed fields one by one, so object-valued fields such as categories are shared
	 * with the source, not duplicated.
	 */
	private static FieldSpec copyFieldSpec(FieldSpec source) {
		FieldSpec result = new FieldSpec();
		if (source == null) {
			return result;
		}
		result.id = source.id;
		result.categories = source.categories;
		result.format = source.format;
		result.granularity = source.granularity;
		result.key = source.key;
		result.label = source.label;
		result.max = source.max;
		result.min = source.min;
		result.unit = source.unit;
		result.order = source.order;
		return result;
	}

	/**
	 * Same field-by-field copy for the derivation parameters, giving an empty spec when source is
	 * null.
	 */
	private static DerivedParameterSpec copyParameters(DerivedParameterSpec source) {
		DerivedParameterSpec result = new DerivedParameterSpec();
		if (source == null) {
			return result;
		}
		result.binStart = source.binStart;
		result.summaryFunction = source.summaryFunction;
		result.window = source.window;
		result.addTotalCategory = source.addTotalCategory;
		result.sortCategories = source.sortCategories;
		result.replicate = source.replicate;
		result.ascending = source.ascending;
		return result;
	}
}
