/*
 * Orders siblings by descending total weight when byWeights is set, otherwise by ascending id.
 */
package com.ibm.vis.engine.internal.diagram.treemap;

import java.util.Comparator;

public class TreemapDiagramNodeComparator implements Comparator<TreemapDiagramNode> {

    private final boolean byWeights;

    public TreemapDiagramNodeComparator(boolean byWeights) {
        this.byWeights = byWeights;
    }

    @Override
    public int compare(TreemapDiagramNode o1, TreemapDiagramNode o2) {
        // The ids are taken in swapped order, so the same descending test yields ascending ids.
        double t1 = byWeights ? o1.totalWeight() : o2.id;
        double t2 = byWeights ? o2.totalWeight() : o1.id;
        return t1 < t2 ? 1 : t1 > t2 ? -1 : 0;
    }

}
