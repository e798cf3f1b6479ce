/*
 * Event in the EffectStartEvent group that carries the ChangeEffect given at construction as its
 * source.
 */
package com.ibm.vis.interaction.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.ChangeEffect;

@Copyright
public class EffectStartEvent extends RaveEvent {

    public static final String EVENT_GROUP = "EffectStartEvent";
    /**
     * Set once, returned as is by getEventSource, and null if null was passed.
     */
    private final Object source;

    public EffectStartEvent(ChangeEffect source) {
        super();
        this.source = source;
    }

    @Override
    public String getEventGroup() {
        return EVENT_GROUP;
    }
    
    @Override
    public Object getEventSource() {
        return source;
    }
}
