package com.ibm.vis.monitor;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Indicates the level of a log message, from the most severe to the most detailed.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public enum LogLevel {
	/**
	 * Constants run from most severe to most detailed, so ordinal comparisons follow severity;
	 * keep that order when adding a level.
	 */
	Error,
	GrammarError,
	Warning,
	GrammarWarning,
	Info,
	GrammarInfo,
	Detail,
	Trace
}
