package com.ibm.vis.engine.internal.data;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Implementations fill fields before rows, and should be read only once isReady() returns true.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface DataProviderConverter {
	/**
	 * Makes the fields associated with each column in the data set.
	 */
	void setFields();
	/**
	 * Makes the rows containing data in the data set.
	 */
	void setRows();
	/**
	 * Returns whether the data provider is ready to supply data.
	 * @return <code>true</code> if the data provider is ready; <code>false</code> otherwise
	 */
	boolean isReady();
}
