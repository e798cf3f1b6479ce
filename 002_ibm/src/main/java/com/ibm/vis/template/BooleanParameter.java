/*
 * Template parameter holding a single Boolean. setValue stores the value only when
 * BasicFactory.isBoolean accepts it and otherwise calls reportTypeMismatch; the typed setter
 * routes through setValue, so both paths share that check.
 */
package com.ibm.vis.template;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;

import java.util.List;

/**
 * @see ParameterType#BOOLEAN
 */
public final class BooleanParameter extends Parameter {

	/**
	 * Null until a Boolean is accepted; hasValue tests exactly this.
	 */
	private Boolean value;

	public BooleanParameter(String id, String label, String description, boolean isRequired,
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
		// On the rejecting branch the field is not assigned, so any earlier value stays.
		if (BasicFactory.isBoolean(value)) {
			this.value = (Boolean) value;
		} else {
			reportTypeMismatch(value);
		}
	}

	/**
	 * Same field as getValue, typed as Boolean.
	 */
	public final Boolean getBooleanValue() {
		return this.value;
	}
	
	public final void setBooleanValue(Boolean value) {
		setValue(value);
	}

	public final ParameterType getType() {
		return ParameterType.BOOLEAN;
	}
}
