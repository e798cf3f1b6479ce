/*
 * Lays out a tree as a squarified treemap, one level at a time. A node's padded rectangle, minus a
 * strip for the node's own size, is shared among its children by aggregated size. The children are
 * sorted and grouped greedily into rows along the current short side. A row closes when adding the
 * next child would raise its worst aspect ratio; the row is then placed, and the rest of the
 * rectangle is used for the next row. Results are written straight into each child's `area` and
 * `bounds` fields. `createBounds` then recurses into each child that got bounds, which passes them
 * through the bounds setter.
 */
package com.ibm.vis.engine.internal.grammar.layout.treemap;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Ltd. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\r\n\r\n")
class Squarify implements TreeMapAlgorithm {
    private final TreeMapLayoutAdapter adapter;

    public Squarify(final TreeMapLayoutAdapter adapter) {
        this.adapter = adapter;
    }

    protected TreeMapLayoutAdapter getTreeMapLayoutAdapter() {
        return adapter;
    }

    @Override
    public void createBounds(final TreeNode node, final Rect bounds, final TreeMapBoundsSetter boundsSetter) {
        // A `rowIndex` of -1 marks the root, whose bounds are not handed to the setter.
        if (node.rowIndex != -1) { // not the root
            boundsSetter.setBounds(node, bounds);
        }

        if (node.getChildCount() > 0) {
            layoutChildLevel(node, bounds);

            for (final TreeNode child : node.getChildren()) {
                // Children dropped for zero area in `layoutChildLevel` are not given bounds by
                // that pass.
                if (child.bounds != null) {
                    createBounds(child, child.bounds, boundsSetter);
                }
            }
        }
    }

    private void layoutChildLevel(final TreeNode node, final Rect bounds) {
        Rect padded = bounds;
        if (adapter != null) {
            padded = adapter.computePaddedBounds(node, bounds);
        }

        double availableArea = padded.getWidth() * padded.getHeight();

        double remainingSum = node.getAggregatedSize(false);

        // If the node has non-zero size, it has its own rect set
        if (node.getSize() > 0) {
            final double allocatedSpace = availableArea * (node.getSize() / remainingSum) / getShortSideLength(padded);

            if (isVerticalLayout(padded)) {  // Vertical layout
                padded = new Rect(padded.getX(), padded.getY(), padded.getWidth(),
                        padded.getHeight() - allocatedSpace);
            } else {
                padded = new Rect(padded.getX(), padded.getY(),
                        padded.getWidth() - allocatedSpace, padded.getHeight());
            }
            availableArea = padded.getWidth() * padded.getHeight();
            remainingSum -= node.getSize();
        }

        if (node.getChildCount() > 0) {
            // Now lay out the children of the current node

            final List<TreeNode> children = new ArrayList<>();

            for (final TreeNode child : node.getChildren()) {
                // Area is proportional to the size still unshared; continuing the example, a child
                // of aggregate 4 gets 4000*4/8 = 2000.
                child.area = availableArea * (child.getAggregatedSize(false) / remainingSum);
                // Zero-size children never join a row, so they cannot affect the aspect ratios or
                // receive bounds here.
                if (child.area > 0.0) {
                    children.add(child);
                }
            }

            // Rows are seeded from the front of the list, so this order decides which tiles start
            // each row.
            sortDecendingOnArea(children);

            squarify(children, padded, getShortSideLength(padded));
        }
    }

    private void squarify(final List<TreeNode> children, Rect bounds, double shortSide) {
        List<TreeNode> row = new ArrayList<>();

        while (children.isEmpty() == false) {
            // A lone remaining node takes the whole remaining rectangle.
            if (children.size() + row.size() == 1) {
                final TreeNode n = (children.size() == 1) ? children.get(0) : row.get(0);
                n.bounds = bounds;
                break;
            }

            // An empty row is seeded with the first child, so the ratio comparison below always
            // starts from a non-empty row.
            if ((children.size() >= 2) && (row.size() == 0)) {
                final TreeNode n = children.get(0);
                row.add(n);
                children.remove(n);
            }

            final double worst = worstAspectRatio(row, shortSide);
            final TreeNode n = children.get(0);
            List<TreeNode> extendedRow = new ArrayList<>();
            extendedRow.addAll(row);
            extendedRow.add(n);

            // Ties extend the row; only a strictly worse ratio closes it.
            if (worst >= worstAspectRatio(extendedRow, shortSide)) {
                final TreeNode n1 = children.get(0);
                row.add(n1);
                children.remove(n1);
            } else {
                // The candidate stays in `children` and is tried again against a fresh row in the
                // shrunken rectangle, with the short side recomputed from it.
                bounds = layoutRow(row, bounds, shortSide);

                shortSide = getShortSideLength(bounds);
                row = new ArrayList<>();
            }
        }

        // The row still open when the children run out is placed last.
        if ((children.size() == 0) && (row.size() > 0)) {
            layoutRow(row, bounds, shortSide);
        }
    }

    private static Rect layoutRow(final List<TreeNode> row, final Rect bounds, final double side) {
        // A taller-than-wide rect gets the row as a strip across its top; otherwise the row is a
        // column on its left.
        if (isVerticalLayout(bounds)) {  // Vertical layout
            return layoutHRow(row, bounds, side);
        } 

        return layoutVRow(row, bounds, side);
    }

    private static Rect layoutVRow(final List<TreeNode> row, final Rect bounds, final double side) {
        double sum = 0;

        for (final TreeNode childNode : row) {
            sum += childNode.area;
        }

        // Column width is the row area over the short side, so the heights fill it exactly. E.g.
        // side 50 with areas 1500 and 1000 gives w = 50 and heights 30 and 20, and the remaining
        // rect moves right by 50.
        final double w = sum / side;
        double y = 0;
        for (final TreeNode childNode : row) {
            final double h = childNode.area / w;

            final Rect r = new Rect(bounds.getX(), bounds.getY() + y, w, h);    
            childNode.bounds = r;
            y += h;
        }
        final Rect newBounds = new Rect(bounds.getX() + w, bounds.getY(), bounds.getWidth() - w, bounds.getHeight());

        return newBounds;
    }

    private static Rect layoutHRow(final List<TreeNode> row, final Rect bounds, final double side) {
        double sum = 0.0;
        for (final TreeNode childNode : row) {
            sum += childNode.area;
        }
        // Mirror of the column case: strip height is the row area over the width, children take
        // widths area/h left to right, and the remaining rect moves down by h.
        final double h = sum / side;
        double x = 0;
        for (final TreeNode childNode : row) {
            final double w = childNode.area / h;

            final Rect r = new Rect(bounds.getX() + x, bounds.getY(), w, h);    
            childNode.bounds = r;
            x += w;
        }
        return new Rect(bounds.getX(), bounds.getY() + h, bounds.getWidth(), bounds.getHeight() - h);
    }

    private static double getShortSideLength(final Rect bounds) {
        return bounds.getWidth() < bounds.getHeight() ? bounds.getWidth() : bounds.getHeight();
    }

    private static boolean isVerticalLayout(final Rect bounds) {
        return bounds.getWidth() < bounds.getHeight();
    }
    
    /**
     * Returns the larger of sum²/(side²·min) and side²·max/sum². E.g. side 50 with areas 1500 and
     * 1000: sum 2500, giving 6.25e6/2.5e6 = 2.5 and 3.75e6/6.25e6 = 0.6, so 2.5, which is the
     * ratio of the 50x20 tile.
     */
    double worstAspectRatio(final List<TreeNode> children, final double side) {
        if (children == null || children.size() == 0) {
            return Double.MAX_VALUE;  // worst possible rating
        }

        double sum = 0.0;

        double minArea = Double.MAX_VALUE;

        double maxArea = 0.0;

        for (final TreeNode childNode : children) {
            final double area = childNode.area;

            // Zero-area entries are ignored so that `minArea` stays positive and the division
            // below is defined.
            if(area == 0.0) {
                continue; // skip 0 area rectangles
            }

            sum += area;

            if (minArea > area) {
                minArea = area;
            }

            if (maxArea < area) {
                maxArea = area;
            }
        }

        if (sum == 0.0) {
            return Double.MIN_VALUE;
        }

        final double sq = side * side;

        final double sumSq = sum * sum;

        final double ar1 = sumSq / (sq * minArea);
        final double ar2 = (sq * maxArea) / sumSq;

        return ar1 > ar2 ? ar1 : ar2;

    }

    private static void sortDecendingOnArea(final List<TreeNode> children) {
        BasicFactory.sortList(children, new TreeNodeAreaComparator(true));
    }
}
