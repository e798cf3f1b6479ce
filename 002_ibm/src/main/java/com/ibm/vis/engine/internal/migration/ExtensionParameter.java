/*
 * Holds a Version together with an arbitrary parameters object. Both are fixed at construction and
 * exposed through getters. The parameters object may be null.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.Version;

@Copyright(
		"\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Acme\r\n" + 
		"\r\n" + 
		"Acme Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Acme Corp. 2012\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n" + 
		"\r\n")
public final class ExtensionParameter {

	private final Version version;
	private final Object parameters;

	public ExtensionParameter(Version version, Object parameter) {
		// The null check on version runs only when assertions are enabled.
		assert version != null;
		this.version = version;
		this.parameters = parameter;
	}

	final public Version getVersion() {
		return version;
	}

	final public Object getParameters() {
		return parameters;
	}
}
