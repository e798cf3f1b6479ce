/*
 * Template parameter holding one Double. setValue accepts any value BasicFactory.isNumber accepts
 * and widens it with doubleValue, so an Integer 3 is stored as 3.0; other input goes to
 * reportTypeMismatch. The typed setter reuses setValue.
 */
package com.ibm.vis.template;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;

import java.util.List;

/**
 * @see ParameterType#DOUBLE
 */
public final class DoubleParameter extends Parameter {

	/**
	 * Null until a number is accepted; hasValue tests exactly this.
	 */
	private Double value;

	public DoubleParameter(String id, String label, String description, boolean isRequired,
			List<ResolutionItem> resolutionItems, List<ResolutionCase> resolutionCases, Integer resolveOrder) {
		super(id, label, description, isRequired, resolutionItems, resolutionCases, resolveOrder);
	}

	/**
	 * @see com.ibm.vis.template.Parameter#hasValue()
	 */
	@Override
	public boolean hasValue() {

		return (this.value != null);
	}

	/**
	 * @see com.ibm.vis.template.Parameter#getValue()
	 */
	public final Object getValue() {

		return this.value;
	}

	/**
	 * @see com.ibm.vis.template.Parameter#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object value) {
		if (BasicFactory.isNumber(value)) {
			// A Long above 2^53 can lose precision in this conversion.
			this.value = ((Number) value).doubleValue();
		} else {
			// The stored value is left unchanged on this branch.
			reportTypeMismatch(value);
		}
	}
	
	public final Double getDoubleValue() {
		return this.value;
	}
	
	public final void setDoubleValue(Double value) {
		setValue(value);
	}

	public final ParameterType getType() {
		return ParameterType.DOUBLE;
	}
}
