/*
 * Builds an AWT Color from a JSON-style object read via BasicFactory.getItem, choosing RGBA, HSLA
 * or HSBA from the keys it contains. Null input, or an object with a "type" key, yields null; an
 * object with none of r, g, b, a, h, s or l yields opaque white. RGB channels are read as 0–255
 * integers, while alpha, hue, saturation, lightness and brightness are read as fractions. Callers
 * share the single INSTANCE.
 */
package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.awt.Color;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Acme\r\n" + "\r\n" + "Acme Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright Acme Corp. 2012, 2013\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n" + "\r\n"
		+ "")
public class AWTColorUtil {
	static public AWTColorUtil INSTANCE = new AWTColorUtil();

	private AWTColorUtil() {
	}

	public Color fromJSON(Object obj) {
		Color color = null;

		if (obj != null && BasicFactory.getItem(obj, "type") == null) {
			// Checks run in this order: RGBA wins whenever r or g is present, or b or a without
			// h, s or l; HSLA whenever l is, or h, s or a without b; otherwise HSBA.
			if (isRGBA(obj)) {
				color = jsonToRGBColor(obj);
			}
			else if (isHSLA(obj)) {
				color = jsonToHSLAColor(obj);
			}
			else if (isHSBA(obj)) {
				color = jsonToHSBAColor(obj);
			}
			// Only reached as null when none of the three checks matched, since every converter
			// returns a Color.
			if (color == null) {
				color = createColor(255, 255, 255, 255);
			}
		}
		return color;
	}

	/**
	 * Missing h, s and l default to 0 and alpha to 1; values outside 0–1 can make the float Color
	 * constructor throw IllegalArgumentException.
	 */
	private Color jsonToHSLAColor(Object obj) {
		float h = getFloatValue(obj, "h", 0);
		float s = getFloatValue(obj, "s", 0);
		float l = getFloatValue(obj, "l", 0);
		float a = getFloatValue(obj, "a", 1);

		float var_1;
		float var_2;
		if (l <= 0.5) {
			var_2 = l * (1 + s);
		}
		else {
			var_2 = (l + s) - (l * s);
		}
		var_1 = (2 * l) - var_2;

		// For h=0, s=1, l=0.5: var_2=1 and var_1=0, so red gets 1, green 0 and blue 0, giving pure
		// red.
		return createColor(hue2rgb(var_1, var_2, h + (1.0f / 3)), hue2rgb(var_1, var_2, h), hue2rgb(var_1, var_2, h - (1.0f / 3)), a);
	}

	/**
	 * Wraps the hue into 0–1 once, then ramps up over the first sixth, holds v2 to one half, ramps
	 * down to two thirds, and returns v1 beyond that.
	 */
	private float hue2rgb(float v1, float v2, float h) {
		float vh = h;
		if (vh < 0) {
			vh += 1;
		}
		if (vh > 1) {
			vh -= 1;
		}
		if ((6 * vh) < 1) {
			return (v1 + (v2 - v1) * vh * 6);
		}
		if ((2 * vh) < 1) {
			return (v2);
		}
		if ((3 * vh) < 2) {
			return (v1 + (v2 - v1) * ((2.0f / 3) - vh) * 6);
		}
		return (v1);
	}

	public Color jsonToRGBColor(Object obj) {
		// Missing channels default to 255, so {"r":0} gives cyan; values outside 0–255 make Color
		// throw.
		int r = getIntValue(obj, "r", 255);
		int g = getIntValue(obj, "g", 255);
		int b = getIntValue(obj, "b", 255);
		Number a = (Number) BasicFactory.getItem(obj, "a");

		return createColor(r, g, b, normalizeAlpha(a));
	}

	private int normalizeAlpha(Number a) {
		if (a == null) {
			a = 1;
		}
		// A missing alpha counts as 1 and yields 255; 0.5 rounds 127.5 up to 128.
		return (int) Math.round(a.doubleValue() * 255);
	}

	public Color jsonToHSBAColor(Object obj) {
		float h1 = getFloatValue(obj, "h", 0);
		float s1 = getFloatValue(obj, "s", 0);
		float b = getFloatValue(obj, "b", 0);

		Number a = (Number) BasicFactory.getItem(obj, "a");

		int alpha = normalizeAlpha(a);

		Color hsbColor = getHSBColor(h1, s1, b);
		// Only the RGB channels of the HSB result are kept, because the alpha from the object
		// replaces its opaque alpha.
		return createColor(hsbColor.getRed(), hsbColor.getGreen(), hsbColor.getBlue(), alpha);
	}

	public Color getHSBColor(float hue, float saturation, float brightness) {
		return Color.getHSBColor(hue, saturation, brightness);
	}

	private boolean isHSBA(Object obj) {
		// The non-short-circuit | means every key lookup runs, whatever the earlier results.
		return BasicFactory.getItem(obj, "h") != null | BasicFactory.getItem(obj, "s") != null | BasicFactory.getItem(obj, "b") != null | BasicFactory.getItem(obj, "a") != null;
	}

	private boolean isRGBA(Object obj) {
		return BasicFactory.getItem(obj, "r") != null | BasicFactory.getItem(obj, "g") != null
				| ((BasicFactory.getItem(obj, "b") != null | BasicFactory.getItem(obj, "a") != null) && BasicFactory.getItem(obj, "h") == null
						&& BasicFactory.getItem(obj, "s") == null && BasicFactory.getItem(obj, "l") == null);
	}

	private boolean isHSLA(Object obj) {
		return BasicFactory.getItem(obj, "l") != null
				| ((BasicFactory.getItem(obj, "h") != null | BasicFactory.getItem(obj, "s") != null | BasicFactory.getItem(obj, "a") != null) && BasicFactory.getItem(obj, "b") == null);
	}

	private int getIntValue(Object obj, String property, int defaultValue) {
		Number n = (Number) BasicFactory.getItem(obj, property);
		// intValue truncates, so 127.9 becomes 127.
		return n == null ? defaultValue : n.intValue();
	}

	private float getFloatValue(Object obj, String property, float defaultValue) {
		Number n = (Number) BasicFactory.getItem(obj, property);
		return n == null ? defaultValue : n.floatValue();
	}

	/**
	 * Components are 0–1 fractions here; the int overload takes 0–255, and integer literals pick
	 * that one.
	 */
	public Color createColor(float r, float g, float b, float a) {
		return new Color(r, g, b, a);
	}

	public Color createColor(int r, int g, int b, int a) {
		return new Color(r, g, b, a);
	}
}
