/*
 * A quad-tree cell holding at most one graph node plus charge totals filled in by ForceLayout, and
 * accept walks it depth-first.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.force;

import com.ibm.vis.engine.internal.grammar.layout.graph.Node;

class QuadTreeNode {
    final static int QuadNodeChildrenCount = 4;
    
    boolean leaf = true;
    
    double charge;
    
    double cx, cy;
    
    double nodeCharge;
    
    Node node;

    final QuadTreeNode childQuadNodes[] = new QuadTreeNode[4];
    
    /**
     * Children are visited only when the visitor returns false, and their bounds follow
     * insertChild's index order: 0 and 1 take the low y half, 0 and 2 the low x half.
     */
    void accept(QuadTreeNodeVisitor visitor, double x1, double y1, double x2, double y2) {
        if (!visitor.visit(this, x1, y1, x2, y2)) {
            double sx = (x1 + x2) * 0.5, sy = (y1 + y2) * 0.5;
            
            if (childQuadNodes[0] != null) {
                childQuadNodes[0].accept(visitor, x1, y1, sx, sy);
            }
            if (childQuadNodes[1] != null) {
                childQuadNodes[1].accept(visitor, sx, y1, x2, sy);
            }
            if (childQuadNodes[2] != null) {
                childQuadNodes[2].accept(visitor, x1, sy, sx, y2);
            }
            if (childQuadNodes[3] != null) {
                childQuadNodes[3].accept(visitor, sx, sy, x2, y2);
            }
        }

    }
}
