/*
 * Passes a scene node for hit detection only when it carries at least one metadata entry.
 */
package com.ibm.vis.interaction.internal.hitdetection;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.Map;

@Copyright("\r\n\r\n"
    + "Licensed Materials - Property of IBM\r\n\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + "(C) Copyright IBM Corp. 2013\r\n\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class HitDetectionMetaFilter implements HitDetectionFilter {
    @Override
    public boolean matches(SceneNode node) {
        // The cast assumes each node is a SceneNodeImpl; any other SceneNode type throws
        // ClassCastException.
        SceneNodeImpl nodeImpl = (SceneNodeImpl) node;
        Map<?, ?> metaMap = nodeImpl.getMetaMap();
        // A null map and an empty map both reject the node.
        if (metaMap == null || metaMap.size() <= 0)
            return false;
        return true;
    }

}
