package com.ibm.vis.interaction.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This event is triggered while the vis control is being destroyed.
 *                  
 */
@Copyright
public class VisControlBeingDestroyedEvent extends RaveEvent
{
    /**
     * Group key for the event sent while destruction is still in progress.
     */
    public static final String EVENT_GROUP = "VisControlBeingDestroyedEvent";

    @Override
    public String getEventGroup()
    {
        return EVENT_GROUP;
    }
}
