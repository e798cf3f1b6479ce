/*
 * Holds a shape's edge settings: a symbol, an arrow type and geometry for each end, and a
 * horizontal preference.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nSample Charting Product\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class ShapeEdgeInfo {

	String symbol;

	ArrowType startArrow;
	ArrowGeom startArrowGeom;
	ArrowType endArrow;
	ArrowGeom endArrowGeom;
	/**
	 * A Boolean, so it can also be null.
	 */
	Boolean preferHorizontal;
	
	ShapeEdgeInfo() {
	}
	
}
