/*
 * Narrows RaveEvent to interaction events, which also report a type string; the constant
 * EVENT_GROUP gives a group name for this kind of event.
 */
package com.ibm.vis.interaction;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface InteractivityEvent extends RaveEvent {
	public static final String EVENT_GROUP = "InteractivityEvent";
	
	public String getType();
}
