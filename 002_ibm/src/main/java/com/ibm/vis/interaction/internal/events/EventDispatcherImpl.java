package com.ibm.vis.interaction.internal.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.events.RaveEvent;
import com.ibm.vis.interaction.events.RaveListener;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.internal.LoggerImpl;
import com.ibm.vis.ui.VisController;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\n"
    + "Licensed Materials - Property of IBM\r\n\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + "(C) Copyright IBM Corp. 2013\r\n\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class EventDispatcherImpl implements EventDispatcher {
    /** Listeners keyed on their group. */
    private final Map<Object /* a key */, Collection<RaveListener> /* listenersList */> listenersMap;
    /** Controller passed to the listeners on every update. */
    private final VisController visControl;
    private boolean enabled = true;

    /**
     * If a key equal to this string exists in the Map, it means the listeners under this key 
     * will get all events no matter what the eventSource (SceneItemType) is.
     */
    public static final String EVENT_GROUP_ALL = "EVENT_GROUP_ALL";

    public EventDispatcherImpl(VisController visController) {
        // HashMap is not synchronized; registration and notification are expected on one thread.
        listenersMap = new HashMap<Object, Collection<RaveListener>>();
        this.visControl = visController;
    }

    /**
     * Registers a RaveListener in the {@link #EVENT_GROUP_ALL} group, so it is notified about all events.
     */
    @Override
    public void addListener(RaveListener listener) {
        // Same as adding to EVENT_GROUP_ALL, so removeListener must remove from that group too.
        addListenerToGroup(EVENT_GROUP_ALL, listener);
    }

    @Override
    public void addListenerToGroup(Object eventSource, RaveListener listener) {
        Collection<RaveListener> listeners = listenersMap.get(eventSource);
        if (listeners == null) {
            // A HashSet means registering the same listener twice in one group still notifies it
            // once.
            listeners = new HashSet<RaveListener>();
            listenersMap.put(eventSource, listeners);
        }
        listeners.add(listener);
    }

    @Override
    public void removeListener(RaveListener listener) {
        // Only removes the catch-all registration; registrations under other groups remain.
        removeListenerFromGroup(EVENT_GROUP_ALL, listener);
    }

    @Override
    public void removeListenerFromGroup(Object eventSource, RaveListener listener) {
        Collection<RaveListener> listeners = listenersMap.get(eventSource);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void removeAllListenersFromGroup(Object eventSource) {
        // Drops the whole group entry, so a later add creates a fresh set.
        listenersMap.remove(eventSource);
    }

    @Override
    public Collection<RaveListener> getListeners(Object eventSource) {
        Collection<RaveListener> answer = listenersMap.get(eventSource);
        // Unknown groups yield a new empty set; adding to it does not register anything.
        if (answer == null) {
            answer = new HashSet<RaveListener>();
        }
        // For a known group the live set is returned, so changes to it alter the registrations.
        return answer;
    }

    /**
     * Notify all listeners about the current interaction event.
     */
    @Override
    public void notify(RaveEvent event) {
        if (!enabled) {
            // interaction is turned off
            return;
        }
        // The merged set is a fresh copy, so listeners may add or remove registrations during
        // dispatch without breaking the loop.
        Collection<RaveListener> listeners = getListenersFor(event);
        // The try wraps each listener: one listener throwing is logged as an error and the
        // remaining listeners still get the event.
        for (RaveListener listener : listeners) {
            if (listener != null) {
                try {
                    listener.update(event, visControl);
                }
                catch (Exception e) {
                    LoggerImpl logger = (LoggerImpl) visControl.getLogger();
                    if (logger != null) {
                        logger.error(LogComponent.CommonInteraction, "A listener failed to handle an event: " + e);
                    }
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean b) {
        enabled = b;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns a collection of RaveListeners that will be notified about the 
     * specific event passed to this method. This returned collection comprises 
     * a merged list of listeners who are registered to be notified for
     * <ul>
     * <li>the event source of the event.
     * <li>the event group of the event.
     * <li>all the interaction events.
     * </ul>
     */
    private Collection<RaveListener> getListenersFor(RaveEvent event) {
        // Merging into one set means a listener registered under the source, the group and the
        // catch-all is still called only once per event.
        Set<RaveListener> listenerSet = new HashSet<RaveListener>();
        // By event source, if any
        final Object eventSource = event.getEventSource();
        if (eventSource != null) {
            Collection<RaveListener> listeners = listenersMap.get(eventSource);
            if (listeners != null) {
                listenerSet.addAll(listeners);
            }
        }
        // By event group, if any
        final String eventGroup = event.getEventGroup();
        if (eventGroup != null) {
            Collection<RaveListener> listeners = listenersMap.get(eventGroup);
            if (listeners != null) {
                listenerSet.addAll(listeners);
            }
        }

        // By catch-all (key == EVENT_GROUP_ALL)
        Collection<RaveListener> catchAllListeners = listenersMap.get(EVENT_GROUP_ALL);
        if (catchAllListeners != null) {
            listenerSet.addAll(catchAllListeners);
        }

        // Return list
        return listenerSet;

    }

}
