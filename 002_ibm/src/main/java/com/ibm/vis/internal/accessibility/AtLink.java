package com.ibm.vis.internal.accessibility;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * A link between two accessible nodes, with an optional intermediate link node.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\r\n\r\n")
public class AtLink {

    final AccessibleNode fromNode;
    final AccessibleNode toNode;
    final String sceneId;
    // The link node may be null.
    private AccessibleNode linkNode;

    AtLink(AccessibleNode fromNode, AccessibleNode toNode, String sceneId, AccessibleNode linkNode) {
        this.fromNode = fromNode;
        this.toNode = toNode;
        this.sceneId = sceneId;
        this.linkNode = linkNode;
    }

    /**
     * @return the intermediate link node, or null if there is none
     */
    public final AccessibleNode getLink() {
        return linkNode;
    }

    public final boolean isFrom(AccessibleNode element) {
        return (fromNode == element);
    }

    public final boolean isTo(AccessibleNode element) {
        return (toNode == element);
    }

    public final String getId() {
        return sceneId;
    }

    /**
     * @param from
     *            the known "from" node
     * @return a label for the other node in this link, followed by the link node's label in parentheses if there is
     *         a link node
     */
    public String getDescriptionForLabel(AccessibleNode from) {
        AccessibleNode to = getOther(from);
        // If from belongs to neither end, getOther returns null and this call throws
        // NullPointerException.
        String s = to.getLinkLabel();
        if (linkNode != null) {
            // With link label "L" and other label "X" this gives "X ( L )"; a null label shows as
            // "null".
            s += " ( " + linkNode.getLinkLabel() + " )";
        }
        return s;
    }

    /**
     * @param from
     *            the known "from" node
     * @return the other node of the link
     */
    public AccessibleNode getOther(AccessibleNode from) {
        // Ends are compared by identity, not equals; when from is both ends, toNode is returned.
        if (isFrom(from)) {
            return toNode;
        } else if (isTo(from)) {
            return fromNode;
        }
        return null;
    }
}
