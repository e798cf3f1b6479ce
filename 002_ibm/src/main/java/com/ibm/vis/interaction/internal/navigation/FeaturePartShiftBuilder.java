package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.ArrayList;
import java.util.HashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Systems\r\n\r\nAcme Systems Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Systems 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems\r\n\r\n")
abstract class FeaturePartShiftBuilder {
    protected String[] orderedKeys;
    protected int baseIdLength;
    private HashMap<String, Integer> keyMap;


    /**
     * @param map
     * @param parent
     */
    protected abstract void addShifts(HashMap<String, FeaturePart> map,
                                      HashMap<String, ArrayList<SceneNode>> parent);


    /**
     * @param baseId
     */
    protected FeaturePartShiftBuilder(String baseId){
        // Only the length of the base id is kept, for subclasses that cut ids after this prefix.
        baseIdLength = baseId.length();
    }

    /**
     * The map is important for accessing the lists.
     * @param orderedList
     */
    protected void makeKeyMap (ArrayList<String>orderedList) {
        // keyMap maps each key to its position, so a key's rank in orderedKeys can be looked up
        // directly.
        orderedKeys = orderedList.toArray(new String[orderedList.size()]);
        keyMap = new HashMap<String, Integer>();
        for (int i=0; i< orderedKeys.length; i++){
            keyMap.put(orderedKeys[i], i);
        }
    }

    /**
     * @param listMap
     * @return the first part of the list for the first ordered key, or null
     */
    protected FeaturePart getFirst(HashMap<String, ArrayList<FeaturePart>>listMap){
        // Requires makeKeyMap to have run with a non-empty list, or this throws.
        ArrayList<FeaturePart> firstList = listMap.get(orderedKeys[0]);
        return ((firstList != null) && (!firstList.isEmpty())) ? firstList.get(0) : null;
    }

    /**
     * @param id
     * @return the title key, or null if the id contains LB or is a part id
     */
    static String makeTitleKey(String id){
        // Any id without "LB" that is not a part id maps to the title key T.
        if (id.indexOf("LB") == -1 &&
                (!SceneIdUtil.isPartId(id)))
            return FeatureOrganizer.T;
        else
            return null;
    }

}
