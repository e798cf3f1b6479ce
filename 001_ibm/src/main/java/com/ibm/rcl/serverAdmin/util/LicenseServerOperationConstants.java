package com.ibm.rcl.serverAdmin.util;

/**
 * This class should be used to contain all License Server Operation Types that
 * various web module JSP files should be expecting. This is to avoid hardening
 * of (Magic Strings) operation types. It should be possible to add new
 * operations to this file and on the fly add new operations without making any
 * change to common sources or JSP files.
 * 
 * 
 */
public class LicenseServerOperationConstants {
	
	/**
	 * The values below mix casing styles (ServerStart, startReporting). Any code comparing against
	 * them must use the exact text, so existing values cannot be renamed freely.
	 */
	public static final String OPERATION_TYPE = "Operation";	
	
	// Operation Start on the License Server.
	public static final String OPERATION_STARTLICENSESERVER = "ServerStart";

	// Operation Stop on the License Server.
	public static final String OPERATION_STOPLICENSESERVER = "ServerStop";

	// Operation Reread on the License Server.
	public static final String OPERATION_REREADLICENSESERVER = "ServerReread";	
	
	// Operation License Import on the License Server.
	public static final String OPERATION_LICENSEIMPORT = "LicenseImport";

	// Operation start reporting on the License Server.
	public static final String OPERATION_START_REPORTING = "startReporting";

	// Operation stop reporting on the License Server.
	public static final String OPERATION_STOP_REPORTING = "stopReporting";
	
	// Operation pause reporting on the License Server.
	public static final String OPERATION_PAUSE_REPORTING = "pauseReporting";
	
	// Operation resume reporting on the License Server.
	public static final String OPERATION_RESUME_REPORTING = "resumeReporting";
	
	// Operation reporting clean data on the License Server.
	public static final String OPERATION_CLEANDATA_REPORTING = "cleanReporting";

	//Operation add new server on the License Server.
	public static final String OPERATION_ADDLICENSESERVER = "ServerAdd";
	
	//Operation edit existing server on the License Server.
	public static final String OPERATION_EDITLICENSESERVER = "ServerEdit";
	
	//Operation remove existing server on the License Server.
	public static final String OPERATION_REMOVELICENSESERVER = "ServerRemove";
	
	// Operation testing a server configuration before update.
	public static final String OPERATION_TESTSERVERFOREDIT = "TestForEdit";
}
