package com.ibm.vis.engine.internal.grammar.layout.treemap;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Ltd. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\r\n\r\n")
class PivotBySize implements TreeMapAlgorithm {
    private final TreeMapLayoutAdapter adapter;


    public PivotBySize(final TreeMapLayoutAdapter adapter) {
        this.adapter = adapter;
   }

    @Override
    public void createBounds(final TreeNode node, final Rect bounds, final TreeMapBoundsSetter boundsSetter) {
        if (node != null) {
            layoutNode(node, bounds, boundsSetter);
        }
    }

    /**
     * Returns the part of bounds left for children after a node with its own size takes its share,
     * cut from the long side. Example: 100x50 with size 2 and parentSize 10 leaves 80x50. A
     * parentSize of 0 divides by zero.
     */
    private static  Rect getRectangleAvailableForChildren(final Rect bounds, final double size, final double parentSize) {
        // an empty rect leaves no room for children
        if (bounds.hasExtent() == false) {
            return new Rect(0d, 0d, 0d, 0d);
        }

        final double area = bounds.getWidth() * bounds.getHeight() * ((parentSize - size) / parentSize);

        if (bounds.getWidth() > bounds.getHeight()) {
            final double w = area / bounds.getHeight();
            return new Rect(bounds.getX(), bounds.getY(), w, bounds.getHeight());
        } else {
            final double h = area / bounds.getWidth();
            return new Rect(bounds.getX(), bounds.getY(), bounds.getWidth(), h);
        }
    }

    /**
     *
     * @param bounds
     *            the bounds where we can position the node as well as any
     *            children. This includes padding.
     */
    private void layoutNode(final TreeNode node, final Rect bounds, final TreeMapBoundsSetter boundsSetter) {
        // Only nodes with rowIndex above -1 get their own bounds; for the root, the incoming
        // bounds are used directly.
        Rect childBounds = bounds;

        if (node.rowIndex > -1) {
            boundsSetter.setBounds(node, childBounds);
            // The setter may adjust the rect, so the stored value is read back rather than the one
            // passed in.
            childBounds = node.bounds; // use the bounds as stored by the setter
        }

        final double size = node.getSize();

        if (size > 0) {
            // expect to get back a rect with only one dimension that doesn't
            // match the bounds of this node's parent
            final double parentSize = node.getAggregatedSize(false);
            childBounds = getRectangleAvailableForChildren(childBounds, size, parentSize);
        }

        if (adapter != null) {
            childBounds = adapter.computePaddedBounds(node, childBounds);
        }

        layoutSiblingNodes(node.getChildren(), childBounds, boundsSetter);
    }

    /**
     * Splits the siblings into before, pivot and after groups, then recurses into each group until
     * only single nodes remain.
     */
    private void layoutSiblingNodes(final List<TreeNode> nodes, final Rect bounds, final TreeMapBoundsSetter boundsSetter) {
        if ((nodes == null) || (nodes.size() == 0)) {
            return;
        }
        
        if (nodes.size() == 1) {
            layoutNode(nodes.get(0), bounds, boundsSetter);
            return;
        }

        // The pivot is the first node with the largest aggregated size; ties keep the lowest
        // index.
        final int pivotIndex = pivotIndex(nodes);

        TreeNode pivotChild = null;

        final ArrayList<TreeNode> beforeChildren = new ArrayList<>();

        double beforeSum = 0;

        if (pivotIndex > 0) {
            for (int i = 0; i < pivotIndex; i++) {
                beforeChildren.add(nodes.get(i));
            }
            // Obtain the areas of these remaining tree map tiles
            beforeSum = sum(beforeChildren);
            pivotChild = nodes.get(pivotIndex);
        } else {
            pivotChild = nodes.get(0);
        }

        double afterSum = 0;

        final ArrayList<TreeNode> afterChildren = new ArrayList<>();

        if (pivotIndex < (nodes.size()-1)) {
            for (int i = pivotIndex + 1; i < nodes.size(); i++) {
                afterChildren.add(nodes.get(i));
            }

            afterSum = sum(afterChildren);
        }

        final double area = bounds.getWidth() * bounds.getHeight();

        // Nothing to lay out in an empty area
        if (area == 0) {
            return;
        }

        final double totalSum = beforeSum + pivotChild.getAggregatedSize(false) + afterSum;

        // Obtain the approx. area of each tile to be drawn
        final double beforeArea = beforeSum * area / totalSum;
        final double afterArea = afterSum * area / totalSum;
        final double pivotArea = pivotChild.getAggregatedSize(false) * area / totalSum;

        // Nodes moved from after the pivot into the overflow rectangle
        final List<TreeNode> overFlowTreeNodes = new ArrayList<>();

        Rect beforeRect;
        Rect pivotRect;
        Rect afterRect;
        Rect overFlowRect;

        // Splits along the longer side, so a wide area is cut into columns and a tall area into
        // rows.
        final boolean horizontal = isHorizontalLayout(bounds);

        if (horizontal) {
            final double beforeWidth = beforeArea / bounds.getHeight();
            final double pivotWidth = pivotArea / bounds.getHeight();
            final double afterWidth = afterArea / bounds.getHeight();

            // rectangle before the pivot
            beforeRect = new Rect(bounds.getX(), bounds.getY(), beforeWidth, bounds.getHeight());

            // rectangle for the pivot
            pivotRect = new Rect(beforeRect.getX()+beforeRect.getWidth(), bounds.getY(), pivotWidth, bounds.getHeight());

            // rectangle after the pivot
            afterRect = new Rect(pivotRect.getX()+pivotRect.getWidth(), bounds.getY(), afterWidth, bounds.getHeight());

            // rectangle for the overflow nodes
            overFlowRect = new Rect(pivotRect.getX(), bounds.getY() + bounds.getHeight(), pivotRect.getWidth(), 0d);

            transferToPivotRect(pivotRect, afterRect, overFlowRect, horizontal, afterChildren, overFlowTreeNodes);
        } else {
            final double beforeHeight = beforeArea / bounds.getWidth();
            final double pivotHeight = pivotArea / bounds.getWidth();
            final double afterHeight = afterArea / bounds.getWidth();

            // rectangle before the pivot
            beforeRect = new Rect(bounds.getX(), bounds.getY(), bounds.getWidth(), beforeHeight);

            // rectangle for the pivot
            pivotRect = new Rect(bounds.getX(), bounds.getY()+beforeRect.getHeight(), bounds.getWidth(), pivotHeight);

            // rectangle after the pivot
            afterRect = new Rect(bounds.getX(), pivotRect.getY()+pivotRect.getHeight(), bounds.getWidth(), afterHeight);

            // rectangle for the overflow nodes
            overFlowRect = new Rect(bounds.getX()+bounds.getWidth(), bounds.getY()+beforeRect.getHeight(), 0d, pivotRect.getHeight());

            // Moves after-nodes into the overflow group for as long as each move improves the
            // pivot's aspect ratio. Both the lists and the rects are changed in place.
            transferToPivotRect(pivotRect, afterRect, overFlowRect, horizontal, afterChildren, overFlowTreeNodes);
        }

        // Layout the pivot, before, overflow and after nodes
        layoutNode(pivotChild, pivotRect, boundsSetter);

        if (beforeChildren.size() > 0) {
            layoutSiblingNodes(beforeChildren, beforeRect, boundsSetter);
        }

        if (overFlowTreeNodes.size() > 0) {
            layoutSiblingNodes(overFlowTreeNodes, overFlowRect, boundsSetter);
        }

        if (afterChildren.size() > 0) {
            layoutSiblingNodes(afterChildren, afterRect, boundsSetter);
        }
    }

    /**
     * Moves the child at the given index from the after nodes into the overflow nodes
     * if that improves the aspect ratio of the pivot, adjusting the rectangles.
     * @param pivotRect
     * @param afterRect
     * @param overFlowRect
     * @param children
     * @param indexToConsider
     * @param isHorizontal
     * @param overflowTreeNodess
     * @return true if a child was moved and after children remain
     */
    boolean addToPivot(final Rect pivotRect, final Rect afterRect, final Rect overFlowRect, final List<TreeNode> children, final int indexToConsider, final boolean isHorizontal, final List<TreeNode> overflowTreeNodess) {
        // Mutates pivotRect, afterRect, overFlowRect, children and overflowTreeNodess in place. It
        // only does so when widening the pivot strip lowers its aspect ratio.
        if (children.size() == 0) {
            return false;
        }

        // workspace rectangle for the pivot
        final Rect workspaceRect = new Rect(pivotRect.getX(), pivotRect.getY(), pivotRect.getWidth(), pivotRect.getHeight());

        // Get the total area of the after rectangle so that we can use it to compute the allocation of
        // area to be kept by the pivot rectangle.
        final double totalAfterRectArea = afterRect.getHeight() * afterRect.getWidth();

        final double pivotRectArea = pivotRect.getHeight() * pivotRect.getWidth();

        // The candidate's share of the after area is proportional to its size among the after
        // nodes that remain. Example: an after area of 60 and sizes 1 and 2 give the first
        // candidate 20.
        final double workSpaceRectArea = totalAfterRectArea * children.get(indexToConsider).getAggregatedSize(false) / sum(children);

        if (isHorizontal) {
            final double workSpaceRectWidth = workSpaceRectArea / afterRect.getHeight();
            workspaceRect.setWidth(workspaceRect.getWidth() + workSpaceRectWidth);
            // The pivot keeps its own area. Widening the strip therefore shortens the pivot, and
            // the freed height below it becomes the overflow area.
            workspaceRect.setHeight(pivotRectArea / workspaceRect.getWidth());

            if (aspectRatio(pivotRect) > aspectRatio(workspaceRect)) {
                pivotRect.setWidth(workspaceRect.getWidth());
                pivotRect.setHeight(workspaceRect.getHeight());
                afterRect.setX(pivotRect.getX() + pivotRect.getWidth());
                afterRect.setWidth(afterRect.getWidth() - workSpaceRectWidth);
                overFlowRect.setWidth(workspaceRect.getWidth());
                overFlowRect.setHeight(afterRect.getHeight() - workspaceRect.getHeight());
                overFlowRect.setY(pivotRect.getY() + pivotRect.getHeight());

                final TreeNode node  = children.get(indexToConsider);
                
                // Removing the node shifts the next candidate down to the same index. The caller's
                // index++ then skips that candidate, so at most every other after-node is tested.
                children.remove(node);
                overflowTreeNodess.add(node);
                
                
                // Return true if any children are left
                return children.size() != 0;
            }
        } else { // isVertical == true
            final double workSpaceRectHeight = workSpaceRectArea / afterRect.getWidth();
            workspaceRect.setHeight(workspaceRect.getHeight() + workSpaceRectHeight);
            workspaceRect.setWidth(pivotRectArea / workspaceRect.getHeight());

            if (aspectRatio(pivotRect) > aspectRatio(workspaceRect)) {
                pivotRect.setWidth(workspaceRect.getWidth());
                pivotRect.setHeight(workspaceRect.getHeight());
                afterRect.setY(pivotRect.getY() + pivotRect.getHeight());
                afterRect.setHeight(afterRect.getHeight() - workSpaceRectHeight);
                overFlowRect.setWidth(afterRect.getWidth() - pivotRect.getWidth());
                overFlowRect.setHeight(pivotRect.getHeight());
                overFlowRect.setX(pivotRect.getX() + pivotRect.getWidth());

               final TreeNode node = children.get(indexToConsider);
               children.remove(node);
               overflowTreeNodess.add(node);               

               return children.size() != 0;
            }
        }

        return false;
    }

    private static double sum(final List<TreeNode> children) {
        double sum = 0.0;
        final Iterator<TreeNode> i = children.iterator();
        while (i.hasNext()) {
            sum += i.next().getAggregatedSize(false);
        }

        return sum;
    }

    private static int pivotIndex(final List<TreeNode> nodes) {
        // The list must be non-empty; the caller guarantees at least two nodes.
        int pivotIndex = 0;
        double max = nodes.get(pivotIndex).getAggregatedSize(false);
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getAggregatedSize(false) > max) {
                pivotIndex = i;
                max = nodes.get(pivotIndex).getAggregatedSize(false);
            }
        }

        return pivotIndex;
    }

    private static boolean isHorizontalLayout(final Rect bounds) {
        return bounds.getWidth() > bounds.getHeight();
    }

    private void transferToPivotRect(final Rect pivotRect, final Rect afterRect, final Rect overFlowRect, final boolean layout, final List<TreeNode> children, final List<TreeNode> overflowTreeNodes) {
        // The loop body is empty: all the work is in addToPivot, and the loop stops at the first
        // candidate it rejects.
        for (int index=0; index < children.size() && addToPivot(pivotRect, afterRect, overFlowRect, children, index, layout, overflowTreeNodes); index++) {
        }
    }

    /**
     * This method determines the aspect ratio which is a measure of how bad a
     * layout or arrangement of tiles in a given area is.
     *
     * @param bounds
     * @return aspect ratio
     */
    public static double aspectRatio(final Rect bounds) {
        return Math.max(bounds.getWidth(), bounds.getHeight()) / Math.min(bounds.getWidth(), bounds.getHeight());
    }
}
