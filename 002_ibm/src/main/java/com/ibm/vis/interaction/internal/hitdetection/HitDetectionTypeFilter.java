package com.ibm.vis.interaction.internal.hitdetection;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.internal.SceneItemImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;

@Copyright("\r\n\r\n"
    + "Licensed Materials - Property of IBM\r\n\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + "(C) Copyright IBM Corp. 2013\r\n\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class HitDetectionTypeFilter implements HitDetectionFilter {
    private final String type;

    /**
     * A null type matches every node.
     */
    public HitDetectionTypeFilter(String type) {
        // a null type matches every node
        this.type = type;
    }

    @Override
    public boolean matches(SceneNode node) {
        // We will do a type match by comparing the indicated type with the 
        // type specified by the scene item id
        return type == null || type.equals(SceneItemImpl.getSceneType(node.getId()));
    }

}
