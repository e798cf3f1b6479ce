/*
 * Keeps one shared map from each summary function ID to the factory that registered it. The map is
 * filled and cleared from each factory's own ID list, and it is read when a function is looked up
 * by ID. All three public methods are synchronized on the single instance, so registration,
 * removal and lookup never interleave.
 */
package com.ibm.vis.engine.data.transform.internal;

import com.ibm.vis.engine.data.transform.SummaryFunction;
import com.ibm.vis.engine.data.transform.SummaryFunctionProviderFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.concurrent.ConcurrentHashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class SummaryFunctionServiceUtility {

	private static SummaryFunctionServiceUtility INSTANCE = new SummaryFunctionServiceUtility();

	/**
	 * Initial capacity 16, load factor 0.75 and concurrency level 1. ConcurrentHashMap rejects
	 * null keys, so a null entry in a factory's ID list throws NullPointerException.
	 */
	private final ConcurrentHashMap<String, SummaryFunctionProviderFactory> summaryFunctionFactories = new ConcurrentHashMap<String, SummaryFunctionProviderFactory>(
			16, 0.75f, 1);

	public static SummaryFunctionServiceUtility getInstance() {
		return INSTANCE;
	}

	private SummaryFunctionServiceUtility() {
	}

	public synchronized void registerFactory(
			SummaryFunctionProviderFactory factory) {
		if (factory == null) {
			return;
		}
		String[] summaryFunctionIDs = factory.getSummaryFunctionIDList();
		if (summaryFunctionIDs != null) {
			for (String summaryFunctionID : summaryFunctionIDs) {
				// put replaces any earlier entry, so when two factories list the same ID, the
				// factory registered last wins.
				summaryFunctionFactories.put(summaryFunctionID, factory);
			}
		}
	}

	public synchronized void unregisterFactory(
			SummaryFunctionProviderFactory factory) {
		if (factory == null) {
			return;
		}
		String[] summaryFunctionIDs = factory.getSummaryFunctionIDList();
		if (summaryFunctionIDs != null) {
			for (String summaryFunctionID : summaryFunctionIDs) {
				// Removal goes by ID only, so an ID that another factory has since taken over is
				// removed as well.
				summaryFunctionFactories.remove(summaryFunctionID);
			}
		}
	}

	public synchronized SummaryFunction getSummaryFunction(String id) {
		// A null ID returns null here instead of reaching the map's get, which would throw.
		if (id == null) {
			return null;
		}
		SummaryFunction function = null;
		SummaryFunctionProviderFactory sumFunctionFactory = summaryFunctionFactories
				.get(id);
		if (sumFunctionFactory != null) {
			function = sumFunctionFactory.getSummaryFunction(id);
		}
		return function;
	}
}
