/*
 * Stores one interactivity method per type code, keyed by its getType value; registering another
 * method with the same code replaces the earlier one but keeps its original position.
 */
package com.ibm.vis.interaction.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InteractivityRegistry {
    Map<Integer, InteractivityMethod> map = new LinkedHashMap<Integer, InteractivityMethod>();

    public InteractivityRegistry() {
    }

    public InteractivityMethod get(int type) {
        return map.get(type);
    }

    public void register(InteractivityMethod interactivity) {
        map.put(interactivity.getType(), interactivity);
    }

    public List<InteractivityMethod> getAll() {
        // Returns a new list in first-registration order, so changing it leaves the registry
        // untouched.
        return new ArrayList<InteractivityMethod>(map.values());
    }
}
