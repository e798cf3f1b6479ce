/*
 * Stand-in for the host framework's application initializer: called once by the dispatcher at start.
 */
package com.ibm.team.jfs.app;

import java.io.IOException;

import org.apache.http.params.HttpParams;

public interface IAppInitializer {

	/**
	 * @param params application-wide parameters, the defaults of every request's parameters
	 */
	void init(HttpParams params, IAppStaticContext context) throws InitializationException, IOException;
}
