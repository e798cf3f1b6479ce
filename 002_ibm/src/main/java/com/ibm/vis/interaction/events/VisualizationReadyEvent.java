package com.ibm.vis.interaction.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 *
 * This event is triggered when the visualization is ready.
 * 
 */
@Copyright
public class VisualizationReadyEvent extends RaveEvent
{
    /**
     * Group key for the event sent when the visualization is ready.
     */
    public static final String EVENT_GROUP = "VisualizationReadyEvent";

    @Override
    public String getEventGroup()
    {
        return EVENT_GROUP;
    }
}
