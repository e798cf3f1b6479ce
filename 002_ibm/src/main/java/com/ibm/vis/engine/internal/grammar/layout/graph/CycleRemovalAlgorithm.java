/*
 * Declares a package-private interface, visible only within this layout package, for strategies
 * that remove cycles from a Graph.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
interface CycleRemovalAlgorithm {
	/**
	 * Returns nothing, so an implementation's work shows only through changes to the passed graph
	 * or other side effects.
	 */
	void removeCycles(Graph graph);
}
