/*
 * Stand-in for the host framework's static application context handed to the initializer.
 */
package com.ibm.team.jfs.app;

public interface IAppStaticContext {

	/**
	 * The folder holding the application's configuration files.
	 */
	String getConfigurationDirectory();
}
