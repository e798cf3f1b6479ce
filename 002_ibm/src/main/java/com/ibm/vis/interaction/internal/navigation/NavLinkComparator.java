/*
 * Orders the links around one node for navigation. Links leaving the node come before links
 * entering it. Within each group, links are ordered by the anchor of their other end, first by x
 * and then by y.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;

import java.util.Comparator;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class NavLinkComparator implements Comparator<NavLink> {
    // links going out from this node sort before links coming into it
    private FeaturePart node;

    /**
     * The node must be the same instance stored in the links, because isFrom compares by identity.
     */
    NavLinkComparator(FeaturePart node) {
        this.node = node;
    }

    /**
     * @param o1
     * @param o2
     * @return comparison result
     */
    @Override
    public int compare(NavLink o1, NavLink o2) {
        boolean o1From = o1.isFrom(node);
        boolean o2From = o2.isFrom(node);
        // A link where the node is not the from end is treated as incoming, even if the node is at
        // neither end.
        if (o1From && !o2From)
            return -1;
        if (!o1From && o2From)
            return 1;
        Point anchor1, anchor2;
        // For outgoing links, the far end is the to node, and for incoming links it is the from
        // node.
        if (o1From) {
            anchor1 = o1.getTo().getAnchor();
            anchor2 = o2.getTo().getAnchor();
        } else {
            anchor1 = o1.getFrom().getAnchor();
            anchor2 = o2.getFrom().getAnchor();
        }
        double diffx = anchor1.getX() - anchor2.getX();
        if (diffx < 0.0)
            return -1;
        if (diffx > 0.0)
            return 1;

        // Y only decides ties on x. For example, outgoing links with far anchors at (1,5) and
        // (1,3) sort with the (1,3) one first.
        double diffy = anchor1.getY() - anchor2.getY();
        if (diffy < 0.0)
            return -1;
        if (diffy > 0.0)
            return 1;
        return 0;
    }
}
