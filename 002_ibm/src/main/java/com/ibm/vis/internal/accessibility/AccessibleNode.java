/*
 * A node of an accessibility tree that wraps an AccessibleInfo, its child nodes, the scene id it
 * stands for, the scene ids of nodes whose labels were merged into it, and its links. Tree ids are
 * handed out lazily from a counter shared by every node. getSceneIds gathers ids over the whole
 * subtree. mergeLabel folds another node's label into this node's label.
 */
package com.ibm.vis.internal.accessibility;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;

/**
 * This is the node since the links need to be turned into tree elements, too.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\r\n\r\n")
public class AccessibleNode {
    /**
     * Shared by all nodes and only advanced in getAtTreeId, so ids are numbered in the order they
     * are first requested.
     */
    private static int uidCounter = 0;
    private static final String ID_BASE = "raveA11y_";

    private final ArrayList<AccessibleNode> children;
    private AccessibleInfo info;

    private String sceneId;
    /**
     * Stays null until mergeLabel runs; it holds the scene ids of nodes whose labels were merged
     * in.
     */
    private ArrayList<String> labelIds;
    private String treeId;

    /**
     * Created by the first addLink, so getAtLinks returns null for a node without links.
     */
    private ArrayList<AtLink> links;

    public AccessibleNode(AccessibleInfo info, String id) {
        // A null info becomes an empty one, so later calls on info need no null check.
        this.info = (info == null) ? new AccessibleInfo() : info;
        this.children = new ArrayList<AccessibleNode>();
        this.sceneId = id;
        // treeId gets assigned later.
    }

    /**
     * @return the uid for the AccessibleNode, a non-empty string
     */
    public final String getAtTreeId() {
        // For example, with the counter at 3 this sets "raveA11y_3" and moves the counter to 4;
        // later calls return the same id.
        if (treeId == null) {
            treeId = ID_BASE + uidCounter++;
        }
        return treeId;
    }

    public final AccessibleInfo getAccessible() {
        return info;
    }

    public final void setAccessible(AccessibleInfo accessible) {
        info = accessible;
    }

    public final ArrayList<AccessibleNode> getChildren() {
        return children;
    }

    public final void addChild(AccessibleNode child) {
        children.add(child);
    }

    public final void setSceneId(String id) {
        this.sceneId = id;
    }

    /** Add a link to this node. */
    final void addLink(AtLink atl) {
        if (links == null) {
            links = new ArrayList<AtLink>();
        }
        links.add(atl);
    }

    /**
     * @return a list of the links, or null if none were added
     */
    public final ArrayList<AtLink> getAtLinks() {
        return links;
    }

    public ArrayList<String> getSceneIds() {
        ArrayList<String> ret = new ArrayList<String>();
        if (sceneId != null) {
            ret.add(sceneId);
        }
        // recurse
        for (AccessibleNode child : children) {
            // The result lists this node's id first, then the descendants depth-first, then the
            // merged label ids.
            ret.addAll(child.getSceneIds());
        }
        if (labelIds != null) {
            ret.addAll(labelIds);
        }
        return ret;
    }

    public String getSceneId() {
        return sceneId;
    }

    protected void mergeLabel(AccessibleNode another, String delim) {
        if (labelIds == null) {
            labelIds = new ArrayList<String>();
        }
        // The other node's id is recorded even when it has no label.
        labelIds.add(another.getSceneId());
        String simpleLabel = another.info.getStringProperty(AccessibleInfo.LABEL);
        if (simpleLabel == null) {
            return;
        }
        info.setStringProperty(AccessibleInfo.SIMPLE_LABEL, simpleLabel);
        String current_label = info.getStringProperty(AccessibleInfo.LABEL);
        // With no label of its own, the node falls back to its summary text.
        if (current_label == null) {
            current_label = info.getLabelFromSummary(delim);
        }
        if (current_label == null) {
            current_label = simpleLabel;
        } else {
            // For example, simpleLabel "Sales", current label "Q1" and delim ", " give "Sales,
            // Q1".
            current_label = simpleLabel + delim + current_label;
        }
        info.setStringProperty(AccessibleInfo.LABEL, current_label);
    }

    /**
     * @return the label to be used for this link. This is accessible.simpleLabel, but with a fallback to
     *         accessible.label when there is no simpleLabel.
     */
    public String getLinkLabel() {
        // The simple label is set by mergeLabel; without one, the full label is used.
        String label = info.getStringProperty(AccessibleInfo.SIMPLE_LABEL);
        if (label == null) {
            label = info.getStringProperty(AccessibleInfo.LABEL);
        }
        return label;
    }
}
