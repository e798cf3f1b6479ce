package com.ibm.rcl.serverAdmin.exception;

/**
 * This exception should be raised when the licence file size is greater
 * then file size limit.
 */
public class LicenseFileTooBigException extends Exception {
	/**
	 * Fixed serial version; adds no fields or behaviour beyond Exception.
	 */
	private static final long serialVersionUID = 1L;
}
