/*
 * Cluster-width size helper that changes only the minimum: a missing min becomes 0. Preferred and
 * max still come back from the base class as NaN when unset, so callers must handle NaN for those
 * two.
 */
package com.ibm.vis.engine.internal.spechelper;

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
				+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
				+ "\r\n")
public class ClusterWidthSizeSpecHelper extends PreferredSizeSpecHelper {

	public ClusterWidthSizeSpecHelper(PreferredSizeSpec spec) {
		super(spec);
	}

	@Override
	public double getMin(double width, double parentWidth) {
		double ret = super.getMin(width, parentWidth);
		return Double.isNaN(ret) ? 0 : ret;
	}
}
