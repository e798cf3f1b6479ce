/*
 * Provides a singleton front end that forwards factory registration and unregistration to a shared
 * delegate. Null factories are dropped here and never reach the delegate.
 */
package com.ibm.vis.engine.dataProviderService;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.dataProviderService.internal.DataProviderServiceDelegate;

@OnDemandLoad("com/ibm/vis/layers/dataProviderLayer")
public final class DataProviderService {

	private static DataProviderService INSTANCE = new DataProviderService();
	
	private final DataProviderServiceDelegate delegate;

	// Returns the singleton
	public static DataProviderService getInstance() {
		return INSTANCE;
	}


	private DataProviderService() {
		// The delegate is fetched once, when INSTANCE is built during class initialization, and is
		// reused for every call after that.
		delegate = DataProviderServiceDelegate.getInstance();
	}
	

	public void registerFactory(DataProviderFactory factory) {
		if (factory != null) {
			delegate.registerFactory(factory);
		}
	}

	public void unregisterFactory(DataProviderFactory factory) {
		if (factory != null) {
			delegate.unregisterFactory(factory);
		}
	}
}
