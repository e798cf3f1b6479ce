package com.ibm.vis.engine.data.transform;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * SummaryFunctionProviderFactory provides an implementation of different
 * summary functions.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public interface SummaryFunctionProviderFactory {

	/**
	 * Gets the summary function ID list that is supported by this factory.
	 * 
	 * @return a {@link String} array of IDs of the supported summary functions.
	 */
	public String[] getSummaryFunctionIDList();

	/**
	 * Returns the {@link SummaryFunction} based on the identified ID.
	 *
	 * @param summaryFunctionID
	 *            the ID of the summary function.
	 * 
	 * @return a {@link SummaryFunction} , or <code>null</code> if summary
	 *         function with the specified ID is not supported.
	 */
	public SummaryFunction getSummaryFunction(String summaryFunctionID);
}
