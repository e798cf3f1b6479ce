/*
 * Wraps one FeaturePart as a link navigation state whose selection and id are that part's id.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.HighlightState;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.navigation.FeatureShift;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Systems\r\n\r\nAcme Systems Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Systems 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems\r\n\r\n")
public class IslandNode extends LinkNavState {

    private final FeaturePart island;

    public IslandNode(FeaturePart featurePartToWrap) {
        island = featurePartToWrap;
    }

    @Override
    protected void shift(FeatureShift featureShift, InteractivityImpl interactivityImpl) {
        // A shift never moves away from the wrapped part; it only highlights it again, whatever
        // the direction.
        highlightState(interactivityImpl);
    }

    @Override
    protected String select() {
        // Selecting the node yields the wrapped part's id unchanged.
        return island.getId();
    }

    @Override
    protected void highlightState(InteractivityImpl interactivityImpl) {
        // Each call builds a new highlight state from interactivityImpl, adds only the island's
        // id, then applies it.
        HighlightState highlightState = interactivityImpl.makeHighlightState();
        addHighlight(interactivityImpl, highlightState, island.getId(), 0, true);
        highlightState.apply();
    }

    @Override
    protected String getId() {
        return island.getId();
    }

}
