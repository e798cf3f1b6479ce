package com.ibm.vis.interaction.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This event is triggered when the vis control starts up.
 *                  
 */
@Copyright
public class VisControlStartupEvent extends RaveEvent
{
    /**
     * Group key for the event sent when the vis control starts up.
     */
    public static final String EVENT_GROUP = "VisControlStartupEvent";

    @Override
    public String getEventGroup()
    {
        return EVENT_GROUP;
    }
}
