package com.ibm.vis.interaction.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This event is triggered after the scene tree, as a part of the rendered graphic, is ready to respond to external interaction calls.
 *                  
 */
@Copyright
public class SceneTreeReadyEvent extends RaveEvent {

    /**
     * Group key. Listeners may call into the scene tree once this event arrives.
     */
    public static final String EVENT_GROUP = "SceneTreeReadyEvent";

    @Override
    public String getEventGroup() {
        return EVENT_GROUP;
    }

}
