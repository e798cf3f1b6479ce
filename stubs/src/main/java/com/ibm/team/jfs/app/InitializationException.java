/*
 * Stand-in for the host framework's exception for a failed application start.
 */
package com.ibm.team.jfs.app;

public class InitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
