package com.ibm.vis.interaction.internal.dragging;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.internal.SceneItemImpl;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.PositionOverrideSpec;

import java.util.ArrayList;

/**
 * Dragging support for nodes.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public class NodeDragging extends AbstractDragging {
    /*
     * The grammar instance and element that is updated by dragging.
     */
    protected int grammarIndex = -1;
    /**
     * Both indices are set by selectDragItems for every item with indices, so they may point to a
     * later non-node item if no graph node is found.
     */
    protected int elementIndex = -1;

    private LayoutSpec layout;
    private boolean swapXY;
    private boolean reflectY;

    public NodeDragging(InteractivityImpl interactivity) {
        super(interactivity);
    }

    /**
     * Select the first graph node.
     */
    @Override
    protected SceneItem[] selectDragItems(SceneItem[] selectedItems) {
        ArrayList<SceneItem> data = new ArrayList<SceneItem>();
        for (SceneItem hItem : selectedItems) {
            Integer gi = hItem.grammarIndex();
            Integer ei = hItem.elementIndex();
            if (ei != null && gi != null) {
                grammarIndex = gi.intValue();
                elementIndex = ei.intValue();
                Element e = grammar[grammarIndex].elements[elementIndex];
                if (SceneIdUtil.isGraphNode(hItem, e)) {
                    data.add(hItem);
                    break;
                }
            }
        }
        return data.toArray(new SceneItem[data.size()]);
    }

    /**
     * Modify the element positioning, using positionOverride to override the graph
     * algorithm.
     */
    private void modifySpec(Point p, int nodeIndex) {
        Dim physicalDim = getPhysicalSize(grammarIndex);

        // Node positions are stored as fractions of the area, with y counted from the bottom.
        // Example: p (100, 150) in 400 by 300 gives x 0.25 and y 0.5.
        double widthFraction = p.getX() / physicalDim.getWidth();
        double heightFraction = (physicalDim.getHeight() - p.getY()) / physicalDim.getHeight();

        // Orientation settings convert screen fractions into the layout's own axes.
        if (swapXY) {
            double tmp = heightFraction;
            heightFraction = widthFraction;
            widthFraction = tmp;
        }
        if (reflectY) {
            heightFraction = 1 - heightFraction;
        }

        PositionOverrideSpec pos = new PositionOverrideSpec();
        pos.node = nodeIndex;
        pos.x = widthFraction;
        pos.y = heightFraction;
        layout.positionOverride = modifyPositionOverride(layout.positionOverride, pos);
    }

    /**
     * Keeps at most one override per node id, with the latest override last.
     */
    private static PositionOverrideSpec[] modifyPositionOverride(final PositionOverrideSpec[] existingSpecs, final PositionOverrideSpec overrideSpec) {
        PositionOverrideSpec[] newSpecs;

        // If there are no existing specs we create an array with the override as the only member.
        if (existingSpecs == null) {
            newSpecs = new PositionOverrideSpec[] { overrideSpec };

        } else {
            // If the node id is already listed in position override spec, we'll modify in situ.
            int modifyPositionOverrideSpecsIndex = -1;
            // Assumes every existing spec has a non-null node.
            int nodeId = overrideSpec.node.intValue();
            int existingSpecsLength = existingSpecs.length;

            for (int i = 0; modifyPositionOverrideSpecsIndex == -1 && i < existingSpecsLength; i++) {
                if (existingSpecs[i].node.intValue() == nodeId) {
                    modifyPositionOverrideSpecsIndex = i;
                }
            }

            // If there isn't an override spec already for the node, make a new array.
            if (modifyPositionOverrideSpecsIndex == -1) {
                newSpecs = new PositionOverrideSpec[existingSpecsLength + 1];
                for (int i = 0; i < existingSpecsLength; i++) {
                    newSpecs[i] = existingSpecs[i];
                }
                newSpecs[existingSpecsLength] = overrideSpec;

            } else {
                // If there is an existing spec for this node, shove everything down one and add the override as the last spec.
                for (int i = modifyPositionOverrideSpecsIndex; i < existingSpecsLength - 1; i++) {
                    existingSpecs[i] = existingSpecs[i + 1];
                }
                existingSpecs[existingSpecsLength - 1] = overrideSpec;
                newSpecs = existingSpecs;
            }
        }

        return newSpecs;
    }

    /**
     * Check if the hit shape can be dragged or not.
     *
     * @param item
     * @param g
     * @return
     */
    @Override
    public boolean isSupported(SceneItem item, Grammar[] g) {
        Integer gi = item.grammarIndex();
        Integer ei = item.elementIndex();
        if (ei != null && gi != null) {
            Element e = g[gi].elements[ei];
            if (e.layout != null && e.layout.isGraph()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void stopDrag() {
        if (totalAmountMoved.getX() == 0 && totalAmountMoved.getY() == 0) {
            // No modification
            super.stopDrag();
            return;
        }

        // update the layout based on layout values
        setLayoutProperties();
        IntPrimitiveArrayList includedNodes = new IntPrimitiveArrayList();
        // Scans backwards; includedNodes makes each row key use the position of the last highlight
        // item that holds it, once only.
        for (int i = getHighlightItems().length - 1; i >= 0; i--) {
            Rect physBounds = ((SceneItemImpl) getHighlightItems()[i]).getSceneNode().getPhysicalBounds();
            if (physBounds != null) {
                Point p = physBounds.getCenter();
                int[] rows = originalElements[i].getRows();

                if (rows != null) {
                    for (int key : rows) {
                        if (!includedNodes.contains(key)) {
                            modifySpec(p, key);
                            includedNodes.add(key);
                        }
                    }
                }
            }
        }
        super.stopDrag();
    }

    /**
     * Get values from the layout properties for swapXY and reflectY layout properties.
     */
    private void setLayoutProperties() {
        layout = currentSpec.grammar[grammarIndex].elements[elementIndex].positioning;
        swapXY = false;
        reflectY = false;
        // Dag and tree layouts, and any orientation not listed, keep no swap and no reflection.
        if ("dag".equals(layout.method) || "tree".equals(layout.method)) {
            // dag and tree layouts keep the defaults.
        } else {
            if ("right-to-left".equals(layout.orientation)) {
                swapXY = true;
                reflectY = false;
            } else if ("bottom-to-top".equals(layout.orientation)) {
                swapXY = false;
                reflectY = true;
            } else if ("left-to-right".equals(layout.orientation)) {
                swapXY = true;
                reflectY = true;
            }
        }
    }
}
