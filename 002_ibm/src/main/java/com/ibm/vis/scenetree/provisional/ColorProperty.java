/*
 * Read-only color exposed as an array of doubles, in the red, green, blue, alpha order named by
 * getRGBA.
 */
package com.ibm.vis.scenetree.provisional;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface ColorProperty {
	public double[] getRGBA();
}
