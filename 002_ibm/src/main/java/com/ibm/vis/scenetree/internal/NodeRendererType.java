/*
 * Integer codes for how a scene node is drawn: SceneNodeImpl.getRenderType returns TEXT for render
 * text, LINE, CIRCLE, RECT, POLY, CURVE or COMPOSITE for the matching geometry type, and GROUP
 * when the node has neither.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public final class NodeRendererType {
	
	public static final int GROUP = 0;
	public static final int RECT = 1;
	public static final int CIRCLE = 2;
	public static final int LINE = 3;
	public static final int CURVE = 4;
	public static final int POLY = 5;
	public static final int COMPOSITE = 6;
	public static final int TEXT = 7;
	public static final int ANY = 8;
	
}
