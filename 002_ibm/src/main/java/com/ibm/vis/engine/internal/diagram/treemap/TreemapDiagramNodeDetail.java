package com.ibm.vis.engine.internal.diagram.treemap;

import com.ibm.vis.geom.Rect;

public class TreemapDiagramNodeDetail {

    /**
     * Allowed box after the node's own insets; this is the shape drawn.
     */
    public final Rect outer; // outer box
    public final Rect inner; // box inside the inner insets, where children are placed
    /**
     * Largest strip between outer and inner boxes, or the outer box when that strip is narrower
     * than 10.
     */
    public final Rect label; // label box

    public TreemapDiagramNodeDetail(Rect outer, Rect inner, Rect label) {
        this.outer = outer;
        this.inner = inner;
        this.label = label;
    }

}
