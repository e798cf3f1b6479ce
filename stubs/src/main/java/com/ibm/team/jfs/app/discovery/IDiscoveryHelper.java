/*
 * Stand-in for the host framework's discovery helper: finds services in the discovery document.
 */
package com.ibm.team.jfs.app.discovery;

import java.io.IOException;

public interface IDiscoveryHelper {

	/**
	 * The service resource of the given rdf:type in the discovery document.
	 *
	 * @param serviceProviderUri not used by this stand-in (its callers pass null): the whole document is searched
	 */
	IServiceResource getService(String serviceType, String serviceProviderUri) throws IOException;
}
