package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.MappingSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
class DashingAestheticValueProducer extends AestheticValueProducer {

	// symbolic structure of canned line style list giving linestyle index a handle
	private static final String[] DASH_ORDER = {
			"Solid", // 0
			"LongDashDotDot", // 1
			"LongDashDot", // 2
			"LongDash", // 3
			"ShortDashDotDot", // 4
			"ShortDashDot", // 5
			"ShortDash", // 6
			"DashDot", // 7
			"Dash", // 8
			"ShortDot", // 9
			"Dot" // 10
	};

	@Override
	public Object getMappingValueSpec(MappingSpec spec){
		if (spec != null && spec.pattern == null){
			throw new SpecException("Dashing aesthetic should use 'pattern' aesthetic value in mapping.", ErrorCode.SPEC_MISSING_PARAMETER, null);
		}
		return null == spec ? null : spec.pattern;
	}	
	
	@Override
	public Object make(Object aestheticValue) {
		if (BasicFactory.isString(aestheticValue)) {
			String name = (String) aestheticValue;
			for (int i = 0; i < DASH_ORDER.length; i++) {
				if (DASH_ORDER[i].equals(name)) {
					return i;
				}
			}
		}
		// Unknown names and non-strings fall back to index 0, the first entry.
		return 0; // solid line
	}

	/**
	 * Default just modifies the shape
	 */
	@Override
	public Shape modify(Shape superShape, Object aestheticValue, String acting) {
		if (aestheticValue == null) {
			return superShape;
		}
		// Interpolated values may be fractional, so they are rounded to the nearest dash index.
		int idx = (int) Math.round(((Number) aestheticValue).doubleValue());
		// just apply the result to the shape
		StyleBuilder.modifyStrokeStyle(superShape, DASH_ORDER[idx] );
		return superShape;
	}

	/**
	 * Extract the i'th pattern for the palettized fill entry (numeric index)
	 */
	@Override
	public Object getAestheticFromPalette(int index, int numSiblings, AestheticPalette palette) {
		return palette.getPaletteItem(index);
	}

	@Override
	public Object getDefaultForCategory(int index, int count, double fraction) {
		// Categories cycle through the dash styles by index, for example index 12 gives 1.
		return Integer.valueOf(Math.abs(index) % DASH_ORDER.length);
	}

	@Override
	protected Object interpolate(Object value1, Object value2, double fraction) { // just create a rational
																					// sampling through the dashes
		double v1 = value1 == null ? 0 : ((Number) value1).doubleValue();
		// With no ends, the range is 0 to the array length, one past the last index, so each style
		// gets a similar share of fraction.
		double v2 = value2 == null ? DASH_ORDER.length : ((Number) value2).doubleValue();

		// rounding i.e. sampling mitigates the issue of having to interpolate
		// Math.round is inclusive by 0.5, 1.5 and so on. Therefore both ends will receive half range width results,
		// whereas in the middle of the range
		// each item will receive one width.
		double mapped = Math.round(v1 + fraction * (v2 - v1));
		if (mapped >= DASH_ORDER.length) {
			// Rounding can give the array length at fraction 1, so it is clamped to the last
			// index.
			mapped--;
		}
		return mapped;
	}

}
