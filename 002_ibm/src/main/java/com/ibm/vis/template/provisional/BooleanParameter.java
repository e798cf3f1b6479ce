/*
 * Holds an optional Boolean value for a template parameter. It stores only values that
 * BasicFactory.isBoolean accepts and throws the base class's type-mismatch EngineException for any
 * other value. The value also gates Parameter.resolve, which runs this parameter's resolution
 * items only when a true value is stored.
 */
package com.ibm.vis.template.provisional;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.template.internal.ResolutionItem;

import java.util.List;

/**
 * Represents a boolean parameter with information like description, label, id, required and resolution.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class BooleanParameter extends Parameter {
	/**
	 * Null means unset. Both hasValue and Parameter.resolve rely on this, so resolution is skipped
	 * while it stays null.
	 */
	private Boolean value;
	
	public BooleanParameter(String id, String label, String description, boolean required, List<ResolutionItem> resolution) {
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
		if (BasicFactory.isBoolean(val))
			this.value = (Boolean)val;
		else
			reportTypeMismatch(val);
	}

	public final Boolean getBooleanValue() {
		return value;
	}

	public final void setBooleanValue(Boolean val) {
		// Delegates to setValue, so the same type check and mismatch error apply.
		setValue(val);
	}

	@Override
	public final ParameterType getType() {
		return ParameterType.BOOLEAN;
	}
}
