package com.ibm.vis.engine.data.transform;

import com.ibm.vis.engine.data.transform.internal.SummaryFunctionServiceUtility;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This class provides methods to register and unregister
 * {@link SummaryFunctionProviderFactory}s. A
 * {@link SummaryFunctionProviderFactory} enables other bundles to provide their
 * own implementations of supported summary functions.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class SummaryFunctionService {

	/**
	 * Eagerly created so getInstance never returns null and needs no locking.
	 */
	private static SummaryFunctionService INSTANCE = new SummaryFunctionService();

	/**
	 * Gets the singleton instance
	 */
	public static SummaryFunctionService getInstance() {
		return INSTANCE;
	}

	private SummaryFunctionService() {
	}

	/**
	 * Registers the factory for each of the summary function IDs it supports.
	 */
	public void registerFactory(SummaryFunctionProviderFactory factory) {
		// Everything is delegated to the shared utility, so factories registered here are the ones
		// looked up by id there.
		SummaryFunctionServiceUtility.getInstance().registerFactory(factory);
	}

	/**
	 * Removes the registrations for each of the summary function IDs the
	 * factory supports.
	 */
	public void unregisterFactory(SummaryFunctionProviderFactory factory) {
		// Unregistering removes every id the factory lists now, even if another factory took over
		// that id later.
		SummaryFunctionServiceUtility.getInstance().unregisterFactory(factory);
	}
}
