/*
 * Shared string keys for resource handling. The first group names the URI schemes that
 * ResourceService maps URI prefixes to. The second names the parts of a content/format/native type
 * string that ResourceAttributes checks, such as geo/json/text.
 */
package com.ibm.vis.engine.internal.resource;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ResourcesConstants {
	public static final String HTTP = "http";
	public static final String FILE = "file";
	public static final String HTTPS = "https";
	public static final String FTP = "ftp";
	public static final String EMBEDDED = "embedded";

	public static final String GEO = "geo";
	public static final String JSON = "json";
	public static final String TEXT = "text";
	public static final String DATA = "data";
	public static final String CSV = "csv";
}
