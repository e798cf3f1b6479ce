/*
 * Carries no data: getType and getEventSource keep RaveEvent's null defaults, leaving the group
 * name.
 */
package com.ibm.vis.interaction.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright
public class SpecChangeEvent extends RaveEvent {

    public static final String EVENT_GROUP = "SpecChangeEvent";
    
    @Override
    public String getEventGroup() {
        return EVENT_GROUP;
    }

}
