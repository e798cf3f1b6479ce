/*
 * Minimal contract for engine events: each reports the object it came from and a group, both typed
 * as Object, which listeners can use to tell kinds of event apart.
 */
package com.ibm.vis.interaction;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface RaveEvent {
	public Object getEventSource();
	public Object getEventGroup();
}
