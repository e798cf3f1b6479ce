/*
 * Names the four value kinds a Parameter reports through getType. Parameter.resolve tests for
 * BOOLEAN to skip resolution when that value is false.
 */
package com.ibm.vis.template.provisional;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This enum enumerates various types of parameters.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public enum ParameterType {
	STRING,
    BOOLEAN,
    INTEGER,
    DOUBLE
}
