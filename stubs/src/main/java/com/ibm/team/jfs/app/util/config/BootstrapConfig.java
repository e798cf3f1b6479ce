/*
 * Stand-in for the host framework's bootstrap configuration: the application's settings file, read once
 * at start from the configuration folder (discovery.url, consumer.key, consumer.secret,
 * application.client.url).
 */
package com.ibm.team.jfs.app.util.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;

public class BootstrapConfig {

	private static volatile BootstrapConfig instance = null;

	private final Properties properties;

	private BootstrapConfig(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Reads fileName from the context's configuration folder; defaults (may be null) are used for the
	 * settings the file lacks.
	 */
	public static BootstrapConfig getInstance(IAppStaticContext context, String fileName, Properties defaults)
			throws IOException {
		Properties properties = new Properties(defaults);
		try (InputStream in = new FileInputStream(new File(context.getConfigurationDirectory(), fileName))) {
			properties.load(in);
		}
		instance = new BootstrapConfig(properties);
		return instance;
	}

	/** The configuration read at start; null before. */
	public static BootstrapConfig getInstance() {
		return instance;
	}

	public OAuthConsumerProperties getOAuthConsumerProperties() {
		return new OAuthConsumerProperties(properties.getProperty("consumer.key"),
				properties.getProperty("consumer.secret"));
	}

	public String getApplicationRootUrl() {
		return properties.getProperty("application.client.url");
	}

	public String getDiscoveryServiceUrl() {
		return properties.getProperty("discovery.url");
	}
}
