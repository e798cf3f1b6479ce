/*
 * Holds a shape's bounds settings, its containing shape and insets, and its original coordinates.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.BoundsSpec;

import java.util.Arrays;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nSample Charting Product\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class ShapeBoundsInfo {
	
	int scaleDimensions = 3;
	BoundsSpec boundsSpec;
	boolean scaleRelativeToParent;
	Shape containingShape;
	Insets insets;
	
	double[] originalX;
	double[] originalY;
	
	/**
	 * The arrays are copied, so later writes to the caller's arrays leave the stored originals
	 * unchanged; null stays null.
	 */
	ShapeBoundsInfo(double[] x, double[] y) {
		this.originalX = x == null ? null : Arrays.copyOf(x, x.length);
		this.originalY = y == null ? null : Arrays.copyOf(y, y.length);
	}
	
}
