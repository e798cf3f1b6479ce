/*
 * Builds a linear gradient Paint. The factory methods return a java.awt.LinearGradientPaint when
 * the running JRE has that class, creating it through reflection; otherwise they return an
 * instance of this class. This class keeps the end points, fractions and colors as given. Each
 * createContext call passes them, with the device transform, to a new LinearGradientContext, which
 * does the per-pixel colouring. The static initializer runs once, before any factory call, and
 * fills the shared constructor field.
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
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.lang.reflect.Constructor;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n" + "ExampleCo Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
		+ "(C) Copyright ExampleCo 2011\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with ExampleCo.\r\n" + "\r\n")
public class LinearGradient implements Paint {

	public final Point2D.Float startXY;
	public final Point2D.Float endXY;
	public final float[] fractions;
	public final Color[] colors;
	private final int transparency;
	/**
	 * Constructor of java.awt.LinearGradientPaint taking two points, a fractions array and a
	 * colors array. It is null when the lookup failed, which sends every factory call to this
	 * class instead.
	 */
	private static Constructor gradientPaintClass;

	static {
		// Use java.awt.LinearGradientPaint when it is available. Check for
		// non-nullity of gradientPaintClass before using it.

		Constructor c = null;

		try {
			c = Class.forName("java.awt.LinearGradientPaint").getConstructor(new Class[] { Point2D.class, Point2D.class, float[].class, Color[].class });
		} catch (Exception e) {
			// Expected when the JRE has no java.awt.LinearGradientPaint
		}

		gradientPaintClass = c;
	}

	public static Paint createLinearGradient(Point2D.Float startPoint, Point2D.Float endPoint, float[] fractions, Color[] colors) {
		try {
			if (gradientPaintClass != null) {
				return (Paint) gradientPaintClass.newInstance(new Object[] { startPoint, endPoint, fractions, colors });
			} else {
				return new LinearGradient(startPoint, endPoint, fractions, colors);
			}
		} catch (Exception e) {
			// Any reflection failure falls back to this class rather than propagating, including
			// an exception thrown by the platform constructor when it rejects the arguments.
			return new LinearGradient(startPoint, endPoint, fractions, colors);
		}
	}

	public static Paint createLinearGradient(float startX, float startY, float endX, float endY, float[] fractions, Color[] colors) {
		Point2D.Float startPoint = new Point2D.Float(startX, startY);
		Point2D.Float endPoint = new Point2D.Float(endX, endY);
		return createLinearGradient(startPoint, endPoint, fractions, colors);
	}

	/**
	 * Stores the caller's points and arrays as they are, not copies, so later changes to them
	 * alter this paint.
	 */
	private LinearGradient(Point2D.Float startPoint, Point2D.Float endPoint, float[] fractions, Color[] colors) {
		this.startXY = startPoint;
		this.endXY = endPoint;
		this.fractions = fractions;
		this.colors = colors;
		// ANDing every alpha gives 0xFF only when each color is fully opaque. For example, 0xFF
		// and 0x80 give 0x80, so the paint reports TRANSLUCENT. An empty colors array fails here
		// at index 0.
		int alpha = colors[0].getAlpha();
		for (Color c : colors) {
			alpha &= c.getAlpha();
		}
		transparency = (alpha == 0xFF) ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
	}

	@Override
	public int getTransparency() {
		return transparency;
	}

	public Color[] getColors() {
		return colors;
	}

	public Point2D.Float getStartPoint() {
		return startXY;
	}

	public Point2D.Float getEndPoint() {
		return endXY;
	}

	public float[] getFractions() {
		return fractions;
	}

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {

		// Only the transform is used; the color model, bounds and hints are ignored, and the
		// context always produces ARGB pixels.
		return new LinearGradientContext(startXY, endXY, fractions, colors, xform);
	}
}
