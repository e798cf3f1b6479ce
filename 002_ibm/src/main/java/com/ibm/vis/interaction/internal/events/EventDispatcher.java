/*
 * Declares the contract for registering RaveListeners under group keys of any object type,
 * delivering RaveEvents to them, and switching delivery on or off. EventDispatcherImpl implements
 * it with a map from each group to a set of listeners.
 */
package com.ibm.vis.interaction.internal.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.events.RaveEvent;
import com.ibm.vis.interaction.events.RaveListener;

import java.util.Collection;

@Copyright("\r\n\r\n"
    + "Licensed Materials - Property of IBM\r\n\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + "(C) Copyright IBM Corp. 2013\r\n\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public interface EventDispatcher {
    void addListener(RaveListener listener);

    void addListenerToGroup(Object group, RaveListener listener);

    void removeListener(RaveListener listener);

    void removeListenerFromGroup(Object group, RaveListener listener);

    void removeAllListenersFromGroup(Object group);

    Collection<RaveListener> getListeners(Object group);

    /**
     * In EventDispatcherImpl, a call made while disabled returns without reaching any listener.
     */
    void notify(RaveEvent event);

    void setEnabled(boolean b);

    boolean isEnabled();
}
