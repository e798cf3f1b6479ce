/*
 * Abstract base for events that keeps the object an event came from; the setter and getter are
 * final, so subclasses share this one field, which stays null until setEventSource is called.
 */
package com.ibm.vis.interaction.events;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.RaveEvent;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public abstract class RaveEventImpl implements RaveEvent {

	private Object source;

	public final void setEventSource(Object object) {
		source = object;
	}

	public final Object getEventSource() {
		return source;
	}
}
