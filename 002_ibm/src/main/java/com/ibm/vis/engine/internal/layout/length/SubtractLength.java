/*
 * Combines two non-negative lengths into one length. Its resolved pixel value is the first
 * operand's value minus the second's, and both operands are resolved with the same two arguments.
 */
package com.ibm.vis.engine.internal.layout.length;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
final class SubtractLength implements Length {

	private final Length a;
	private final Length b;

	/**
	 * Both operands must report non-negative, which is checked only when assertions are enabled.
	 */
	public SubtractLength(Length a, Length b) {
		assert !a.isNegative();
		assert !b.isNegative();
		this.a = a;
		this.b = b;
	}

	@Override
	public double resolve(double basePixel, double pixelEmQuotient) {
		// For example, operands resolving to 30 and 12 give 18.
		return a.resolve(basePixel, pixelEmQuotient) - b.resolve(basePixel, pixelEmQuotient);
	}

	@Override
	public boolean isNegative() {
		return false;
	}

}
