/*
 * Pairs a data value with the size it maps to, as a fixed pair that cannot change once built.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * A data value - value size stop.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class SizeMappingStop {

	public SizeMappingStop(final double value, final double size) {
		// The constructor's value argument becomes the field at, and its size argument becomes the
		// field value.
		at = value;
		this.value = size;
	}

	final public double at;
	final public double value;
}
