package com.ibm.vis.engine.data.transform;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * A pluggable aggregation; precomputeData runs first and its result is handed to compute, so both
 * must agree on the type of that object.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public interface SummaryFunction {
	/**
	 * 
	 * @return String ID of the operation family for this function
	 */
	public String getOperationFamily();

	/**
	 * Performs calculations on the data whose result is passed to
	 * {@link #compute(Number[], double[], Object)}.
	 */
	public Object precomputeData(Number[] data, double[] weights);

	/**
	 * 
	 * @param data
	 *            the field from the passed in table
	 * @param weights
	 *            the weight field from the passed in table
	 * @param precomputed
	 *            precomputed data, if any
	 * @return the result of applying the aggregation function on the input data
	 */
	public Number compute(Number[] data, double[] weights, Object precomputed);
}
