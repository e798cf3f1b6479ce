package com.ibm.rcl.serverAdmin.util;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This is a utility class, that holds any required environment runtime params.
 * which has to be retrived and stored only once, and used any where.
 */
public class RuntimeParams {

	/**
	 * Logger for this class
	 */
	private static Logger logger = Logger.getLogger(RuntimeParams.class.getName());
	
	/**
	 * Singleton instance of this class
	 */
	private static volatile RuntimeParams self = null;
	
	/**
	 * Server Path, which corresponds to CURRPATH user defined system variable.
	 * This is the place where all configuration resides.
	 */
	private String serverPath = null;
	
	/**
	 * Holds all system variables and their respective values
	 */
	private Map<String,String> _params = null;
	
	/**
	 * The Singleton instance is lazy instantiated.
	 * 
	 * @return Singleton instance of this class.
	 */
	public static RuntimeParams getInstance() {
		
		// Double-checked locking. The volatile on self makes the fully built instance visible to
		// threads that skip the lock.
		if (self == null) {
			synchronized(RuntimeParams.class) {
				if (self == null) {
					
					self = new RuntimeParams();
					logger.debug("Creating an instance");
				}
			}
		}
		
		return self;
	}
	
	/**
	 * Constructor. Creates and initializes the instance.
	 */
	private RuntimeParams() {		
		RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
		// System properties are captured once, at construction.
		_params = runtimeMxBean.getSystemProperties();
		// If CURRPATH is unset this becomes "null" plus a separator. Callers append relative paths
		// such as conf/ directly, relying on the trailing separator.
		serverPath = _params.get("CURRPATH") + File.separator;
		
		logger.debug("Instance creted with CURRPATH as " + serverPath);
	}
	
	/**
	 * This should return server path, i.e. the place where all configuration resides.
	 * 
	 * @return The server path
	 */
	public String getServerPath() {
		logger.debug("getServerPath returning " + serverPath);
		
		return serverPath;
	}
	
	/**
	 * Gives the value corresponding to the param passed.
	 * 
	 * @param key User defined system variable
	 * @return The value, else null.
	 */
	public String getValueForParam(String key) {
		return _params.get(key);
	}
}
