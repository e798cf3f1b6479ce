package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Defines the interface for algorithms that reduce the number of edge crossings in a directed
 * graph.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
interface DAGCrossingReductionAlgorithm {

	/**
	 * Assign row position to the nodes in each layer.
	 * 
	 * @param graph
	 *            a directed acyclic graph
	 * @param layers
	 *            an array of nodes in each layer
	 */
	void layout(final Graph graph, final Node layers[][]);

	/**
	 * Set up the nodes in each layer when only the layering is needed.
	 * 
	 * @param graph
	 *            a directed acyclic graph
	 * @param layers
	 *            an array of nodes in each layer
	 */
	void setupLayers(final Graph graph, final Node layers[][]);
}
