/*
 * Abstract base whose events share one group and differ by the type string given at construction.
 */
package com.ibm.vis.interaction.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright
public abstract class InteractivityEvent extends RaveEvent {

    public static final String EVENT_GROUP = "InteractivityEvent";
    
    private final String type;

    public InteractivityEvent(String type){
        this.type = type;
    }
    
    @Override
    public String getEventGroup() {
        return EVENT_GROUP;
    }

    /**
     * Overrides RaveEvent's null default, so listeners can filter on this type.
     */
    @Override
    public String getType() {
        return type;
    }
    
}
