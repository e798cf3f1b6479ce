package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;

/**
 * 
 * Defines the interface for algorithms to position the nodes in a DAG layout. Implementations are
 * expected to assign a position to all nodes passed
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
interface DAGNodePlacementAlgorithm {

    /**
     * Assign positions to nodes in the directed graph.
     * 
     * @param nodes
     *            an array of nodes, ordered by their layer, in each layer ordered by their row
     * @param dim
     *            the extent the nodes are laid out in
     */
    void layoutNodes(final Node[][] nodes, final Dim dim);
}
