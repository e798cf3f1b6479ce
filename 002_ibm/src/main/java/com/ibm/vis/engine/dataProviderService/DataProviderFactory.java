package com.ibm.vis.engine.dataProviderService;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;

/**
 * Creates providers for the ids it lists; getProvider returns null for an unlisted id.
 */
@OnDemandLoad("com/ibm/vis/layers/dataProviderLayer")
public interface DataProviderFactory {
	
	/**
	 * Gets the data provider ID list that is supported by this factory.
	 * 
	 * @return an array of IDs of the supported data providers.
	 */
	public String[] getProviderIDList();

	/**
	 * Returns a data provider based on the identified ID.
	 *
	 * @param providerID
	 *            the ID of the data provider.
	 * @param provideConfig
	 *            the configuration Object to configure dataProvider.
	 * @return an instance of {@link DataProvider}, or <code>null</code> if the
	 *         provider with the specified id is not provided.
	 */
	public DataProvider getProvider(String providerID, Object provideConfig) throws Exception;
}
