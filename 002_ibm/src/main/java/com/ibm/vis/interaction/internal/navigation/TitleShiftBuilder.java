/*
 * Picks the feature part where title navigation starts. addShifts walks the part map and keeps the
 * part it visits last, and getFirst returns that part, so getFirst returns null until addShifts
 * has run on a non-empty map.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Ltd. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public class TitleShiftBuilder extends FeaturePartShiftBuilder {
    private FeaturePart first;

    protected TitleShiftBuilder(String graphIndex) {
        super(graphIndex);
	}

    /**
     * Keeps the last feature part of the map as the first part.
     */
	@Override
    protected void addShifts(HashMap<String, FeaturePart> partMap, HashMap<String, ArrayList<SceneNode>> sceneNodeMap) {
        Iterator<String> iterator = partMap.keySet().iterator();
        while (iterator.hasNext()) {
            // HashMap iteration order is unspecified, so the kept part depends on the map's
            // internal order, not on insertion order; an empty map leaves the previous value in
            // place.
            first = partMap.get(iterator.next());
        }
	}

    @Override
    protected FeaturePart getFirst(HashMap<String, ArrayList<FeaturePart>> lists) {
        return first;
    }
}
