/*
 * A triangle shape that reuses the polygon geometry of Poly unchanged and only reports its own
 * type name, "tri", and an empty flag set.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" + //

"\r\n" + //

"Licensed Materials - Property of IBM\r\n" + //

"\r\n" + //

"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + //

"\r\n" + //

"(C) Copyright IBM Corp. 2011\r\n" + //

"\r\n" + //

"US Government Users Restricted Rights - Use, duplication or\r\n" + //

"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + //

"\r\n")
public class Triangle extends Poly {
	public Triangle(double[] px, double[] py, boolean closed,
			PolyPathMaker interp) {
		super(px, py, closed, interp);
	}

	public final static int TRIANGLE_FLAGS = 0;

	@Override
	public String getType() {
		return Triangle.TRIANGLE_NAME;
	}

	public final static String TRIANGLE_NAME = "tri";

	/**
	 * TRIANGLE_FLAGS is 0, so the bitwise test is false for every flag passed in.
	 */
	@Override
	public boolean CheckFlag(int flag) {
		int flags = Triangle.TRIANGLE_FLAGS;

		if ((flags & flag) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Answers true for both "poly" and "tri", so type checks also treat a triangle as a polygon.
	 */
	@Override
	public boolean isTypeOf(String t) {
		if ("poly".equals(t) || Triangle.TRIANGLE_NAME.equals(t)) {
			return true;
		} else {
			return false;
		}

	}

}
