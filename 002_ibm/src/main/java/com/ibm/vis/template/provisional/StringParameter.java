/*
 * Holds an optional String value for a template parameter. It stores only values that
 * BasicFactory.isString accepts and throws the base class's type-mismatch EngineException for any
 * other value. Once a value is set, Parameter.resolve applies this parameter's resolution items,
 * and another parameter's SET item can copy this value into the template copy.
 */
package com.ibm.vis.template.provisional;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.template.internal.ResolutionItem;

import java.util.List;

/**
 * Represents a string parameter with information like description, label, id, required and resolution.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class StringParameter extends Parameter {
	/**
	 * Null means unset, so hasValue returns false while it stays null.
	 */
	private String value;

	public StringParameter(String id, String s_label, String description, boolean m_required, List<ResolutionItem> resolution) {
		super(id, s_label, description, m_required, resolution);
	}

	@Override
	public boolean hasValue() {
		return value != null;
	}

	@Override
	public final Object getValue() {
		return this.value;
	}

	@Override
	public void setValue(Object val) {
		if (BasicFactory.isString(val))
			this.value = (String)val;
		else
			reportTypeMismatch(val);
	}
	
	@Override
	public final ParameterType getType() {
		return ParameterType.STRING;
	}

	public final String getStringValue() {
		return this.value;
	}

	public void setStringValue(String m_value) {
		// Delegates to setValue, so the same string check and mismatch error apply.
		setValue(m_value);
	}

}
