/*
 * Base type for strategies that rearrange shapes already grouped under string keys; a subclass
 * moves the shapes of each group in place.
 */
package com.ibm.vis.engine.internal.grammar.element.positionmodifier;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;

import java.util.ArrayList;
import java.util.HashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class PositionModifier {
	/**
	 * Dodge and Pile both invert this flag before using it as a direction.
	 */
	public abstract void modifyPositions(HashMap<String, ArrayList<Shape>> shapes2D, boolean isStack);
}
