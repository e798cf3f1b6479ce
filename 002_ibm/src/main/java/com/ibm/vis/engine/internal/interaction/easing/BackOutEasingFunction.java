/*
 * Turns an elapsed-time fraction into progress that overshoots 1 and then settles back to it.
 */
package com.ibm.vis.engine.internal.interaction.easing;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.EasingFunction;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class BackOutEasingFunction implements EasingFunction {

	@Override
	public double ease(double percentTime) {
		double t = percentTime;
		double b = 0.0;
		double c = 1.0;
		double d = 1.0;
		double s = 1.70158;
		double s1 = 1.70158;
		// The inner assignment shifts t to percentTime - 1 before the later reads of t; 0 gives 0,
		// 1 gives 1, and 0.5 gives about 1.0877.
		double value = c * ((t = t / d - 1) * t * ((s1 + 1) * t + s) + 1) + b;
		return value;
	}

}
