package com.ibm.vis.engine.internal.grammar.layout.graph;

/**
 * This is the algorithm to position the nodes when they have 
 * been already arranged in layers.  Each row of nodes can be wrapped
 * into several rows preserving the original order and trying to 
 * make the best use of the available space.
 *
 */
interface DAGNodeWrappingAlgorithm {
	/**
	 * 
	 * @param graph The graph with the nodes arranged in layers
	 * @return number of rows where the nodes where wrapped
	 */
	int assignRows(Graph graph);
}
