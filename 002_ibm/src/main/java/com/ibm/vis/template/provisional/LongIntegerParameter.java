package com.ibm.vis.template.provisional;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.template.internal.ResolutionItem;

import java.util.List;

/**
 * Represents a long integer parameter with information like description, label, id, required and resolution
 * and supports operations like hasValue, isRequired etc. on the object.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class LongIntegerParameter extends Parameter {
	/**
	 * Null until a value is set; hasValue reports whether one exists.
	 */
	private Long value;

	public LongIntegerParameter(String id, String label, String description, boolean required, List<ResolutionItem> resolution) {
		super(id, label, description, required, resolution);
	}

	@Override
	public final boolean hasValue() {
		return value != null;
	}

	@Override
	public final Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object val) {
		// The check is isInteger, so any integral number it accepts is widened to a Long
		// and stored.
		if (BasicFactory.isInteger(val))
			this.value = ((Number)val).longValue();
		else
			reportTypeMismatch(val);
	}

	/**
	 * Long parameters report the INTEGER type.
	 */
	@Override
	public final ParameterType getType() {
		return ParameterType.INTEGER;
	}

	public final Long getIntegerValue() {
		return value;
	}

	/**
	 * Routed through setValue so the integer check and mismatch error apply.
	 */
	public final void setIntegerValue(Long val) {
		setValue(val);
	}
}
