/*
 * Solves a x² + b x + c = 0 for real roots and returns them in a two-element array, with positive
 * infinity marking an absent second root.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n"
				+ "\r\n"
				+ "Licensed Materials - Property of IBM\r\n"
				+ "\r\n"
				+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
				+ "\r\n"
				+ "(C) Copyright IBM Corp. 2011,2013\r\n"
				+ "\r\n"
				+ "US Government Users Restricted Rights - Use, duplication or\r\n"
				+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
				+ "\r\n")
public class Bezier {

	private final static double K_TOLERANCE = 1e-6;

	public static double[] quadRoots(double a, double b, double c) {
		double d = Math.pow(b, 2) - 4 * a * c;
		double[] r = new double[2];

		// Cancellation-free form: q = -0.5(b + sign(b)√d), and the roots are q/a and c/q. For a=1,
		// b=-3, c=2: d=1, q=2, roots 2 and 1.
		if (d > K_TOLERANCE && (Math.abs(b) > K_TOLERANCE)) {
			double q = -0.5 * (b + (b > 0 ? 1 : -1) * Math.sqrt(d));

			r[0] = q / a;
			r[1] = c / q;

		} else if (Math.abs(d) <= K_TOLERANCE) {
			r[0] = -b / (2.0 * a);
			r[1] = Double.POSITIVE_INFINITY;
		} else if (Math.abs(b) <= K_TOLERANCE && -c / a > 0) {
			r[0] = Math.sqrt(-c / a);
			r[1] = -Math.sqrt(-c / a);
		}

		return r;
	}

}
