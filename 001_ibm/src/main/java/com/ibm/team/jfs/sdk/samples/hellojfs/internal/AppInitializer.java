/*
 * Runs once at app server startup. It sets up log4j from the server's conf/rcladmin folder, fixes
 * the default locale to English, and loads the bootstrap configuration. It then builds the OAuth
 * HTTP client, publishes it in the HttpParams, sets the discovery URI and fills HelloBase's static
 * app path and JTS properties. Logging is configured before the logger field is assigned, so
 * earlier errors use a logger looked up on the spot.
 */
package com.ibm.team.jfs.sdk.samples.hellojfs.internal;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;
import com.ibm.team.jfs.app.IAppInitializer;
import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.util.config.BootstrapConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Initializes this application server.
 */

public class AppInitializer implements IAppInitializer {
	public static volatile boolean isUserRegistrySwitched = false;
	/**
	 * Set to true by init only when a server path is known; it is not volatile.
	 */
	public static boolean isNewLaunch = false;
	/**
	 * Stays null until init has configured log4j.
	 */
	private Logger logger = null;

	/**
	 * Initializes this app server, placing the http client in the
	 * global configuration context, and initializing the path to
	 * the server files.
	 */
	public void init(HttpParams params, IAppStaticContext context) throws InitializationException, IOException {
		
		Properties propertiesForLog4jFile = new Properties();
		String timeOutToReCheckLog4j = null;
		
		try {
			// The server path is joined directly to a forward-slash path, so it must end with a
			// separator.
			File log4JConfigFile = new File
				(RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/RCLServerAdminConfiguration.properties");
			propertiesForLog4jFile.load(new FileInputStream(log4JConfigFile));
			// An absent key yields null, which falls through to the default watch below.
			timeOutToReCheckLog4j = propertiesForLog4jFile.getProperty("LOG4J_RECHECK_INTERVAL");
		} catch (FileNotFoundException e) {
			timeOutToReCheckLog4j = null;
			// the logger field is not set yet at this point
			Logger.getLogger(this.getClass().getName()).error("FileNotFoundException occured", e);
		} catch (IOException e) {
			timeOutToReCheckLog4j = null;
			Logger.getLogger(this.getClass().getName()).error("IOException occured", e);
		}
		
		
		File propertiesFile = new File(RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/log4j.properties");
		// With a file and an interval, the watch delay is the parsed value in milliseconds, so
		// "60000" rechecks every minute. A non-numeric value falls back to the default delay. If
		// no log4j.properties exists, log4j is not configured here.
		if (propertiesFile.exists() && timeOutToReCheckLog4j != null) {
			try {
				PropertyConfigurator.configureAndWatch(propertiesFile.toString(), Long.parseLong(timeOutToReCheckLog4j));
			} catch (NumberFormatException ef) {
				Logger.getLogger(this.getClass().getName()).error("NumberFormatException occured", ef);
				PropertyConfigurator.configureAndWatch(propertiesFile.toString());
			}
			
		} else if (propertiesFile.exists()) {
			PropertyConfigurator.configureAndWatch(propertiesFile.toString());
		}
		
		java.util.Locale.setDefault(java.util.Locale.ENGLISH);
		// We initialize logger here as configuration is already loaded above
		logger = Logger.getLogger(this.getClass().getName());
		
		// Reads the same RCLServerAdminConfiguration.properties file through the app framework's
		// bootstrap config.
		BootstrapConfig config = BootstrapConfig.getInstance(context, "RCLServerAdminConfiguration.properties", null);
		JazzHttpClient httpClient = HttpClientBuilder.buildOAuthProviderClient();
		
		// Other code can fetch the shared client from the params under the name "httpClient".
		params.setParameter(Constants.HTTP_CLIENT_PARAM_NAME, httpClient);
		Discovery.setDiscoveryServiceUriForAppGroup(config.getDiscoveryServiceUrl());
		HttpContext cntxt = httpClient.createDefaultHttpContext();	
		// The context pairs an empty access token with the configured consumer key and secret.
		OAuthContextUtil.setOAuthAccessToken(cntxt, new OAuthAccessToken("", ""));
		OAuthContextUtil.setOAuthConsumerProperties(cntxt, config.getOAuthConsumerProperties());
		
		String PATH_URL=RuntimeParams.getInstance().getServerPath();
		
		// A null server path leaves HelloBase unset and isNewLaunch false; only an error is
		// logged.
		if(PATH_URL != null){
			// For a server path /srv/ this gives /srv/tomcat/webapps/rcladmin on a Unix system.
			HelloBase.appAbsPath = PATH_URL + "tomcat" + File.separator + "webapps/rcladmin";
			
			HelloBase.teamServerprop = new Properties();
			try {
			    // A load failure leaves the properties empty, but the launch is still marked new.
			    HelloBase.teamServerprop.load(new FileInputStream(PATH_URL + "conf" + System.getProperty("file.separator")
				    + "jts" + System.getProperty("file.separator") + "teamserver.properties"));
			} catch (Exception ex) {
			    logger.error("RCL_ADMIN_ERROR Exception occured",ex);
			}
			isNewLaunch = true;
			logger.debug("App initialization complete");	
		} else {
			logger.error("Intialization failed");
		}
	}

}
