/*
 * Holds one link together with the node parts at its two ends. All three fields are final, so a
 * NavLink never changes after it is built.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class NavLink {
    final FeaturePart fromNode;
    final FeaturePart toNode;
    final FeaturePart link;

    NavLink(FeaturePart fromNode, FeaturePart toNode, FeaturePart link) {
        this.fromNode = fromNode;
        this.toNode = toNode;
        this.link = link;
    }

    final FeaturePart getFrom() {
        return fromNode;
    }

    final FeaturePart getTo() {
        return toNode;
    }

    final FeaturePart getLink() {
        return link;
    }

    /**
     * Compares by identity, so the caller must pass the same FeaturePart instance that was stored,
     * not an equal copy.
     */
    final boolean isFrom(FeaturePart node) {
        return node == fromNode;
    }
}
