package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.grammar.layout.graph.Direction;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.geom.Point;

/**
 * Directed class is a node in a direct path that has a direction associated with it. The direction is not arbitrarily
 * assigned since a route from source to destination is specific
 * 
 */

class DirectedNode {
    private final Node node;

    private final Direction dir;

    /**
     * If the edge is any concrete one in the problem set, it will be set, so it can be reused for alternative routes.If
     * it's a dummy it will be null.
     */
    private final Link incidentEdge;

    /**
     * Integer index of node in question
     */
    public final int index;

    /**
     * If the path leads to this node, the length between it and the node it leaves.
     */
    private final double length;

    public DirectedNode(int index, Node n, Direction dir, Link incident) {
        this.index = index;
        node = n;
        this.dir = dir;
        this.incidentEdge = incident;

        if (incident == null) {
            length = 0;
        } else {
            Node from = this.incidentEdge.getFrom();
            Node to = this.incidentEdge.getTo();
            // Length is the Manhattan distance between the link's ends, matching routes made of
            // horizontal and vertical segments; a link from (0,0) to (3,4) gives 7.
            length = Math.abs(from.getX() - to.getX()) + Math.abs(from.getY() - to.getY());
        }
    }

    /**
     * Create a dummy node from a point and a direction
     */
    public static DirectedNode makeDummy(Point p, Direction dir) {
        // A dummy has index -1, no in or out link and no incident edge, so its segment length is
        // zero.
        Node node = new Node(-1);
        node.setX(p.getX());
        node.setY(p.getY());
        node.setInLink(Link.NONE);
        node.setOutLink(Link.NONE);
        node.setInfo(0.0);
        return new DirectedNode(-1, node, dir, null);
    }

    final Node node() {
        return node;
    }

    final Direction dir() {
        return dir;
    }

    final Link incident() {
        return incidentEdge;
    }

    public String toString() {
        return dir.toString();
    }

    final double segmentLength() {
        return length;
    }
}
