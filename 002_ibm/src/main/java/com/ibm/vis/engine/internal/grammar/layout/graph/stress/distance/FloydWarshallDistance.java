package com.ibm.vis.engine.internal.grammar.layout.graph.stress.distance;

import com.ibm.vis.engine.internal.grammar.layout.graph.AbstractGraphLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix.FullMatrix;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix.Matrix;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Computes the shortest path distance between every pair of nodes with the Floyd-Warshall algorithm.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class FloydWarshallDistance {

    private final AbstractGraphLayout graph;

    public FloydWarshallDistance(AbstractGraphLayout g) {
        this.graph = g;
    }

    public Matrix compute() {

        /**
         * INF = infinity FOR k from 1 to #Vertices FOR i from 1 to #Vertices FOR j from 1 to #Vertices path[i][j] =
         * minimum ( path[i][j], path[i][k]+path[k][j] )
         */
        int n = graph.getNodesCount();
        Matrix pathA = new FullMatrix(n, true);
        Matrix pathB = new FullMatrix(n, true);

        final int INF = Integer.MAX_VALUE;

        pathA.fill(INF);

        int i = 0;
        for (Node node : graph.getNodes()) {
            pathA.set(i, i, 0.0f);
            // This overwrites each node's info with its matrix index. Link endpoints are mapped
            // back through it below, so the numbering must be done before links are read.
            node.setInfo(i++);
        }

        for (Link link : graph.getLinks()) {
            double distance = link.getDistanceFactor();
            Node u = link.getFrom();
            Node v = link.getTo();
            // Both directions are set, so links are treated as undirected. If two nodes share
            // several links, the last one wins, not the shortest.
            pathA.set((int) u.getInfo(), (int) v.getInfo(), distance);
            pathA.set((int) v.getInfo(), (int) u.getInfo(), distance);
        }

        Matrix path = pathA;
        Matrix temp = null;

        /**
         * Find the shortest path that connects any 2 vertices i and j allowing k as an intermediate step
         */
        for (int k = 0; k < n; k++) {
            for (int _i = 0; _i < n; _i++) {
                for (int _j = 0; _j < n; _j++) {
                    temp = pathB;
                    // INF is Integer.MAX_VALUE held as a double. INF + INF does not overflow, and
                    // it stays at least INF, so min keeps the unreachable value.
                    pathB.set(_i, _j, Math.min(pathA.get(_i, _j), pathA.get(_i, k) + pathA.get(k, _j)));
                }
            }
            // This rotates the buffers so the result of this k becomes the input for the next k.
            // The matrix returned is the one written in the last pass.
            pathA = pathB;
            pathB = path;
            path = temp;
        }

        return path;

    }

}
