package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * 
 * Star, a kind of Poly
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Star extends Poly {

	/**
	 * With STAR_FLAGS of 0 the AND is always 0, so CheckFlag always returns false for a star.
	 */
	public static final int STAR_FLAGS = 0;
	public static final String STAR_NAME = "star";

	/**
	 * @param x		path data for x				
	 * @param y 	path data for y
	 * @param transposeApplied   true if transpose has already been applied to coordinates
	 * @param pathMaker 	the pathMaker use to transform polygon data (useful for constructing smooth lines)
	 */
	public Star(double[] x, double[] y, boolean transposeApplied, PolyPathMaker pathMaker) {
		super(x, y, transposeApplied, pathMaker);
	}
	
	public String getType(){
		return STAR_NAME;
	}

	@Override
	public boolean CheckFlag(int mask) {
		int visMask = STAR_FLAGS & mask;
		if (visMask != 0x00)
			return true;
		else {
			return false;
		}
	}
	
	@Override
	public boolean isTypeOf(String type) {
		// A star also matches the "poly" type, so lookups by poly type include it.
		return "poly".equals(type) || STAR_NAME.equals(type);
	}
}
