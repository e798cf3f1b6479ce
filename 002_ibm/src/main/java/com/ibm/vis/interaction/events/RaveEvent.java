package com.ibm.vis.interaction.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Base class for events. The group is required; the type and the source default to null.
 */
@Copyright
public abstract class RaveEvent {

    public abstract String getEventGroup();

    /**
     * Returns source-specific type, which can be used in listeners' filters.
     * 
     * @return type of the event.
     */
    public String getType() {
        // A null result means the event has no finer type than its group.
        return null;
    }

    public Object getEventSource() {
        return null;
    }
    
    
}
