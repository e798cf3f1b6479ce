package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.FillProperty;

/**
 * Internal fill description based on color or gradient.
 */
@Copyright(value="\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
public final class Fill implements FillProperty {
	
	/**
	 * These shared instances are handed out by the getters below; callers must not change them.
	 */
	private static Fill DEFAULT_STROKE_FILL = makeSolid(ColorUtil.getDefaultStrokeColor());
	private static Fill DEFAULT_FILL = makeSolid(ColorUtil.getDefaultFillColor());
	/**
	 * Every fill with neither color nor gradient is this instance, so an empty fill can be
	 * compared by identity.
	 */
	private static Fill EMPTY_FILL = new Fill(null, null);			// shared empty fill 

	/**
	 * If this fill is solid, this is only valid setting.
	 */
	private ColorNew solid;

	/**
	 * Non-null if gradient fill
	 */
	private Gradient gradient;	// when not null colors will be used from it



	/**
	 * Both fields may be set at once; equals then compares only the solid color.
	 */
	private Fill(ColorNew solid, Gradient gx) {
		this.solid = solid;
		this.gradient = gx;
	}

	// create the proper fill from the params
	public static Fill createFill(ColorNew cn, Gradient gx) {
		if (gx == null && cn == null)
			return EMPTY_FILL;
		return new Fill(cn, gx);
	}


	@Override
	public ColorNew getSolid() {
		return solid;
	}

	@Override
	public ColorNew[] getGradientColors() {
		return gradient == null ? null : gradient.getGradientColors();
	}


	public Gradient getGradient() {
		return gradient;
	}


	public static Fill getDefaultStrokeFill() {
		return DEFAULT_STROKE_FILL;
	}

	public static Fill getDefaultFill() {
		return DEFAULT_FILL;
	}

	public static Fill makeEmptyFill() {
		return EMPTY_FILL;
	}


	/**
	 * Make a solid fill.
	 *
	 * @param color color value, nonnull.
	 * @return Fill object for solid fill with given color.
	 */
	public static Fill makeSolid(ColorNew color) {
		return createFill(color, null);
	}

	public static Fill makeGradient(Gradient gx) {
		return createFill(null, gx);
	}

	/**
	 * Return a fill sharing the color/gradient of the given fill, or null for null.
	 */
	public static Fill makeCopy(Fill fill) {
		if (fill == null)
			return null;
		// Empty fills give back the shared instance; otherwise a new Fill shares the same color
		// and gradient objects.
		return createFill(fill.solid, fill.gradient);
	}


	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Fill)) return false;
		Fill f = (Fill) obj;
		// A set solid color decides equality alone, ignoring gradients, so two fills with the same
		// color but different gradients are equal.
		if (solid != null)
			return solid.equals(f.solid);
		if (f.solid != null)
			return false;
		if (gradient != null)
			return gradient.equals(f.gradient);
		return f.solid == null && f.gradient == null;
	}


	@Override
	public int hashCode() {
		// A set solid color alone decides the hash, matching equals; otherwise the gradient does.
		return solid != null ? 17 * solid.hashCode() :
				(gradient == null ? 0 : gradient.hashCode());
	}


	
}
