/*
 * Computes shortest weighted distances from one source, using each link's distance factor as its
 * length and following only outgoing links when directed. Every node starts at Integer.MAX_VALUE
 * except the source at 0. execute repeatedly takes the unvisited node with the smallest distance,
 * relaxes its neighbours, and stops once that distance exceeds the bound. Results are read
 * afterwards through getDistance.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.distance;

import com.ibm.vis.engine.internal.grammar.layout.graph.AbstractGraphLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simplest Dijkstra implementation.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Dijkstra {

    private final double bound;
    private final Node source;
    private final boolean directed;
    /**
     * Holds one entry per node of g once execute has run; getDistance unboxes it, so asking
     * earlier or for a node outside g throws NullPointerException.
     */
    private final Map<Node, Double> distanceMap;
    private final AbstractGraphLayout g;

    public Dijkstra(AbstractGraphLayout g, Node source, boolean directed, double bound) {
        this.g = g;
        this.source = source;
        this.directed = directed;
        this.bound = bound;
        distanceMap = new HashMap<Node, Double>();
    }

    public void execute() {

        List<Node> unvisitedNodes = new ArrayList<Node>();

        for (Node node : g.getNodes()) {
            if (node != source) {
                setDistance(node, Integer.MAX_VALUE);
            } else {
                setDistance(node, 0D);
            }
            unvisitedNodes.add(node);
        }

        while (unvisitedNodes.size() > 0) {

            Node u = getSmallest(unvisitedNodes);
            double distance = getDistance(u);
            // With bound 5, a smallest remaining distance of 6 ends the loop, and nodes never
            // reached keep Integer.MAX_VALUE.
            if (distance <= bound) {
                for (Link outLink : directed ? u.getOutLink() : u.getLinks()) {
                    final Node opposite = outLink.getOpposite(u);
                    // Relaxation: if u is at 2 and the link factor is 1.5, a neighbour currently
                    // at 5 drops to 3.5.
                    if (distance + outLink.getDistanceFactor() < getDistance(opposite)) {
                        // Only a neighbour still in the list goes back into it; one already
                        // removed gets its stored distance lowered but is not processed again.
                        boolean remove = unvisitedNodes.remove(opposite);
                        setDistance(opposite, distance + outLink.getDistanceFactor());
                        if (remove) {
                            unvisitedNodes.add(opposite);
                        }
                    }
                }
                unvisitedNodes.remove(u);
            } else {
                /** Everything after this point is further away */
                unvisitedNodes.clear();
            }

        }

    }

    /**
     * Linear scan, so each step costs O(n); the strict comparison keeps the first node in list
     * order when distances tie.
     */
    private Node getSmallest(List<Node> unvisitedNodes) {
        Node smallest = null;
        double smallestValue = 0.0D;
        for (Node node : unvisitedNodes) {
            double value = getDistance(node);
            if (smallest == null || value < smallestValue) {
                smallest = node;
                smallestValue = value;
            }
        }
        return smallest;
    }

    protected void setDistance(Node u, double value) {
        distanceMap.put(u, value);
    }

    public double getDistance(Node n) {
        return distanceMap.get(n);
    }

}
