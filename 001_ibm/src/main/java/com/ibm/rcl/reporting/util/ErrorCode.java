/*
 * Holds one public string constant labelling URI syntax errors.
 */
package com.ibm.rcl.reporting.util;

public class ErrorCode {

	public static final String URISyntaxException    = "URISyntaxException Error code";

}
