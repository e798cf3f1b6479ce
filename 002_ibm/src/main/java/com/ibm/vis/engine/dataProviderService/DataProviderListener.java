/*
 * Callbacks through which a provider reports readiness, or failure with an error message.
 */
package com.ibm.vis.engine.dataProviderService;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;

@OnDemandLoad("com/ibm/vis/layers/dataProviderLayer")
public interface DataProviderListener {
	
	public void providerReady();
	
	public void providerFailed(String errorMsg);
	
}
