package com.ibm.vis.scenetree.provisional;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class FieldInfo {
		
    /**
     * Both fields start null until set; nothing here checks the value type.
     */
    private String fieldId = null;
    private Object value = null;
    
	/**
	 * Gets id.
	 * @return Value of property id.
	 */
	public final String getId() {
		return fieldId;
	}
	
	/**
	 * Sets new id.
	 * @param id New value of property id.
	 */
	public final void setId(String id) {
		this.fieldId = id;
	}
	
	/**
	 * Gets value.
	 * @return Value of property value.
	 */
	public final Object getValue() {
		return value;
	}

	/**
	 * Sets new value.
	 * @param value New value of property value.
	 */
	public final void setValue(Object value) {
		this.value = value;
	}
    
}
