package com.ibm.vis.monitor;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Encapsulates a log event.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface LogEntry
{
	/**
	 * @return one-line textual description, that is suitable for use in lists, menus etc.
	 */
	String getMessage();

	/**
	 * @return the severity of the log entry.
	 */
	LogLevel getLevel();

	/**
	 * @return the component reporting the message.
	 */
	LogComponent getComponent();

	/**
	 * @return the keys of the parameters attached to the log message.
	 */
	String[] getParameterKeys();

	/**
	 * @param key the key, one of the list returned by getParameterKeys.
	 * @return the value of the given parameter.
	 */
	Object getParameterValue(String key);
}
