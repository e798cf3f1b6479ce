/*
 * Builds a treemap from table rows. initialize checks the parameters and column counts and builds
 * a tree of TreemapDiagramNode objects, either by following each row's field values from parent to
 * child or by linking id and parent columns. It then sums the weights bottom-up, sorts the
 * siblings and sets the levels. build places each node recursively, giving its children shares of
 * its inner box in proportion to their weights (squarify or slice-and-dice), keeps the boxes in
 * node.temp, then outputs the shapes and after them the labels. The meaning of node.temp changes
 * with the phase, so the steps must run in this order.
 */
package com.ibm.vis.engine.internal.diagram.treemap;

import com.ibm.vis.engine.diagramService.Diagram;
import com.ibm.vis.engine.diagramService.DiagramConnector;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.ShapeInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Diagram for treemaps. Treemaps are a rectangular space-filling layout, hierarchically arranged.
 *
 *   <table cellpadding="5" cellspacing="1" border="1">
 *
 *     <tr>
 *       <td valign="top"><b>Description:</b></td>
 *       <td>
 *         <p>A diagram that places non-overlapping labeled <tt>shape</tt>s, usually arranged hierarchically, and usually optimized for
 *         rectangular space-filling subdivision.</p>
 *       </td>
 *     </tr>
 *
 *     <tr>
 *       <td valign="top"><b>Static parameters:</b></td>
 *       <td>
 *         <ul>
 *           <li>&quot;hierarchical&quot; = false (boolean, defaults to false). Controls how the tree structure is inferred.
 *           See below.</li>
 *           <li>&quot;sort&quot; (boolean, defaults to true when <b>hierarchical</b> is true or the layout is
 *           &quot;squarify&quot;, otherwise false). When true, children are sorted by descending weight; otherwise by
 *           ascending id.</li>
 *           <li>&quot;layout&quot; = &quot;squarify&quot; (defaults to &quot;squarify&quot;): &quot;squarify&quot;
 *           or &quot;sliceAndDice&quot; or &quot;sliceAndDiceVertical&quot; layout within boxes</li>
 *         </ul>
 *       </td>
 *     </tr>
 *
 *     <tr>
 *       <td valign="top"><b>Data:</b></td>
 *       <td>
 *         <ul>
 *           <li>The data must have two columns or more.</li>
 *           <li>When <tt>hierarchical=false</tt>, the first column is the size; the columns following the first
 *           are read as fields from parent to child node sequentially.</li>
 *           <li>When <tt>hierarchical=true</tt>, the data must have exactly three columns:
 *             <ul>
 *               <li><tt>size</tt>: the area of the box corresponding to this row</li>
 *               <li><tt>id</tt>: the id of this row</li>
 *               <li><tt>parent</tt>: the id of the parent of this row (or one that matches no id, for top)</li>
 *             </ul>
 *           </li>
 *         </ul>
 *       </td>
 *     </tr>
 *
 *     <tr>
 *       <td valign="top"><b>Styles:</b></td>
 *       <td>
 *         <ul>
 *           <li>A node may be a container (i.e. have children) or a leaf, so we apply one or more node styles: <tt>level_N</tt>,
 *           <tt>level_leaf</tt>, <tt>level_inner</tt>, optionally with the suffixes <tt>_inner</tt> and <tt>_label</tt>.</li>
 *         </ul>
 *       </td>
 *     </tr>
 *
 *   </table>
 *
 */
public class TreemapDiagram extends Diagram {
    /**
     * Synthetic top node with NaN id. It gets level -1 so that its children are level 0, and no
     * shape or label is ever output for it.
     */
    private TreemapDiagramNode root;
    private boolean hierarchical;
    private boolean sort;
    /**
     * Used as the shape key in outputShapes. It goes up by one after each child subtree that has
     * children is written, and build resets it to zero.
     */
    private int treeBranchCounter;

    @Override
    public boolean connectsExistingShapes() {
        // don't connect shapes
        return false;
    }

    @Override
    public void initialize(DiagramConnector connector) {
        super.initialize(connector);

        // read parameters
        this.hierarchical = this.connector.booleanParameter("hierarchical", false);
        // Hierarchical data needs exactly size, id and parent columns. Field data needs the size
        // column plus at least one level column.
        if (hierarchical) {
            if (this.connector.columnCount() != 3)
                throw new SpecException("Hierarchical treemaps must have exactly three 'data' columns: size, id, and parent",
                        ErrorCode.SPEC_INVALID_PARAMETERS, null);
        } else {
            if (this.connector.columnCount() < 2)
                throw new SpecException(
                        "Non-hierarchical treemaps must have at least two 'data' columns: size, and at least one level",
                        ErrorCode.SPEC_INVALID_PARAMETERS, null);
        }
        String layout = this.connector.stringParameter("layout", "squarify");
        // Any layout value other than the two slice-and-dice names counts as squarify, including
        // values that are not recognized, which matches the fallback in placeRecursively.
        boolean squarifyFlag = !"sliceAndDice".equals(layout) && !"sliceAndDiceVertical".equals(layout);
        // If "sort" is not given, siblings are sorted by weight when the data is hierarchical or
        // the layout is squarify. Otherwise they are sorted by id.
        this.sort = this.connector.booleanParameter("sort", hierarchical || squarifyFlag);

        // assemble tree
        this.root = new TreemapDiagramNode(Double.NaN);
        if (hierarchical) {
            assembleTreeAsHierarchical();
        } else {
            assembleTreeForFields();
        }
        // Must run after assembly: it needs the finished children to sum childWeight, and it
        // clears the lookup data that assembly left in temp.
        initializeTree(root, -1);
    }

    @Override
    public Dim calculatePreferredSize() {
        // Area grows linearly with the number of leaves, at a 4:3 ratio. For example, 4 leaves
        // gives sqrt 2, so 120 by 90. A lone root counts as one leaf, so the size is never zero.
        int s = root.containedLeafNodes();
        return new Dim(60 * Math.sqrt(s), 45 * Math.sqrt(s));
    }

    @Override
    public void build(Dim size) {
        // Placement must come first, because both output passes read the TreemapDiagramNodeDetail
        // that it stores in each node's temp.
        placeRecursively(root, Rect.makeRectFromDim(size));
        treeBranchCounter = 0;
        outputShapes(root);
        outputNonElementLabels(root);
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // PLACE SHAPES
    //
    // //////////////////////////////////////////////////////////////////////////

    private void placeRecursively(TreemapDiagramNode node, Rect allowedBox) {
        // The outer box is the allowed box minus the node's own insets. Children are laid out only
        // inside the inner box, which is further inset by the "_inner" styles.
        Rect outerBox = connector.applyInsets(allowedBox, node.isElement(), node.styleNames(""));
        Rect innerBox = connector.applyInsets(outerBox, false, node.styleNames("_inner"));
        Rect labelBox = makeLabelBox(outerBox, innerBox);
        node.temp = new TreemapDiagramNodeDetail(outerBox, innerBox, labelBox);

        if (node.children.isEmpty()) {
            return;
        } else {
            // With no layout parameter this gives null, which falls through to squarify, the same
            // default that initialize uses.
            String layout = connector.stringParameter("layout", null);
            if ("sliceAndDiceVertical".equals(layout)) {
                sliceAndDice(innerBox, node, true);
            } else if ("sliceAndDice".equals(layout)) {
                sliceAndDice(innerBox, node, false);
            } else {
                // default "squarify"
                double totalWeight = node.totalWeight();
                List<TreemapDiagramNode> children = node.children;
                squarify(innerBox, totalWeight, children, 0);
            }
        }
    }

    private void sliceAndDice(Rect innerBox, TreemapDiagramNode node, boolean flip) {
        // The direction alternates with depth: even levels cut along x (side by side), odd levels
        // along y, and flip swaps them. For example, weights 2 and 3 in a width of 100 at level 0
        // get x offsets 0 and 40 and widths 40 and 60.
        boolean vertical = node.level % 2 == 0;
        if (flip) {
            vertical = !vertical;
        }
        double sliceLoc = 0;
        for (TreemapDiagramNode child : node.children) {
            // The divisor is the parent's total weight, which includes its own row weight, so the
            // children fill the box only when that weight is zero. The 1e-9 floor keeps a zero
            // total from dividing by zero.
            Rect placement = slice(innerBox, vertical, sliceLoc, child.totalWeight(), Math.max(node.totalWeight(), 1e-9));
            placeRecursively(child, placement);
            sliceLoc += child.totalWeight();
        }
    }

    /**
     * Greedy squarify step. It tries putting 1, 2, 3… of the nodes from start into one stripe,
     * keeps the largest count whose worst box aspect still improves, places that stripe, then
     * recurses on the rest of the rectangle with the remaining nodes.
     */
    private void squarify(Rect rect, double sumAreas, List<TreemapDiagramNode> nodes, int start) {
        // compute least odd form, for the largest number of boxes in this row
        boolean vertical = rect.getWidth() >= rect.getHeight();
        Rect[] bestRowBoxes = null;
        double bestAspect = Double.POSITIVE_INFINITY;
        // worstAspect returns a finite value of at least 1 for finite boxes, so the first trial
        // always beats infinity and bestRowBoxes is set.
        for (int numberOfRows = 1; numberOfRows <= nodes.size() - start; numberOfRows++) {
            Rect[] boxes = placeStripe(rect, sumAreas, nodes, start, numberOfRows, vertical);
            double worstAspect = worstAspect(boxes);
            if (worstAspect < bestAspect) {
                bestAspect = worstAspect;
                bestRowBoxes = boxes;
            } else {
                // Stops at the first trial that does not improve on the last one; later counts are
                // never tried.
                break;
            }
        }

        // place boxes
        double areaPlaced = 0;
        for (int k = 0; k < bestRowBoxes.length; k++) {
            TreemapDiagramNode node = nodes.get(start + k);
            Rect nodeRect = bestRowBoxes[k];
            placeRecursively(node, nodeRect);
            areaPlaced += node.totalWeight();
        }

        // place subsequent boxes
        if (start + bestRowBoxes.length == nodes.size()) {
            return;
        }
        // Example: a 100x50 rect with weights 6, 3 and 1. One box gives a 60x50 stripe (aspect
        // 1.2). Two boxes give a 90-wide stripe with worst aspect 5.4, so the search stops. The
        // remaining rect is x=60, 40x50 with area 4, and there 3 gets 40x37.5 and 1 gets the last
        // 40x12.5.
        double remainingArea = sumAreas - areaPlaced;
        Rect remainingRect = slice(rect, vertical, areaPlaced, remainingArea, Math.max(sumAreas, 1e-9));
        squarify(remainingRect, remainingArea, nodes, start + bestRowBoxes.length);
    }

    /**
     * Lays out the first numberOfRows nodes from start as one stripe. The stripe's thickness is
     * their share of sumAreas, and each box's length along the stripe is its share of the stripe's
     * weight.
     */
    private Rect[] placeStripe(Rect rect, double sumAreas, List<TreemapDiagramNode> nodes, int start, int numberOfRows,
            boolean vertical) {
        double rectArea = Math.max(sumAreas, 1e-9);
        double rowArea = 0;
        for (int i = 0; i < numberOfRows; i++) {
            rowArea += nodes.get(start + i).totalWeight();
        }
        // If every weight in the stripe is zero, the boxes get zero size instead of NaN.
        rowArea = Math.max(rowArea, 1e-9); // prevent divide-by-zero
        Rect row = slice(rect, vertical, 0, rowArea, rectArea);
        Rect[] result = new Rect[numberOfRows];
        double boxLoc = 0;
        for (int i = 0; i < numberOfRows; i++) {
            double boxArea = nodes.get(start + i).totalWeight();
            Rect box = slice(row, !vertical, boxLoc, boxArea, rowArea);
            result[i] = box;
            boxLoc += boxArea;
        }
        return result;
    }

    // max aspect ratio for a row of boxes
    private double worstAspect(Rect[] row) {
        // Starts at 1, which is a perfect square, so a stripe made only of tiny boxes scores 1.
        double worstAspect = 1.0;
        for (int i = 0; i < row.length; i++) {
            Rect box = row[i];
            // Boxes of area 1 or less are ignored, so zero-weight boxes cannot produce infinite or
            // NaN ratios.
            if (box.area() > 1.0) { // filter out annoyance 1.00001
                double boxAspect = Math.max(box.getHeight() / box.getWidth(), box.getWidth() / box.getHeight());
                worstAspect = Math.max(worstAspect, boxAspect);
            }
        }
        return worstAspect;
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // OUTPUT
    //
    // //////////////////////////////////////////////////////////////////////////

    private void outputShapes(TreemapDiagramNode node) {
        if (node != root) {
            TreemapDiagramNodeDetail prefs = (TreemapDiagramNodeDetail) node.temp;
            // A node with no rows of its own (a grouping level) becomes a non-element shape. A
            // node with rows becomes an element shape for its first row, with every row attached.
            // In both cases the rows of its descendants are attached as structural rows.
            if (node.rows.isEmpty()) {
                ShapeInfo shape = connector.addNonElementShape(prefs.outer, node.styleNames(""));
                if (!node.structuralRows.isEmpty()) {
                    ((Shape) shape).setStructuralRows(node.structuralRows.toArray(new int[node.structuralRows.size()]));
                }
            } else {
                ShapeInfo shape = connector.addElementShape(prefs.outer, node.rows.get(0), node.styleNames(""));
                // Every shape in one subtree shares the counter value current when it is written.
                // The value only changes after a whole subtree with children has been written.
                shape.setKey(Integer.toString(treeBranchCounter));
                ((Shape) shape).setRows(node.rows.toArray(new int[node.rows.size()]));
                if (!node.structuralRows.isEmpty()) {
                    ((Shape) shape).setStructuralRows(node.structuralRows.toArray(new int[node.structuralRows.size()]));
                }
            }
        }
        for (TreemapDiagramNode child : node.children) {
            outputShapes(child);
            if (child.children.size() > 0) {
                treeBranchCounter++;
            }
        }
    }

    private void outputNonElementLabels(TreemapDiagramNode node) {
        if (node != root) {
            TreemapDiagramNodeDetail prefs = (TreemapDiagramNodeDetail) node.temp;
            // Only grouping nodes get separate labels, and only when a matching "_label" target
            // style exists.
            if (node.rows.isEmpty()) {
                String[] styleNames = node.styleNames("_label");
                if (connector.targetStyleExists(styleNames)) {
                    // In field mode, level L nodes come from data column L+1 (level 0 from column
                    // 1). In hierarchical mode the id is always in column 1.
                    int column = hierarchical ? 1 : (1 + node.level);
                    String label = connector.getDataLabel(node.id, column);
                    connector.addNonElementLabel(label, prefs.label, styleNames);
                }
            }
        }
        for (TreemapDiagramNode child : node.children) {
            outputNonElementLabels(child);
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // UTIL
    //
    // //////////////////////////////////////////////////////////////////////////

    private void assembleTreeForFields() {
        // While assembling, each node's temp maps a field value to its child node, so rows with
        // the same value prefix share one path.
        root.temp = new LinkedHashMap();
        for (int row = 0; row < connector.getRowCount(); row++) {
            Double[] data = connector.row(row);
            TreemapDiagramNode node = addFieldsRow(data);
            // Rows with the same full field path end on the same node: their weights add up and it
            // holds several rows.
            setWeightAndRow(row, data, node);
        }
        setStructuralRows(root);
    }

    private void assembleTreeAsHierarchical() {
        // Keyed by the id's label. A later row with the same label replaces the earlier node in
        // the map, so the earlier row gets no node in the tree.
        Map nodes = new LinkedHashMap();
        for (int row = 0; row < connector.getRowCount(); row++) {
            Double[] data = connector.row(row);
            // Rows whose id is null are skipped.
            if (data[1] != null) {
                TreemapDiagramNode node = new TreemapDiagramNode(data[1]);
                setWeightAndRow(row, data, node);
                // temporarily holds the parent's label until the parent is linked below
                node.temp = connector.getDataLabel(data[2], 2);
                nodes.put(connector.getDataLabel(data[1], 1), node);
            }
        }
        for (TreemapDiagramNode node : (Collection<TreemapDiagramNode>) nodes.values()) {
            // If the parent label matches no id, the node hangs directly under the root and
            // becomes a top-level box.
            TreemapDiagramNode parent = (TreemapDiagramNode) nodes.get(node.temp);
            if (parent == null) {
                parent = root;
            }
            parent.children.add(node);
        }
        setStructuralRows(root);
    }

    private void setWeightAndRow(int row, Double[] data, TreemapDiagramNode node) {
        if (node != null) {
            node.rows.add(row);
            // A null size still records the row, but adds no weight.
            if (data[0] != null) { // allow null scalars
                node.nodeOnlyWeight += data[0].doubleValue();
            }
        }
    }

    /**
     * Post-order: a node's structural rows are the own rows of every descendant, gathered from
     * each child's rows and that child's structural rows.
     */
    private void setStructuralRows(TreemapDiagramNode node) {
        for (TreemapDiagramNode child : node.children) {
            setStructuralRows(child);
            node.structuralRows.addAll(child.rows);
            node.structuralRows.addAll(child.structuralRows);
        }
    }

    /**
     * @return childWeight + nodeWeight for this node
     */
    private double initializeTree(TreemapDiagramNode node, int level) {
        // Children's totals must be known before the sort below, because the weight comparator
        // reads totalWeight.
        for (TreemapDiagramNode child : node.children) {
            node.childWeight += initializeTree(child, level + 1);
        }
        BasicFactory.sortList(node.children, new TreemapDiagramNodeComparator(this.sort));
        node.level = level;
        // Removes the field maps or parent labels left by assembly. placeRecursively later fills
        // temp with the box details.
        node.temp = null;
        return node.totalWeight();
    }

    private TreemapDiagramNode addFieldsRow(Double[] data) {
        TreemapDiagramNode node = root;
        // Walks columns 1 and up, making a missing child at each level, and returns the deepest
        // node, which owns the row.
        for (int i = 1; i < data.length; i++) {
            Map children = (Map) node.temp;
            TreemapDiagramNode child = (TreemapDiagramNode) children.get(data[i]);
            if (child == null) {
                child = new TreemapDiagramNode(data[i]);
                node.children.add(child);
                child.temp = new LinkedHashMap();
                children.put(data[i], child);
            }
            node = child;
        }
        return node;
    }

    /**
     * Picks the largest of the four margin strips between the outer and inner boxes. Ties go to
     * top, then bottom, left and right. Example: outer 100x100 with a 20 top inset and 5 elsewhere
     * gives the 100x20 top strip.
     */
    private Rect makeLabelBox(Rect outerBox, Rect innerBox) {
        Rect topStrip = outerBox.copy();
        topStrip.setHeight(innerBox.getY() - outerBox.getY());
        Rect bottomStrip = outerBox.copy();
        bottomStrip.setHeight(outerBox.getMaxY() - innerBox.getMaxY());
        bottomStrip.setY(innerBox.getMaxY());
        Rect leftStrip = outerBox.copy();
        leftStrip.setWidth(innerBox.getX() - outerBox.getX());
        Rect rightStrip = outerBox.copy();
        rightStrip.setWidth(outerBox.getMaxX() - innerBox.getMaxX());
        rightStrip.setX(innerBox.getMaxX());
        Rect result = topStrip;
        if (bottomStrip.area() > result.area())
            result = bottomStrip;
        if (leftStrip.area() > result.area())
            result = leftStrip;
        if (rightStrip.area() > result.area())
            result = rightStrip;
        // When the chosen strip's getExtent().getMin() is under 10, the label uses the whole outer
        // box.
        if (result.getExtent().getMin() < 10.0)
            return outerBox;
        return result;
    }

    /**
     * Returns the part of parentRect running from sliceStart/sliceMax to
     * (sliceStart+sliceSize)/sliceMax along x, or along y when sliceVertically is false. Example:
     * width 200, start 1, size 2, max 4 gives x offset 50 and width 100.
     */
    private Rect slice(Rect parentRect, boolean sliceVertically, double sliceStart, double sliceSize, double sliceMax) {
        double childStartPlusSize = sliceStart / sliceMax;
        double childSize = sliceSize / sliceMax;
        if (sliceVertically) {
            return new Rect(parentRect.getX() + childStartPlusSize * parentRect.getWidth(), parentRect.getY(),
                    childSize * parentRect.getWidth(), parentRect.getHeight());
        } else {
            return new Rect(parentRect.getX(), parentRect.getY() + childStartPlusSize * parentRect.getHeight(),
                    parentRect.getWidth(), childSize * parentRect.getHeight());
        }
    }

}
