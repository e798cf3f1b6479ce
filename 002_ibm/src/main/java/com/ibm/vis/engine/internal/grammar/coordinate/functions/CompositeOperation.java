/*
 * Merges two double values, one from each of two functional paths, into a single result through
 * one method that each implementation defines.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.functions;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Used to define a composite operation between two functional paths.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Inc. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\r\n\r\n")
public interface CompositeOperation {
	/**
	 * Returns the combination of y1 and y2; the contract sets no range and no rule for NaN or
	 * infinite inputs.
	 */
	public double combineValues(double y1, double y2);
}
