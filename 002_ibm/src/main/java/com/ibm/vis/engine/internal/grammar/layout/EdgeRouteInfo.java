/*
 * Holds the routing data for one link: the rectangle and the list of directions at each end, both
 * fixed at construction, plus a node array for each end. The node arrays start null and are set
 * afterwards through their setters, so readers must not expect nodes before then.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.grammar.layout.graph.Direction;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.geom.Rect;

class EdgeRouteInfo {

    private final Link edge;

    private final Rect startRect;

    private final Rect endRect;

    private final Direction[] startDirs;

    private final Direction[] endDirs;

    /**
     * Null until setStartNodes is called; the array is stored as given, not copied, and so is the
     * endNodes array by setEndNodes.
     */
    private Node[] startNodes;

    private Node[] endNodes;

    public EdgeRouteInfo(Link edge, Rect start, Direction[] startDirs, Rect end, Direction[] endDirs) {
        this.edge = edge;
        this.startRect = start;
        this.startDirs = startDirs;
        this.endRect = end;
        this.endDirs = endDirs;
    }

    final Link getEdge() {
        return edge;
    }

    final Direction[] startDirs() {
        return startDirs;
    }

    final Direction[] endDirs() {
        return endDirs;
    }

    final Rect startRect() {
        return startRect;
    }

    final Rect endRect() {
        return endRect;
    }

    Node[] startNodes() {
        return startNodes;
    }

    final void setStartNodes(Node[] sns) {
        startNodes = sns;
    }

    public final Node[] endNodes() {
        return endNodes;
    }

    public final void setEndNodes(Node[] enodes) {
        endNodes = enodes;
    }

}
