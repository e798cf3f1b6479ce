/*
 * Root cell that also stores the squared bounds from construction, so traversal can start from
 * them.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.force;

public class QuadTreeRootNode extends QuadTreeNode {
    final double minX;
    final double minY;
    final double maxX;
    final double maxY;
    
    QuadTreeRootNode(double x1, double y1, double x2, double y2) {
        minX = x1;
        minY = y1;
        maxX = x2;
        maxY = y2;
    }
}
