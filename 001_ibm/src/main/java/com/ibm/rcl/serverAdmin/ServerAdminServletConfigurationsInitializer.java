/*
 * Loads five server-admin settings once from conf/rcladmin/RCLServerAdminConfiguration.properties
 * under the server path and shares them through one instance. getInstance creates that instance
 * lazily with double-checked locking, and the constructor's init reads every key in a fixed order.
 * The four timeout keys are read as seconds and stored in milliseconds, while the upload size is
 * kept as read. Setters let callers overwrite any value after loading, and getters return null for
 * anything init did not set.
 */
package com.ibm.rcl.serverAdmin;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ServerAdminServletConfigurationsInitializer {

	/**
	 * Property keys looked up in the file; the values must be whole numbers, with surrounding
	 * spaces allowed.
	 */
	public static final String licenseServerConnectTimeout = "LICENSE_SERVER_CONNECT_TIMEOUT";
	public static final String licenseServerReadTimeout = "LICENSE_SERVER_READ_TIMEOUT";
	public static final String serverAdminCacheTimeout = "SERVER_ADMIN_CACHE_TIMEOUT";
	public static final String serverAdminFileuploadTimeout = "SERVER_ADMIN_FILEUPLOAD_TIMEOUT";
	public static final String serverAdminFileuploadMaxSize = "SERVER_ADMIN_FILEUPLOAD_SIZE";
	private Integer configuredConnectionTimeout = null;
	private Integer configuredReadTimeout = null;
	private Integer configuredCacheExpiry = null;
	private Integer serverFileUploadTimeout = null;
	private Integer serverFileUploadMaxSize = null;
	private Logger logger = null;
	/**
	 * volatile makes sure a thread that skips the synchronized block sees a fully built instance,
	 * not a partly constructed one.
	 */
	private static volatile ServerAdminServletConfigurationsInitializer instance = null;

	private ServerAdminServletConfigurationsInitializer() {
		init();
	}

	/**
	 * If init throws an unchecked exception, the constructor fails, instance stays null, and the
	 * next call retries the whole load.
	 */
	public static ServerAdminServletConfigurationsInitializer getInstance() {
		if (instance == null) {
			synchronized (ServerAdminServletConfigurationsInitializer.class) {
				if (instance == null) {
					instance = new ServerAdminServletConfigurationsInitializer();
				}
			}
		}
		return instance;
	}

	private void init() {
		if (logger == null) {
			logger = Logger.getLogger(this.getClass().getName());
		}
		
		File propertiesFile = new File((RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/RCLServerAdminConfiguration.properties"));
		logger.debug("File: " + propertiesFile.getAbsoluteFile());
		
		Properties propertiesFileRead = new Properties();
		try {
			// Only FileNotFoundException and IOException are caught below; a missing key makes get
			// return null and trim throw NullPointerException, and a non-numeric value throws
			// NumberFormatException. Both escape init, and any settings after that point stay
			// null.
			propertiesFileRead.load(new FileInputStream(propertiesFile));
			String connectTimeout = ((String) propertiesFileRead.get(licenseServerConnectTimeout)).trim();
			// Seconds to milliseconds: a value of "30" is stored as 30000.
			setConfiguredConnectionTimeout(Integer.parseInt(connectTimeout)*1000);

			logger.info("Connecting Timeout of Each Request configured at " + connectTimeout);
			String readTimeout = ((String) propertiesFileRead.get("LICENSE_SERVER_READ_TIMEOUT")).trim();
			setConfiguredReadTimeout(Integer.parseInt(readTimeout)*1000);

			logger.info("Reading Timeout of Each Request configured at LICENSE_SERVER_READ_TIMEOUT");

			/*
			 * Cache Expiry Timeout
			 */
			String serverAdminCache = ((String) propertiesFileRead.get(serverAdminCacheTimeout)).trim();
			setConfiguredCacheExpiry(Integer.parseInt(serverAdminCache.trim())*1000);

			logger.info("Reading Timeout of Each Request configured at " + serverAdminCache);
			
			/*
			 * Server Admin File Upload Timeout
			 */
			String serveradminFileUploadTimeout = ((String) propertiesFileRead.get(serverAdminFileuploadTimeout)).trim();
			setConfiguredFileUploadTimeout(Integer.parseInt(serveradminFileUploadTimeout)*1000);

			logger.info("Reading the Timeout of each Request configured at " + serverAdminFileuploadTimeout);
			
			/*
			 * Server Admin File Upload Max Size
			 */
			String serveradminFileUploadMaxSize = ((String) propertiesFileRead.get(serverAdminFileuploadMaxSize)).trim();
			// The one setting not multiplied by 1000, so it keeps the file's units.
			setConfiguredFileUploadMaxSize(Integer.parseInt(serveradminFileUploadMaxSize));

			logger.info("Reading the Timeout of each Request configured at " + serverAdminFileuploadMaxSize + ": " + serverFileUploadMaxSize);
			

		} catch (FileNotFoundException e) {
			logger.error( "FileNotFoundException while reading ServerAdminConfiguration.properrties :", e);
		} catch (IOException e) {
			logger.error("IOException while reading ServerAdminConfiguration.properrties :", e);
		}
	}

	public Integer getConfiguredReadTimeout() {
		return configuredReadTimeout;
	}

	public void setConfiguredReadTimeout(Integer configuredReadTimeout) {
		this.configuredReadTimeout = configuredReadTimeout;
	}

	public Integer getConfiguredConnectionTimeout() {
		return configuredConnectionTimeout;
	}

	public void setConfiguredConnectionTimeout(Integer configuredConnectionTimeout) {
		this.configuredConnectionTimeout = configuredConnectionTimeout;
	}

	public Integer getConfiguredCacheExpiry() {
		return configuredCacheExpiry;
	}

	public void setConfiguredCacheExpiry(Integer configuredCacheExpiry) {
		this.configuredCacheExpiry = configuredCacheExpiry;
	}

	public Integer getConfiguredFileUploadTimeout() {
		return serverFileUploadTimeout;
	}

	public void setConfiguredFileUploadTimeout(Integer fileUploadTimeout) {
		this.serverFileUploadTimeout = fileUploadTimeout;
	}

	public Integer getConfiguredFileUploadMaxSize() {
		return serverFileUploadMaxSize;
	}

	public void setConfiguredFileUploadMaxSize(Integer fileUploadTimeoutMaxSize) {
		this.serverFileUploadMaxSize = fileUploadTimeoutMaxSize;
	}
}
