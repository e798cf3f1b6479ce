package com.ibm.rcl.serverAdmin.exception;

/**
 * This exception should be thrown when license file read is timed out.
 */
public class LicenseFileReadTimedOutException extends Exception {
	/**
	 * Fixed serial version; adds no fields or behaviour beyond Exception.
	 */
	private static final long serialVersionUID = 1L;
}
