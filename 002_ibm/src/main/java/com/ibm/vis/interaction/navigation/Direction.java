/*
 * Names four directions. Each pairs the x or y axis with greater or lesser, and the enum carries
 * no fields or methods.
 */
package com.ibm.vis.interaction.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public enum Direction {
	GREATER_X,
	GREATER_Y,
	LESSER_X,
	LESSER_Y
}
