package com.ibm.vis.engine.internal.grammar.layout.graph;

/*
 * The DAG layer assignment algorithm assigns a layer to each node
 * in the graph.  The objective is to arrange the flow of the graph
 * in the Y axis.  The way this is done depends on the particular algorithm.
 */
interface DAGLayerAssignmentAlgorithm {
	/**
	 * 
	 * @param graph
	 * @return The number of layers that were assigned to the graph.
	 */
	int assignLayers(Graph graph);
}
