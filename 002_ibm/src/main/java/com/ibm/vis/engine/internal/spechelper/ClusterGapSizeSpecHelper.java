/*
 * Size helper for the gap between clusters: it forwards to the generic preferred-size conversion
 * and replaces NaN, which marks a missing or unconvertible value, with defaults.
 */
package com.ibm.vis.engine.internal.spechelper;

import com.ibm.vis.spec.internal.PreferredSizeSpec;

public class ClusterGapSizeSpecHelper extends PreferredSizeSpecHelper {

	private final static double DEFAULT_GAP_WIDTH = 0;

	public ClusterGapSizeSpecHelper(PreferredSizeSpec spec) {
		super(spec);
	}
	
	@Override
	public double getPreferred(double width, double parentWidth) {
		double ret = super.getPreferred(width, parentWidth);
		return Double.isNaN(ret) ? DEFAULT_GAP_WIDTH : ret;
	}

	@Override
	public double getMin(double width, double parentWidth) {
		double ret = super.getMin(width, parentWidth);
		return Double.isNaN(ret) ? DEFAULT_GAP_WIDTH : ret;
	}
	
	@Override
	public double getMax(double width, double parentWidth) {
		double ret = super.getMax(width, parentWidth);
		// Without a maximum the gap may grow to the full width passed in, e.g. 120 for width 120.
		return Double.isNaN(ret) ? width : ret;
	}

}
