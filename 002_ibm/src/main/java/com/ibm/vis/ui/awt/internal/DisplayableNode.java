/*
 * Renders an accessible node as a short HTML-like text. toString reads the label (or a field
 * summary), type, role and hint from the node's accessible info, in that fixed order, joins them
 * with "<br>", and then appends the node's links. Static flags shared by every instance decide
 * which parts appear, so changing one flag affects every node rendered afterwards.
 */
package com.ibm.vis.ui.awt.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.internal.accessibility.AccessibleInfo;
import com.ibm.vis.internal.accessibility.AccessibleNode;
import com.ibm.vis.internal.accessibility.AtLink;

import java.util.ArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class DisplayableNode {

    /**
     * Process-wide switches that toString reads on each call; by default only the label and the
     * links are shown.
     */
    public static boolean showLabel = true;
    public static boolean showRole = false;
    public static boolean showHint = false;
    public static boolean showLinks = true;
    public static boolean showType = false;

    private AccessibleNode node;
    
    public DisplayableNode(AccessibleNode node) {
        this.node = node;
    }
    
    public AccessibleNode getNode() {
        return node;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        // Tracks whether anything has been written yet, so "<br>" only goes between parts and
        // never leads. For example, label "Sales" and type "bar" with showType on give
        // "Sales<br>bar".
        boolean empty = true;
        AccessibleInfo info = node.getAccessible();
        if (showLabel) {
            String label = info.getStringProperty("label");
            
            if (label != null) {
                text.append(label);
                empty = false;
            } else {
                // now check for a fieldSummary
                Object fieldSummary = info.getProperty("fieldSummary");
                if (fieldSummary != null) {
                    text.append(fieldSummary.toString());
                    empty = false;
                }
            }
        }
        if (showType) {
            String type = info.getStringProperty("type");
            if (type != null) {
                if (!empty) {
                    text.append("<br>");
                }
                text.append(type);
                empty = false;
            }
        }
        if (showRole) {
            String role = info.getStringProperty("role");
            if (role != null) {
                if (!empty) {
                    text.append("<br>");
                }
                text.append(role);
                empty = false;
            }
        }
        if (showHint) {
            String hint = info.getStringProperty("hint");
            if (hint != null) {
                if (!empty) {
                    text.append("<br>");
                }
                text.append(hint);
                empty = false;
            }
        }
        if (showLinks) {
            ArrayList<AtLink> links = node.getAtLinks();
            if (links != null) {
                ArrayList<AtLink> linksTo = new ArrayList<AtLink>();
                ArrayList<AtLink> linksFrom = new ArrayList<AtLink>();
                // A link starting at this node is listed under "link to", and one ending at it
                // under "link from". A link that is both appears only as "link to", and one that
                // is neither is dropped.
                for (AtLink link : links) {
                    if (link.isFrom(node)) {
                        linksTo.add(link);
                    } else if (link.isTo(node)) {
                        linksFrom.add(link);
                    }
                }
                // Link text follows the other parts directly with no "<br>" separator; each
                // heading supplies its own leading space.
                addLinks(text, linksTo, node, " link to: ");
                addLinks(text, linksFrom, node, " link from: ");
            }
        }
        return text.toString();
    }

    private void addLinks(StringBuilder text, ArrayList<AtLink> links, AccessibleNode node, String heading) {
        
        // Writes nothing, not even the heading, for an empty list. Each description is followed by
        // a space, so the text ends with a trailing space.
        if (!links.isEmpty()) {
            text.append(heading);
            for (AtLink a11yLink : links) {
                text.append(a11yLink.getDescriptionForLabel(node) + " ");
            }
        }
    }

    public ArrayList<String> getSceneIds() {
        return node.getSceneIds();
    }

    public ArrayList<AtLink> getLinks() {
        return node.getAtLinks();
    }
}
