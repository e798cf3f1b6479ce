package com.ibm.vis.engine.dataProviderService.internal;

import com.ibm.vis.engine.dataProviderService.DataProvider;
import com.ibm.vis.engine.internal.RaveRunnable;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.monitor.LogComponent;

public class DataProviderPrepareWrapper implements RaveRunnable {

	VisInterface vis;
	DataProvider provider;
	
	DataProviderPrepareWrapper(VisInterface vis, DataProvider provider) {
		this.vis = vis;
		this.provider = provider;
	}
	
	// Runs the provider's prepare step; an exception is logged and reported to its listener.
	@Override
	public void run() {
		try {
			// Runs on a launcher thread; failures are only logged if a listener is attached. Any
			// failure the provider reports through its listener, or that prepare throws, is picked up
			// by checkFailure.
			provider.prepare();		
		} catch (Exception ex) {
			if ( vis.getLogger().hasListeners() ) {
				vis.getLogger().error(LogComponent.CommonGrammar, "There was a problem preparing a data provider: " + ex.toString());
			}
			try {
				provider.getListener().providerFailed(ex.toString());
			} catch (Exception listenerEx) {
				// the provider has no listener to report to; the failure was logged above
			}
		}
	}
}
