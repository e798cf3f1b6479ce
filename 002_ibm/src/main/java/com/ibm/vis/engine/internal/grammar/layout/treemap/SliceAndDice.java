/*
 * Lays out a tree by slice and dice. Each node's padded rectangle is cut into strips for its
 * children in proportion to their aggregated sizes. Each child's strip is then cut along the other
 * axis, so the axis alternates at every depth. `createBounds` stores the root bounds and starts
 * the recursion, and the `horizontal` flag picks the axis of the first level. All results are
 * written through the bounds setter.
 */
package com.ibm.vis.engine.internal.grammar.layout.treemap;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Ltd. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\r\n\r\n")
class SliceAndDice implements TreeMapAlgorithm {
    private final TreeMapLayoutAdapter adapter;

    /**
     * When true, the root's children sit side by side along x; when false, they stack along y. It
     * defaults to false until `setHorizontal` is called.
     */
    private boolean horizontal;

    public SliceAndDice(final TreeMapLayoutAdapter adapter) {
        this.adapter = adapter;
    }

    public void setHorizontal(final boolean horizontal) {
        this.horizontal = horizontal;
    }
    
    @Override
    public void createBounds(final TreeNode node, final Rect bounds, final TreeMapBoundsSetter boundsSetter) {
        assert node != null;
        assert bounds != null;
        assert boundsSetter != null;

        // The root's bounds are stored too, so every node in the tree, the root included, passes
        // through the setter.
        boundsSetter.setBounds(node, bounds);
        layoutChildrenForNode(node, bounds, boundsSetter, horizontal);
    }

    private void layoutChildrenForNode(final TreeNode node, final Rect bounds, final TreeMapBoundsSetter boundsSetter, final boolean isNestedHorizontal) {
        final List<TreeNode> children = node.getChildren();

        Rect padded = bounds;
        if (adapter != null) {
            padded = adapter.computePaddedBounds(node, bounds);
        }

        if ((children == null) || children.isEmpty()) {
            return;
        }

        double currentX = padded.getX();
        double currentY = padded.getY();
        double currentWidth = padded.getWidth();
        double currentHeight = padded.getHeight();
        
        for (final TreeNode child : children) {
            final Rect childBounds;
            
            if (isNestedHorizontal) {
                // Share of the padded width is the child's aggregate over the parent's aggregate;
                // e.g. width 100, parent aggregate 10, children 3 and 7 give widths 30 and 70 at x
                // and x+30.
                final double childWidth = currentWidth * child.getAggregatedSize(false) / node.getAggregatedSize(false);
                childBounds = new Rect(currentX, currentY, childWidth, currentHeight);
                currentX += childWidth;
            } else {
                final double childHeight = currentHeight * child.getAggregatedSize(false) / node.getAggregatedSize(false);
                childBounds = new Rect(currentX, currentY, currentWidth, childHeight);
                currentY += childHeight;
            }
            boundsSetter.setBounds(child, childBounds);
            // Recurses with `child.bounds` as stored by the setter rather than `childBounds`, so
            // any change the setter makes carries into the grandchildren, and flips the axis for
            // the next depth.
            layoutChildrenForNode(child, child.bounds, boundsSetter, !isNestedHorizontal);
        }

    }
}
