/*
 * Base class for the navigation states over nodes and links, which LinkNavigation looks up by id.
 * Subclasses supply shift, select, highlightState and getId. The two helpers here turn scene ids
 * into scene items and add them to a HighlightState under a given highlight code. The caller
 * applies the state once it has all its entries.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.HighlightState;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.internal.SceneState;
import com.ibm.vis.interaction.navigation.FeatureShift;

import java.util.ArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
abstract class LinkNavState {
    protected static final int HIGHLIGHT = 0;

    protected abstract void shift(FeatureShift featureShift, InteractivityImpl interactivityImpl);

    /**
     * Does nothing by default; subclasses that do not override it leave their target unchanged
     * when it is called.
     */
    protected void toggleTarget(InteractivityImpl interactivityImpl) {
    }

    protected abstract String select();

    protected abstract void highlightState(InteractivityImpl interactivityImpl);

    protected abstract String getId();

    protected void addToHighlightState(InteractivityImpl interactivityImpl, HighlightState highlightState, ArrayList<String> ids, int highlight,
            boolean isSelected) {
        // A null list adds nothing to the state, and no selection is changed.
        if (ids == null)
            return;

        // get scene items for ids
        SceneItem[] items = null;
        // For selected items, the scene state's selection set for this code is replaced by the
        // ids. The items are then read back through getSelected, so they come from the selection
        // rather than from the ids directly.
        if (isSelected) {
            SceneState sceneState = interactivityImpl.getSceneState();
            // update selection set and get SceneItems
            sceneState.setSelectedItemsIDs(ids, highlight);
            items = interactivityImpl.getSelected(highlight);
        } else {
            SceneState sceneState = interactivityImpl.getSceneState();
            // Unselected ids are looked up one by one, keeping their order, without touching the
            // selection set.
            items = new SceneItem[ids.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = sceneState.getById(ids.get(i));
            }
        }

        // add highlight items to highlight state
        highlightState.setMultiple(items, highlight);

    }

    /**
     * Wraps one id in a list so single items take the same path as sets.
     */
    protected void addHighlight(InteractivityImpl interactivityImpl, HighlightState highlightState, String id, int highlight, boolean isSelected) {
        ArrayList<String> temp = new ArrayList<String>();
        temp.add(id);
        addToHighlightState(interactivityImpl, highlightState, temp, highlight, isSelected);
    }

}
