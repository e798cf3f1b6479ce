/*
 * Stand-in for the host framework's discovered resource: a resource of the discovery document and the
 * resources its properties point at.
 */
package com.ibm.team.jfs.app.discovery;

public interface IServiceResource {

	String getResourceURI();

	/**
	 * The resource that the property of the given URI points at, or null.
	 */
	IServiceResource getProperty(String propertyUri);
}
