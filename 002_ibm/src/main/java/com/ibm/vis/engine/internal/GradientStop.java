/*
 * Builds and combines the colour stops of a gradient fill, each pairing a colour with an offset in
 * 0.0 to 1.0. fromSpec turns a spec array into stops, filling in a default colour and evenly
 * spaced offsets where the spec leaves them out. The two modify methods blend every stop's colour
 * with one solid colour and keep each offset.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.ColorOffsetSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class GradientStop {
	private ColorNew color;
	private double offset;
	
	public GradientStop(ColorNew color, double offset) {
		this.color = color;
		this.offset = offset;
	}
	
	public final double getOffset() {
		return offset;
	}
	
	public final ColorNew getColor() {
		return color;
	}
	
	/**
	 * Rejects a null or empty array. Each element must be a ColorOffsetSpec, or the cast throws
	 * ClassCastException. Offsets are kept in input order and are not sorted.
	 */
	public static GradientStop[] fromSpec(Object[] stopSpecs) {
		if (stopSpecs == null) {
			throw new SpecException("Gradient fill: missing \"colors\"", ErrorCode.SPEC_INVALID_VALUE, null);
		} else if (stopSpecs.length == 0) {
			throw new SpecException("Gradient fill: empty \"colors\"", ErrorCode.SPEC_INVALID_VALUE, null);
		}
		
		int numStops = stopSpecs.length;
		GradientStop[] stops = new GradientStop[numStops];
		for (int i = 0; i < numStops; i++) {
			ColorOffsetSpec spec = (ColorOffsetSpec)stopSpecs[i];
			
			ColorNew color;
			if (spec.color == null) {
				color = ColorUtil.getDefaultFillColor();
			} else {
				color = ColorUtil.toCanonicalColor(spec.color);
			}
			
			double offset;
			// A missing offset is spread evenly by index. For 3 stops the offsets are 0/2, 1/2 and
			// 2/2, so 0.0, 0.5 and 1.0. A single stop gets 0.0, which also avoids dividing by
			// zero.
			if (spec.offset == null) {
				if (numStops == 1) {
					offset = 0.0;
				} else {
					offset = i / (numStops - 1.0);
				}
			} else {
				offset = spec.offset.doubleValue();
			}
			
			// This check covers both given and computed offsets, so a spec offset such as 1.5 or
			// -0.1 fails the whole array.
			if (offset < 0.0 || offset > 1.0) {
				throw new SpecException("Gradient fill: \"colors\" offsets must be between 0.0 and 1.0", ErrorCode.SPEC_INVALID_VALUE, null);
			}
			
			stops[i] = new GradientStop(color, offset);
		}
		
		return stops;
	}
	
	/**
	 * Returns a new array. The solid patch colour is the first argument to makeCombinedColor and
	 * each stop's colour the second.
	 */
	static public GradientStop[] modifyGradientWithSolid(GradientStop[] baseStops, ColorNew patchColor) {
		GradientStop[] newStops = new GradientStop[baseStops.length];
		for (int i = 0; i < baseStops.length; i++) {
			newStops[i] = new GradientStop(ColorUtil.makeCombinedColor(patchColor, baseStops[i].color), baseStops[i].offset);
		}
		return newStops;
	}
	
	/**
	 * This is the mirror case: each stop's colour is now the first argument and the solid base
	 * colour the second.
	 */
	static public GradientStop[] modifySolidWithGradient(GradientStop[] patchStops, ColorNew baseColor) {
		GradientStop[] newStops = new GradientStop[patchStops.length];
		for (int i = 0; i < patchStops.length; i++) {
			newStops[i] = new GradientStop(ColorUtil.makeCombinedColor(patchStops[i].color, baseColor), patchStops[i].offset);
		}
		return newStops;
	}
}
