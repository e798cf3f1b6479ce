/*
 * Kinds of value a parameter reports through getType. Parameter.resolve checks BOOLEAN to decide
 * whether the plain resolution items apply.
 */
package com.ibm.vis.template;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public enum ParameterType {
	STRING, BOOLEAN, INTEGER, DOUBLE, LENGTH, COLOR, SIZE, FONT, COLOR_PALETTE, STYLEBY_PALETTE;
}
