/*
 * Four fixed legend positions with a parser from spec strings.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class LegendPosition {
	public static final LegendPosition TOP = new LegendPosition();
	public static final LegendPosition BOTTOM = new LegendPosition();
	public static final LegendPosition LEFT = new LegendPosition();
	public static final LegendPosition RIGHT = new LegendPosition();

	/**
	 * The private constructor limits instances to the four constants, so positions can be compared
	 * with ==.
	 */
	private LegendPosition() { }

	/**
	 * Null or empty gives RIGHT. Matching is case-sensitive, so "Top" throws a SpecException.
	 */
	public static LegendPosition valueOf(String s) {
		if(s == null || s.equals("")) {
			return RIGHT;
		} else if(s.equals("top")) {
			return TOP;
		} else if(s.equals("bottom")) {
			return BOTTOM;
		} else if(s.equals("right")) {
			return RIGHT;
		} else if(s.equals("left")) {
			return LEFT;
		} else {
			throw new SpecException("Invalid legend position '" + s + "'", 
					ErrorCode.SPEC_INVALID_VALUE, null);
		}
	}
}
