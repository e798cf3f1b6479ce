package com.ibm.vis.interaction;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Easing functions define the acceleration of an animation. Such functions
 * can be used, for example, to specify that an animation should start slow and
 * then accelerate as it progresses or end with a little "bounce" to it.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface EasingFunction {
	/**
	 * Names accepted by ChangeEffects.getEasingFunction(String); the strings are matched as
	 * written, so changing one breaks callers that pass the literal.
	 */
	final static String LINEAR = "linear";
	final static String EASE_IN_OUT_QUAD = "easeInOutQuad";
	final static String EASE_OUT_BOUNCE = "easeOutBounce";
	final static String EASE_OUT_BACK = "easeOutBack";
	
	/**
	 * Computes a value using the easing function. Input of t should be between 0-1, 
	 * and the return value should normally be between 0-1, but it can be outside the specified range depending on
	 * the easing function used.
	 * @param t the input
	 * @return the output
	 */
	public double ease(double t);	
}
