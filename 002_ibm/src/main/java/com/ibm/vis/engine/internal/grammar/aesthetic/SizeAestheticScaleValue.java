package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Separate width and height scale factors, produced when a size mapping mixes
 * percent and pixel values and both dimensions are resized.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Labs\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Labs 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\r\n\r\n")
class SizeAestheticScaleValue {
	private double widthScale;
	private double heightScale;

	/**
	 * Values are fractions, not percents: 1.0 keeps the size and 0.5 halves it. They are stored
	 * unchanged, so no range is enforced.
	 */
	public SizeAestheticScaleValue(double width, double height) {
		widthScale = width;
		heightScale = height;
	}

	public final double getWidthScale() {
		return widthScale;
	}

	public final double getHeightScale() {
		return heightScale;
	}

}
