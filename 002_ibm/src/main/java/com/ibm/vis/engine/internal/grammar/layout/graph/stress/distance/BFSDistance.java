/*
 * Builds an all-pairs hop-distance matrix by running one bounded DepthAssignation pass from each
 * node. After each pass it copies the value left in every node's info into the source node's row.
 * Entries start at Integer.MAX_VALUE, and a cell keeps that marker unless the value read is
 * smaller.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.distance;

import com.ibm.vis.engine.internal.grammar.layout.graph.AbstractGraphLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix.FullMatrix;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix.Matrix;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.util.DepthAssignation;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes the distance between every pair of nodes using a breadth-first search from each node.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class BFSDistance {

    private final AbstractGraphLayout graph;
    private final boolean directed;
    /**
     * Handed to every DepthAssignation as its bound; nothing else in this class reads it.
     */
    private final int bound;

    public BFSDistance(boolean directed, AbstractGraphLayout graph, int maxProcessingSteps) {
        this.directed = directed;
        this.graph = graph;
        this.bound = maxProcessingSteps;
    }

    public Matrix compute() {

        Node[] nodes = graph.getNodes();
        int n = nodes.length;

        // Undirected graphs use a symmetric matrix, so writing (i, j) also writes (j, i).
        Matrix distanceMatrix = new FullMatrix(n, !directed);

        // Initialize all distances with infinity (or rather MAX_VALUE)
        distanceMatrix.fill(Integer.MAX_VALUE);

        for (int i = 0; i < n; i++) {

            Node source = nodes[i];

            // A new pass is made per source so no state carries over from the previous source's
            // run.
            DepthAssignation depthAssignation = new DepthAssignation(graph, directed);
            depthAssignation.bound = bound;
            List<Node> toProcess = new ArrayList<Node>();
            toProcess.add(source);
            depthAssignation.execute(toProcess);

            for (int j = 0; j < n; j++) {
                // Math.min matters in the symmetric case: row 0 may already have put 3 into (2,
                // 0), and when row 2 later reads 4 there, the 3 stays.
                distanceMatrix.set(i, j, Math.min(distanceMatrix.get(i, j), (int) nodes[j].getInfo()));
            }

        }

        return distanceMatrix;

    }

}
