/*
 * Turns an elapsed-time fraction into progress made of four quadratic arcs, each bottoming out
 * nearer to 1 than the one before.
 */
package com.ibm.vis.engine.internal.interaction.easing;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.EasingFunction;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class BounceOutEasingFunction implements EasingFunction {

	@Override
	public double ease(double percentTime) {
		double t = percentTime;
		double b = 0.0;
		double c = 1.0;
		double d = 1.0;
		double value;
		// The thresholds split the range into four pieces, and each later branch recentres t
		// inside its piece before squaring; 0.5 takes the second branch and gives 0.765625, while
		// 1 gives exactly 1.
		if ((t /= d) < (1 / 2.75)) {
			value = c * (7.5625 * t * t) + b;
		} else if (t < (2 / 2.75)) {
			value = c * (7.5625 * (t -= (1.5 / 2.75)) * t + 0.75) + b;
		} else if (t < (2.5 / 2.75)) {
			value = c * (7.5625 * (t -= (2.25 / 2.75)) * t + 0.9375) + b;
		} else {
			value = c * (7.5625 * (t -= (2.625 / 2.75)) * t + 0.984375) + b;
		}
		return value;
	}

}
