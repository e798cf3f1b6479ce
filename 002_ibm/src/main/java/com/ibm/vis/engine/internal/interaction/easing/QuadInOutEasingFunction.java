/*
 * Turns an elapsed-time fraction into progress that speeds up over the first half and slows down
 * over the second.
 */
package com.ibm.vis.engine.internal.interaction.easing;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.EasingFunction;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class QuadInOutEasingFunction implements EasingFunction {

	@Override
	public double ease(double percentTime) {
		double t = percentTime;
		double b = 0.0;
		double c = 1.0;
		double d = 1.0;
		double value;
		// t is doubled first, so 0.25 gives 0.125 in this branch, while 0.75 pre-decrements t to
		// 0.5 in the other and gives 0.875.
		if ((t /= d / 2) < 1) {
			value = c / 2 * t * t + b;
		} else {
			value = -c / 2 * ((--t) * (t - 2) - 1) + b;
		}
		return value;
	}

}
