/*
 * Registers a factory with the engine's data provider service that answers for a single provider
 * ID. For that ID each getProvider call returns a new SampleDataProvider carrying the caller's
 * args unchanged, which the provider later reads to choose its sample data.
 */
package com.ibm.sampleDataProvider;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.dataProviderService.DataProvider;
import com.ibm.vis.engine.dataProviderService.DataProviderFactory;
import com.ibm.vis.engine.dataProviderService.DataProviderService;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@OnDemandLoad("com/ibm/vis/layers/sampleDataProviderLayer")
@Copyright("\r\n"+
		"\r\n" +
		"Licensed Materials - Property of IBM\r\n"+
		"\r\n"+
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"+
		"\r\n"+
		"(C) Copyright IBM Corp. 2014\r\n"+
		"\r\n"+
		"US Government Users Restricted Rights - Use, duplication or\r\n"+
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"+
		"\r\n" )
public final class SampleDataProviderFactory implements DataProviderFactory {

	public static final String dataProviderID = "com.ibm.SampleDataProvider";

	/**
	 * Must run before the service can resolve dataProviderID to this factory.
	 */
	public static void register() {
		DataProviderService.getInstance().registerFactory(new SampleDataProviderFactory());
	}

	@Override
	public String[] getProviderIDList() {
		return new String[] { dataProviderID };
	}

	@Override
	public DataProvider getProvider(String providerID, Object args) {
		// Any other ID gets null, so the service can leave it to other factories.
		if (dataProviderID.equals(providerID)) {
			return new SampleDataProvider(args);
		}
		return null;
	}

}
