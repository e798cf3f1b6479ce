package com.ibm.vis.engine.internal.grammar.layout.graph.stress.force;

import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.geom.Point;

class QuadTreeNodeVisitor {
    private double theta2;
    private double chargeDistance2;
    private Point nodePreviousPosition;
    private Node node;
    
    final void setData(Node node, double theta2, double chargeDistance2,
            Point nodePreviousPosition) {
        this.node = node;
        this.theta2 = theta2;
        this.chargeDistance2 = chargeDistance2;
        this.nodePreviousPosition = nodePreviousPosition;
        
    }
    /*
     * visited nodes in the quadtree
     * 
     * returns true if the quad is far enough away to be treated as a single
     * charge or if it carries no charge, so its children are skipped
     */
    final boolean visit(QuadTreeNode quad, double x1, double y1, double x2, double y2) {
        // A node exerts no force on itself.
        if (quad.node != this.node) {

            double dx = quad.cx - node.getX();
            double dy = quad.cy - node.getY();
            double dw = x2 - x1; // x2 - x1 == y2 - y1
            double dn = dx * dx + dy * dy; // delta ^ 2

            /* A quad far enough away is approximated by its total charge
             * at its center of charge.
             */
            if (dw * dw / theta2 < dn) {
                if (dn < chargeDistance2) {
                    // Charge is negative, so subtracting dx*k moves the previous position toward
                    // the quad, which pushes the node away from it.
                    double k = quad.charge / dn;
                    nodePreviousPosition.setX(nodePreviousPosition.getX() - dx * k);
                    nodePreviousPosition.setY(nodePreviousPosition.getY() - dy * k);
                }
                return true;
            }

            // Zero distance is skipped so coincident nodes don't divide by zero.
            if (quad.node != null && dn != 0 && dn < chargeDistance2) {
                double k = quad.nodeCharge / dn;
                nodePreviousPosition.setX(nodePreviousPosition.getX() - dx * k);
                nodePreviousPosition.setY(nodePreviousPosition.getY() - dy * k);
            }
        }

        // An empty quad has no charge to push with, so its subtree is skipped.
        return quad.charge == 0;
    }

}
