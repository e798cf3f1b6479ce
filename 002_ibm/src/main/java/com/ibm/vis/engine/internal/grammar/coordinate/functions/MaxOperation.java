/*
 * Combines two doubles into one by keeping the larger, giving CompositeOperation a maximum
 * variant; the result does not depend on argument order.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.functions;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class MaxOperation implements CompositeOperation {

	public double combineValues(double a, double b) {
		// Math.max returns NaN if either input is NaN, and ranks -0.0 below 0.0, so max(-0.0, 0.0)
		// gives 0.0.
		return Math.max(a, b);
	}

}
