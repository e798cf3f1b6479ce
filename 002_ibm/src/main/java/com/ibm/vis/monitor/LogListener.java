package com.ibm.vis.monitor;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * The interface log messages are routed to.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class LogListener
{
	/**
	 * Called once per listener for every logged message, on the logging thread; a new entry is
	 * built for each call.
	 */
	public abstract void accept(LogEntry entry);

	/**
	 * @return true if the listener wants all Trace detailed log messages.
	 */
	public abstract boolean isTracing();
}
