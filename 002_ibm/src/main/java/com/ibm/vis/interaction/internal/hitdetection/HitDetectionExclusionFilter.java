package com.ibm.vis.interaction.internal.hitdetection;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.SceneItemImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.HashSet;
import java.util.Set;

@Copyright("\r\n\r\n"
    + "Licensed Materials - Property of IBM\r\n\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + "(C) Copyright IBM Corp. 2013\r\n\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class HitDetectionExclusionFilter implements HitDetectionFilter {
    /**
     * Null means nothing is excluded.
     */
    private final Set<String> excludeItems;

    /**
     * Create an exclusion filter with the ids of the items to be ignored.
     * @param ignore an array of {@link SceneItem} that will be ignored for hit detection.
     */
    public HitDetectionExclusionFilter(SceneItem[] ignore) {
        // ignore null reference
        if (ignore == null || ignore.length == 0) {
            // Null or empty input leaves the filter passing every node.
            excludeItems = null;
            return;
        }

        excludeItems = new HashSet<String>();
        // Every item must be a SceneItemImpl; another SceneItem implementation throws
        // ClassCastException.
        for (SceneItem item : ignore) {
            // skip items without an id
            String id = ((SceneItemImpl) item).id;
            if (id != null) {
                excludeItems.add(id);
            }
        }
    }

    @Override
    public boolean matches(SceneNode node) {
        // check that the id is not filtered out
        if (excludeItems != null) {
            String id = node.getId();
            // Nodes without an id can never be excluded.
            if (id != null && excludeItems.contains(id)) {
                return false;
            }
        }
        return true;
    }

}
