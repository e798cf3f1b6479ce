/*
 * One treemap tree node: its id, children, own data rows and the rows of its descendants. Weight
 * is split into nodeOnlyWeight from its own rows and childWeight, the sum that the diagram fills
 * in from the children. temp is shared scratch space whose type depends on the build phase.
 */
package com.ibm.vis.engine.internal.diagram.treemap;

import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

import java.util.ArrayList;
import java.util.List;

public class TreemapDiagramNode {
    public final double id;
    public final List<TreemapDiagramNode> children;
    public final IntPrimitiveArrayList rows;
    public final IntPrimitiveArrayList structuralRows; // rows of all descendant nodes
    public int level;
    public double nodeOnlyWeight;
    public double childWeight;
    public Object temp; // transient scratch: child lookup map, parent label, or TreemapDiagramNodeDetail

    public TreemapDiagramNode(double id) {
        this.id = id;
        this.children = new ArrayList<TreemapDiagramNode>();
        this.rows = new IntPrimitiveArrayList();
        this.structuralRows = new IntPrimitiveArrayList();
        this.nodeOnlyWeight = 0.0;
        this.childWeight = 0.0;
    }

    public String[] styleNames(String labelSuffix) {
        if (children.isEmpty()) {
            // A leaf at level 1 with suffix "_label" gets "level_leaf_label" and "level_1_label".
            // Inner nodes get the level name first, then "level_inner".
            return new String[] {"level_leaf" + labelSuffix, "level_" + level + labelSuffix};
        } else {
            return new String[] {"level_" + level + labelSuffix, "level_inner" + labelSuffix};
        }
    }

    public double totalWeight() {
        return nodeOnlyWeight + childWeight;
    }

    public boolean isElement() {
        return !rows.isEmpty();
    }

    /**
     * Counts the leaves under this node. A node with no children counts as one.
     */
    public int containedLeafNodes() {
        if (children.isEmpty()) {
            return 1;
        }
        int sum = 0;
        for (TreemapDiagramNode child : children) {
            sum += child.containedLeafNodes();
        }
        return sum;
    }

}
