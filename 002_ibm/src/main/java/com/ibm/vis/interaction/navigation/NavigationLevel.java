/*
 * Lists the four levels passed to the navigation setMoveLevel method: INTERIOR, FACET, GRAPH and
 * LINK. How each level scopes later moves is decided by subclasses.
 */
package com.ibm.vis.interaction.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" +
		"\r\n" +
		"Licensed Materials - Property of IBM\r\n" +
		"\r\n" +
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
		"\r\n" +
		"(C) Copyright IBM Corp. 2013,2014\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
		"\r\n")
public enum NavigationLevel {
	INTERIOR, FACET, GRAPH, LINK
}
