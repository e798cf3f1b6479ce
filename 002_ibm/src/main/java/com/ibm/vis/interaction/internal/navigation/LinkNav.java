/*
 * Models navigation on a single link that connects two nodes, holding the link and a flag for
 * which end is the current target. Each shift ignores its FeatureShift argument, flips the target
 * to the other end and re-highlights. The flag starts false, so the to-node is the first target
 * and one shift moves it to the from-node. select returns the current target's id, and getId
 * returns the link's own id.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.HighlightState;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.navigation.FeatureShift;

/**
 * object to handle navigation where the link connects two nodes
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class LinkNav extends LinkNavState {
    NavLink link;
    boolean targetIsFromNode;

    LinkNav(NavLink link) {
        this.link = link;
    }

    @Override
    protected void shift(FeatureShift shift, InteractivityImpl interactivityImpl) {
        // Two shifts return to the starting end, whatever the shift direction.
        targetIsFromNode = !targetIsFromNode;
        highlightState(interactivityImpl);
    }

    @Override
    protected String select() {
        return targetIsFromNode ? link.getFrom().getId() : link.getTo().getId();
    }

    @Override
    protected void highlightState(InteractivityImpl interactivityImpl) {
        // The link is added as selected with the HIGHLIGHT code, and the target node is added
        // unselected with its own code, before a single apply call.
        HighlightState highlightState = interactivityImpl.makeHighlightState();

        addHighlight(interactivityImpl, highlightState, link.getLink().getId(), HIGHLIGHT, true);
        // highlight the target node with its own attributes
        int UNHIGHLIGHTCHANGED = 87008;
        // Must match select so that the highlighted end is the one that select reports.
        String unhighlight = targetIsFromNode ? link.getFrom().getId() : link.getTo().getId();
        addHighlight(interactivityImpl, highlightState, unhighlight, UNHIGHLIGHTCHANGED, false);

        highlightState.apply();

    }

    @Override
    protected String getId() {
        return link.getLink().getId();
    }
}
