/*
 * Base class for items with an optional string id that can register themselves with a VisInterface
 * lookup as they are built.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class IdentifiableItem {
	public final String id;
	
	protected IdentifiableItem(String id, VisInterface visInterface)
	{
		this.id = id;
		// Registration runs inside this constructor, so put receives the object before any
		// subclass constructor has set its own fields.
		if ((id != null) && (visInterface != null))
			visInterface.put(id, this);
	}
}
