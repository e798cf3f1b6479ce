/*
 * Radial gradient Paint centred at (cx, cy) with the given radius. The constructor tries to create
 * a java.awt.RadialGradientPaint through a constructor looked up once by reflection, and keeps the
 * result. createContext delegates to that paint when it exists; otherwise it builds a
 * RadialGradientContext from the stored values and the device transform.
 */
package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.lang.reflect.Constructor;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n" + "ExampleCo Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
		+ "(C) Copyright ExampleCo 2011\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with ExampleCo.\r\n" + "\r\n")
public class RadialGradient implements Paint {
	/**
	 * Null when the JRE has no RadialGradientPaint or the lookup threw.
	 */
	private static Constructor gradientPaintClass;;

	static {
		Constructor c = null;
		try {
			Class c1 = Class.forName("java.awt.RadialGradientPaint");
			c = c1.getConstructor(new Class[] { float.class, float.class, float.class, float[].class, Color[].class });
		} catch (Exception e) {
		}
		gradientPaintClass = c;
	}

	public final float cx;
	public final float cy;
	public final float radius;
	public final float[] fractions;
	public final Color[] colors;

	private final int transparency;
	private Paint nativeGradientPaint;

	public RadialGradient(float cx, float cy, float radius, float[] fractions, Color[] colors) {

		this.cx = cx;
		this.cy = cy;
		this.radius = radius;
		this.fractions = fractions;
		this.colors = colors;

		// The paint is opaque only when every color has alpha 0xFF, because the AND of the alphas
		// drops any bit that one of them lacks.
		int alpha = colors[0].getAlpha();
		for (Color c : colors) {
			alpha &= c.getAlpha();
		}
		this.transparency = (alpha == 0xFF) ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
		// Any failure, including the platform class rejecting the fractions or colors, leaves
		// nativeGradientPaint null so that createContext uses the fallback.
		try {
			if (gradientPaintClass != null) {
				nativeGradientPaint = (Paint) gradientPaintClass.newInstance(new Object[] { (Float) cx, cy, radius, fractions, colors });
			}
		} catch (Exception e) {
			nativeGradientPaint = null;
		}
	}

	@Override
	public int getTransparency() {
		return transparency;
	}

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {

		// The choice is fixed at construction, so every context from one paint comes from the same
		// implementation.
		if (nativeGradientPaint != null) {
			return nativeGradientPaint.createContext(cm, deviceBounds, userBounds, xform, hints);
		} else {
			return new RadialGradientContext(cx, cy, radius, fractions, colors, xform);
		}

	}
}
