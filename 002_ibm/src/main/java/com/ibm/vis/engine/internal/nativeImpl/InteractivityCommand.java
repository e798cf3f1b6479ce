/*
 * Wraps an interactivity wrapper as a VisCommand so that it can run as a callable task; each call
 * runs the wrapper and reports success.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.vis.interaction.internal.InteractivityWrapper;
import com.ibm.vis.monitor.internal.LoggerImpl;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Ltd. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public class InteractivityCommand extends VisCommand {

	private final InteractivityWrapper wrapper;

	public InteractivityCommand(String id, InteractivityWrapper wrapper, LoggerImpl log) {
		// Passes null for the first argument, with the interactivity type, the general subtype and
		// the given id.
		super(null, Type.interactivity, SubType.general, id);
		this.wrapper = wrapper;
	}

	@Override
	public Boolean call() throws Exception {
		wrapper.run();
		// Returns true whenever run returns normally; an exception from run passes on to the
		// caller of call.
		return true;
	}
}
