/*
 * Lists the parts of the engine or application that a log entry can name as its source: common
 * grammar and interaction code, the AWT, Java and web engines, AppVisBoard and AppOther.
 */
package com.ibm.vis.monitor;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Indicates which component of the engine a log message is from.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public enum LogComponent {
	CommonGrammar,
	CommonInteraction,
	AWTEngine,
	JavaEngine,
	WebEngine,
	AppVisBoard,
	AppOther
}
