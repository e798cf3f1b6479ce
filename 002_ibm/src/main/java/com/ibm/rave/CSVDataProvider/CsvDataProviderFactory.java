/*
 * Makes CSV data providers available to the data provider service: register() adds one factory
 * instance to the service, getProviderIDList advertises the single provider ID, and getProvider
 * builds a CsvDataProvider around the caller's arguments when that ID is requested.
 */
package com.ibm.rave.CSVDataProvider;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.dataProviderService.DataProvider;
import com.ibm.vis.engine.dataProviderService.DataProviderFactory;
import com.ibm.vis.engine.dataProviderService.DataProviderService;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of IBM\r\n" + 
		"\r\n" + 
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright IBM Corp. 2014\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
		"\r\n")
//this is an on-demand load class
@OnDemandLoad("com/ibm/vis/layers/sampleDataProviderLayer")
public final class CsvDataProviderFactory implements DataProviderFactory
{
	/**
	 * The same ID prefixes every failure message a CsvDataProvider reports to its listener.
	 */
	public final static String	dataProviderID = "com.ibm.rave.CSVDataProvider";
	
	public static void register()
	{
		// Each call registers a new factory instance.
		DataProviderService.getInstance().registerFactory(new CsvDataProviderFactory());
	}
	
	@Override
	public String[] getProviderIDList()
	{
		return new String[]{CsvDataProviderFactory.dataProviderID};
	}

	@Override
	public DataProvider getProvider(String providerID, Object dataProviderArguments)
	{
		// equals is called on the constant, so a null providerID yields null instead of throwing.
		if (dataProviderID.equals(providerID))
			return new CsvDataProvider(dataProviderArguments);
		
		return null;
	}
}
