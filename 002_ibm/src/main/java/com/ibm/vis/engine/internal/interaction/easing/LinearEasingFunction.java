/*
 * Identity easing: progress equals the elapsed-time fraction.
 */
package com.ibm.vis.engine.internal.interaction.easing;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.EasingFunction;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class LinearEasingFunction implements EasingFunction {

	@Override
	public double ease(double percentTime) {
		double t = percentTime;
		double b = 0.0;
		double c = 1.0;
		double d = 1.0;
		// With c and d at 1 and b at 0 this returns percentTime unchanged, so 0.3 gives 0.3;
		// values outside 0 to 1 pass through as well.
		return c * t / d + b;
	}

}
