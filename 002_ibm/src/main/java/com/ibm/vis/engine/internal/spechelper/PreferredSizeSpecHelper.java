/*
 * Converts a preferred-size spec into lengths resolved against a width and a parent width through
 * UnitConverter. Each getter maps a null conversion to NaN, which subclasses replace with their
 * own defaults. isSpecDefined additionally requires at least one of preferred, min or max to be
 * set.
 */
package com.ibm.vis.engine.internal.spechelper;

import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.PreferredSizeSpec;

@Copyright("\r\n"
				+ "\r\n"
				+ "Licensed Materials - Property of IBM\r\n"
				+ "\r\n"
				+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
				+ "\r\n"
				+ "(C) Copyright IBM Corp. 2012\r\n"
				+ "\r\n"
				+ "US Government Users Restricted Rights - Use, duplication or\r\n"
				+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class PreferredSizeSpecHelper extends SpecHelper {

	private final PreferredSizeSpec spec;

	/**
	 * super sees the original, possibly null, argument; the empty replacement keeps later field
	 * reads from failing.
	 */
	public PreferredSizeSpecHelper(PreferredSizeSpec spec) {
		super(spec);
		if (spec == null)
			spec = new PreferredSizeSpec();
		this.spec = spec;
	}

	public double getPreferred(double width, double parentWidth) {
		Double ret = UnitConverter.convertLength(spec, width, parentWidth);
		// NaN rather than 0 lets subclasses tell a missing value from a real zero length.
		return ret == null ? Double.NaN : ret;
	}

	public double getMin(double width, double parentWidth) {
		Double ret = UnitConverter.convertLength(spec.min, width, parentWidth);
		return ret == null ? Double.NaN : ret;
	}
	
	public double getMax(double width, double parentWidth) {
		Double ret = UnitConverter.convertLength(spec.max, width, parentWidth);
		return ret == null ? Double.NaN : ret;
	}
	

	public PreferredSizeSpec getSpec() {
		return spec;
	}

	@Override
	public boolean isSpecDefined() {
		return specDefined && (spec.preferred != null || spec.min != null || spec.max != null);
	}

}
