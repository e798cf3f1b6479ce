/*
 * Adds a stagger position legend on top of SwatchLegend by overriding three of its hooks so that
 * they produce nothing. It makes no swatch positions, builds no data and never asks to reduce the
 * tick count. Every other behaviour, including construction, comes from the superclass.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.Data;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.spec.ElementsSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.ScaleSpec;

/**
 * A stagger position legend.
 * 
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class StaggerSwatchLegend extends SwatchLegend {

	/**
	 * Passes every argument to the SwatchLegend constructor unchanged and keeps no state of its
	 * own.
	 */
	protected StaggerSwatchLegend(final LegendSpec legendSpec, final Aesthetic[] aestheticList, final Dim size, final Vis vis) {
		super(legendSpec, aestheticList, size, vis);
	}

	/**
	 * Makes no swatch element positions.
	 *
	 * @param elementSpec
	 */
	@Override
	protected void makePositions(final ElementsSpec elementSpec) {

	}

	/**
	 * Returns null whatever the field, swatch size, spacing ratio or scale spec, so no swatch data
	 * is built for this legend.
	 */
	@Override
	protected Data makeData(final Field field, final Vis vis, final Dim swatchSize, final double swatchSpaceRatio, final ScaleSpec scaleSpec) {
		return null;
	}

	/**
	 * Always returns false, whatever the legend's size or tick count.
	 */
	@Override
	protected boolean reduceTickCount() {
		return false;
	}
}
