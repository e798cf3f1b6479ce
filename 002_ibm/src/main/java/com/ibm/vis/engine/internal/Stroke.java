/*
 * Line-drawing settings: width, dashing, join, cap and colour. No shown method changes a Stroke
 * after it is built, so the copy methods can return the same instance when nothing differs.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.ShapeProperty;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class Stroke implements ShapeProperty {
	
	private double width;
	private String dashing;
	private Object join;
	private String cap;
	private ColorNew color;
	
	public static final double DEFAULT_STROKE_WIDTH = 1;
	
	public Stroke(double width, String dashing, Object join, String cap, ColorNew color) {
		// Negative widths are clamped, so -3 becomes 0.
		this.width = Math.max(0, width);
		this.dashing = dashing;
		this.join = join;
		this.cap = cap;
		this.color = color;
	}
	
	public final double getWidth() {
		return width;
	}
	
	public final String getDashing() {
		return dashing;
	}

	public final Object getJoin() {
		return join;
	}

	public final String getCap() {
		return cap;
	}
	
	public final ColorNew getColor() {
		return color;
	}
	
	/**
	 * The comparison uses the stored, already clamped width. On a 0-width stroke, a request for -1
	 * builds a new stroke that is equal to this one.
	 */
	public final Stroke createStrokeOfWidth(double newWidth) {
		if (newWidth == width) {
			return this;
		} else {
			return new Stroke(newWidth, dashing, join, cap, color);
		}
	}
	
	public final Stroke createStrokeWithDashing(String newDashing) {
		// Compares the dashing strings with null handled, and returns this when they match.
		if ((newDashing == null && dashing == null) || (newDashing != null && newDashing.equals(dashing))) {
			return this;
		} else {
			return new Stroke(width, newDashing, join, cap, color);
		}
	}
	
	/**
	 * Always builds a new stroke, even when the colour is unchanged.
	 */
	public final Stroke createStrokeWithColor(ColorNew newColor) {
		return new Stroke(width, dashing, join, cap, newColor);
	}
	
	/**
	 * Width 1, with dashing, join, cap and colour left null.
	 */
	public static final Stroke DEFAULT_STROKE = new Stroke(DEFAULT_STROKE_WIDTH, null, null, null, null);
}
