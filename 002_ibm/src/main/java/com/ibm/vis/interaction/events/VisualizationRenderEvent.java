package com.ibm.vis.interaction.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This event is triggered when the visualization is rendered.
 *                  
 */
@Copyright
public class VisualizationRenderEvent extends RaveEvent
{
    /**
     * Group key for the event sent each time the visualization is rendered.
     */
    public static final String EVENT_GROUP = "VisualizationRenderEvent";

    @Override
    public String getEventGroup()
    {
        return EVENT_GROUP;
    }
}
