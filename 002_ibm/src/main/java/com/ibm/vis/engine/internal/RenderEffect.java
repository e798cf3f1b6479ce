/*
 * Describes a blur effect as a colour, a standard deviation and an x/y offset. The factories build
 * a glow or a drop shadow from its spec and fill in default colours and 2.0 lengths where the spec
 * leaves them out.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.GlowSpec;
import com.ibm.vis.spec.internal.ShadowSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class RenderEffect {
	private ColorNew color;
	private double stdDev;
	private double dx;
	private double dy;

	private static final double DEFAULT_HORIZONTAL_OFFSET_FOR_SHADOW = 2.0;
	private static final double DEFAULT_VERTICAL_OFFSET_FOR_SHADOW = 2.0;
	private static final double DEFAULT_STDDEV_FOR_SHADOW = 2.0;
	private static final double DEFAULT_STDDEV_FOR_GLOW = 2.0;

	public RenderEffect(ColorNew color, double stdDev, double dx, double dy) {
		this.color = color;
		this.stdDev = stdDev;
		this.dx = dx;
		this.dy = dy;
	}
	
	/**
	 * A null spec gives null. A glow always has zero offsets, so only the colour and blur vary.
	 */
	public static RenderEffect makeGlowFromStyle(GlowSpec glowStyle) {
		if (glowStyle == null) {
			return null;
		}
		
		ColorNew color;
		if (glowStyle.color == null) {
			color = ColorUtil.getDefaultGlowColor();
		} else {
			color = ColorUtil.toCanonicalColor(glowStyle.color);
		}
		
		Double glowSpec = UnitConverter.convertLength(glowStyle.stdDev, DEFAULT_STDDEV_FOR_GLOW,
				DEFAULT_STDDEV_FOR_GLOW);
		// When convertLength yields null, the blur falls back to 2.0.
		double stdDev = (glowSpec == null) ? DEFAULT_STDDEV_FOR_GLOW : glowSpec;
		
		return new RenderEffect(color, stdDev, 0, 0);
	}
	
	/**
	 * Each length is converted on its own and falls back to 2.0 when the conversion yields null.
	 * For example, a spec with only a colour, if every conversion yields null, gives blur 2, dx 2
	 * and dy 2.
	 */
	public static RenderEffect makeShadowFromStyle(ShadowSpec shadowStyle) {
		if (shadowStyle == null) {
			return null;
		}
		
		ColorNew color;
		if (shadowStyle.color == null) {
			color = ColorUtil.getDefaultShadowColor();
		} else {
			color = ColorUtil.toCanonicalColor(shadowStyle.color);
		}
		
		Double stdDevSpec = UnitConverter.convertLength(shadowStyle.stdDev, DEFAULT_STDDEV_FOR_SHADOW,
				DEFAULT_STDDEV_FOR_SHADOW);
		double stdDev = (stdDevSpec == null) ? DEFAULT_STDDEV_FOR_SHADOW : stdDevSpec;
		
		Double dxSpec = UnitConverter.convertLength(shadowStyle.dx, DEFAULT_HORIZONTAL_OFFSET_FOR_SHADOW,
				DEFAULT_HORIZONTAL_OFFSET_FOR_SHADOW);
		double dx = (dxSpec == null) ? DEFAULT_HORIZONTAL_OFFSET_FOR_SHADOW : dxSpec;
		
		Double dySpec = UnitConverter.convertLength(shadowStyle.dy, DEFAULT_VERTICAL_OFFSET_FOR_SHADOW,
				DEFAULT_VERTICAL_OFFSET_FOR_SHADOW);
		double dy = (dySpec == null) ? DEFAULT_VERTICAL_OFFSET_FOR_SHADOW : dySpec;
		
		return new RenderEffect(color, stdDev, dx, dy);
	}

	public final ColorNew getColor() {
		return color;
	}

	public final double getStdDev() {
		return stdDev;
	}

	public final double getDX() {
		return dx;
	}
	
	public final double getDY() {
		return dy;
	}
}
