package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.MappingSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public class ColorAestheticValueProducer extends AestheticValueProducer {

	private final ColorNew[] defaultPalette;

	public ColorAestheticValueProducer() {
		super();
		defaultPalette = ColorUtil.getDefaultColors();
	}
	
	@Override
	public Object getMappingValueSpec(MappingSpec spec){
		// A mapping without a color is a spec error; a null spec yields null.
		if (spec != null && spec.color == null){
			throw new SpecException("Color aesthetic should use 'color' aesthetic value in mapping.", ErrorCode.SPEC_MISSING_PARAMETER, null);
		}
		return null == spec ? null : spec.color;
	}
	
	@Override
	public Object make(Object specValue) {
		// use canonical color basis
		return ColorUtil.toCanonicalColor(specValue);
	}

	// Validation happens inside the shape
	@Override
	public Shape modify(Shape superShape, Object aestheticValue, String acting) {
		if (aestheticValue == null) {
			return superShape;
		}
		ColorNew myColor = (ColorNew) aestheticValue;
		if ("outline".equals(acting)) {
			// The outline gets a color combined with the existing outline, while the main color is
			// set directly.
			StyleBuilder.modifyStrokeColor(superShape, ColorUtil.makeCombinedColor(myColor, superShape.getOutline()));
		} else if ("both".equals(acting)) {
			StyleBuilder.modifyStrokeColor(superShape, ColorUtil.makeCombinedColor(myColor, superShape.getOutline()));
			StyleBuilder.modifyMainColor(superShape, myColor);
		} else { // set the color to the middle of the shape (either fill or stroke)
			StyleBuilder.modifyMainColor(superShape, myColor);
		}
		return superShape;
	}

	/**
	 * Extract the i'th color for the palettized color entry
	 */
	@Override
	public Object getAestheticFromPalette(int index, int numSiblings, AestheticPalette palette) {
		return palette.getPaletteItem(index);
	}

	/**
	 * Picks a default color by the category index, wrapping around the default palette.
	 */
	@Override
	public Object getDefaultForCategory(int index, int count, double fraction) {
		// use known colors for this
		final int i = index < 0 ? -index : index;
		// The index is folded to non-negative and wraps around the default palette;
		// Integer.MIN_VALUE stays negative.
		return defaultPalette[i % defaultPalette.length];
	}

	@Override
	protected Object interpolate(Object value1, Object value2, double fraction) {
		if (value1 != null && value2 != null) {
			// Interpolation between colors happens only when both ends are given; otherwise the
			// result comes from the temperature map by fraction alone.
			return ((ColorNew) value1).interpolateWithColor((ColorNew) value2, fraction);
		}

		// otherwise use the temperature map
		return ColorUtil.temperature(fraction);
	}

}
