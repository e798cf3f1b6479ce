/*
 * Routes generic events to a ChangeEffectListener: the event's group string picks which callback
 * runs, and the event source is cast to the ChangeEffect passed on. Events of any other group are
 * dropped, and the controller argument is not used.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.ChangeEffect;
import com.ibm.vis.interaction.events.RaveEvent;
import com.ibm.vis.interaction.events.RaveListener;
import com.ibm.vis.ui.VisController;

/**
 * Adapts a deprecated {@link ChangeEffectListener} to the {@link RaveListener} interface.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class ChangeEffectListenerBackwardCompatWrapper implements RaveListener {
    /**
     * Receives the translated callbacks; set once at construction.
     */
    private final ChangeEffectListener listener;

    public ChangeEffectListenerBackwardCompatWrapper(ChangeEffectListener listener) {
        this.listener = listener;
    }

    public void update(RaveEvent event, VisController controller) {
        // Putting the constant first means a null event group matches neither branch instead of
        // throwing.
        if ("EffectStartEvent".equals(event.getEventGroup())) {
            // The cast throws ClassCastException if a start event's source is not a ChangeEffect.
            listener.onEffectStart((ChangeEffect) event.getEventSource());
        } else if ("EffectEndEvent".equals(event.getEventGroup())) {
            listener.onEffectEnd((ChangeEffect) event.getEventSource());
        }
    }
}
