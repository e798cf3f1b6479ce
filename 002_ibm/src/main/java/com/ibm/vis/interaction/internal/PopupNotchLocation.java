/*
 * Immutable value pairing a notch position with the side it sits on; both fields are public and
 * final and are set only once, in the constructor.
 */
package com.ibm.vis.interaction.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * 
 * Location of a popup notch, stored as a zero-to-one position along a side.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Vendor 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\r\n\r\n")
public class PopupNotchLocation {
	/**
	 * Kept exactly as passed; the constructor does not check that it lies between zero and one.
	 */
	public final double zeroOneLocation;
	public final TouchPointSide side;
	public PopupNotchLocation(double zeroOneLocation, TouchPointSide side) {
		super();
		this.zeroOneLocation = zeroOneLocation;
		this.side = side;
	}	
}
