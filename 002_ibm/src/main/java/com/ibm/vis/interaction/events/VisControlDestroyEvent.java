package com.ibm.vis.interaction.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This event is triggered when the vis control is destroyed.
 *                  
 */
@Copyright
public class VisControlDestroyEvent extends RaveEvent
{
    /**
     * Group key for the event sent once the control is destroyed.
     */
    public static final String EVENT_GROUP = "VisControlDestroyEvent";

    @Override
    public String getEventGroup()
    {
        return EVENT_GROUP;
    }
}
