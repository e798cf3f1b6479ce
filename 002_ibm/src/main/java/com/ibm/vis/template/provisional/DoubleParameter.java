/*
 * Holds an optional Double value for a template parameter. It stores only values that
 * BasicFactory.isNumber accepts and throws the base class's type-mismatch EngineException for any
 * other value. Once a value is set, Parameter.resolve applies this parameter's resolution items,
 * and another parameter's SET item can name this one as its source to copy the value into the
 * template.
 */
package com.ibm.vis.template.provisional;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.template.internal.ResolutionItem;

import java.util.List;

/**
 * Represents a double parameter with information like description, label, id, required and resolution
 * and supports operations on the object.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class DoubleParameter extends Parameter {
	/**
	 * Null means unset; hasValue tests exactly that.
	 */
	private Double value;
	
	public DoubleParameter(String id, String label, String description, boolean required, List<ResolutionItem> resolution) {
		super(id, label, description, required, resolution);
	}

	@Override
	public boolean hasValue() {
		return value != null;
	}

	@Override
	public final Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object val) {
		if (BasicFactory.isNumber(val))
			this.value = (Double)val;
		else
			reportTypeMismatch(val);
	}

	public final Double getDoubleValue() {
		return value;
	}

	public final void setDoubleValue(Double val) {
		// Delegates to setValue, so the number check and mismatch error apply.
		setValue(val);
	}
	
	@Override
	public final ParameterType getType() {
		return ParameterType.DOUBLE;
	}

}
