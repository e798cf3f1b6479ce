/*
 * Lists the four axis-aligned move directions for the navigation move method: toward larger or
 * smaller x, and toward larger or smaller y.
 */
package com.ibm.vis.interaction.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of IBM\r\n" +
        "\r\n" +
        "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
        "\r\n" +
        "(C) Copyright IBM Corp. 2012,2014\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
        "\r\n")
public enum NavigationDirection {
	/**
	 * Ordinals run 0 to 3 in the order declared here, grouped by sense rather than by axis.
	 */
	GREATER_X, GREATER_Y, LESSER_X, LESSER_Y
}
