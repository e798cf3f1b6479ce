/*
 * Builds the quad tree ForceLayout uses for charge accumulation. It finds the bounds of all node
 * positions, makes them square, then inserts each node from the root, descending by quadrant until
 * it reaches an empty leaf. When a new node lies within 0.01 Manhattan distance of a stored one,
 * it is pushed one level below instead of splitting.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.force;

import com.ibm.vis.engine.internal.grammar.layout.graph.Node;

class ForceLayoutQuadTree {
    /**
     * construct the quad-tree
     */
    final static QuadTreeRootNode constructQuadTree(Node[] nodes) {
        double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE;
        double x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
        final int nodesCount = nodes.length;
        for (int i = 0; i < nodesCount; i++) {
            Node node = nodes[i];
            final double x = node.getX();
            final double y = node.getY();
            if (x < x1) {
                x1 = x;
            }
            if (y < y1) {
                y1 = y;
            }
            if (x > x2) {
                x2 = x;
            }
            if (y > y2) {
                y2 = y;
            }
        }

        // Squarify the bounds.
        final double width = x2 - x1;
        final double height = y2 - y1;
        // Extending the shorter side squares the root, which the visitor needs when it uses x2 -
        // x1 as the quad size; for example x 0..100 and y 0..40 become y 0..100.
        if (width > height) {
            y2 = y1 + width;
        } else {
            x2 = x1 + height;
        }

        // create root node
        QuadTreeRootNode root = new QuadTreeRootNode(x1, y1, x2, y2);
        // Insert nodes into the quad-tree
        for (int i = -1; ++i < nodesCount;) {
            Node node = nodes[i];
            insert(root, nodes[i], node.getX(), node.getY(), x1, y1, x2, y2);
        }
        return root;
    }

    private static void insert(QuadTreeNode n, Node node, double x, double y, double x1, double y1, double x2, double y2) {
        if (n.leaf) {
            if (n.node != null) {
                double nx = n.node.getX();
                double ny = n.node.getY();
                if (Math.abs(nx - x) + Math.abs(ny - y) < 0.01) {
                    // If the point is basically the same as this node, just make
                    // it a child (to avoid infinite recursion).
                    insertChild(n, node, x, y, x1, y1, x2, y2);
                } else {
                    // Otherwise, split this leaf node and try again.
                    Node nn = n.node;
                    // The displaced node is reinserted first, then the new one, and if both land
                    // in one quadrant that child leaf splits again.
                    n.node = null;
                    insertChild(n, nn, nx, ny, x1, y1, x2, y2);
                    insertChild(n, node, x, y, x1, y1, x2, y2);
                }
            } else {
                n.node = node;
            }
        } else {
            insertChild(n, node, x, y, x1, y1, x2, y2);
        }
    }

    private static void insertChild(QuadTreeNode n, Node node, double x, double y, double x1, double y1, double x2, double y2) {
        final double sx = (x1 + x2) * 0.5;
        final double sy = (y1 + y2) * 0.5;
        boolean right = x >= sx;
        boolean bottom = y >= sy;
        // The index is 2 when y is at or past the midpoint plus 1 when x is, so bounds 0..100 and
        // point (70, 20) give index 1 and child bounds x 50..100, y 0..50.
        final int i = (bottom ? 2 : 0) + (right ? 1 : 0);
        // Clearing leaf here lets a coincident node stay stored on what is now an internal quad.
        n.leaf = false;
        if (n.childQuadNodes[i] == null) {
            n.childQuadNodes[i] = new QuadTreeNode();
        }
        final QuadTreeNode new_n = n.childQuadNodes[i];
        if (right) {
            x1 = sx;
        } else {
            x2 = sx;
        }
        if (bottom) {
            y1 = sy;
        } else {
            y2 = sy;
        }
        insert(new_n, node, x, y, x1, y1, x2, y2);
    }
}
