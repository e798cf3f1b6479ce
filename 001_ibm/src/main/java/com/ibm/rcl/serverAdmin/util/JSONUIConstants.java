/*
 * Defines the fixed strings that name fields, and some field values, in JSON about servers,
 * licenses and their configuration; the final class holds only public static final String
 * constants.
 */
package com.ibm.rcl.serverAdmin.util;

public final class JSONUIConstants {

	public static final String SERVER_NAME = "ServerName";

	public static final String SERVER_HOST = "ServerHost";

	public static final String SERVER_TYPE = "ServerType";

	public static final String SERVER_STATUS = "ServerStatus";

	public static final String REPORTING = "Reporting";

	public static final String ALERTS = "Alerts";

	public static final String AGENT_PORT = "AgentPort";

	public static final String SERVEDLICENSES = "ServedLicenses";

	public static final String LICENSENAME = "LicenseName";

	public static final String LICENSETYPE = "LicenseType";

	public static final String LICENSENUMBER = "LicenseNumber";

	public static final String LICENSEEXPIRES = "LicenseExpiration";

	public static final String LICENSEAVAILABILITY = "LicenseAvailability";

	public static final String LICENSEVERSION = "LicenseVersion";

	public static final String SERVERLOGFILE = "LogFile";

	/**
	 * The key's text is LastCollectedLogIndex rather than a time, so code reading this field must
	 * match that string, not the constant's name.
	 */
	public static final String LASTCOLLECTEDLOGTIME = "LastCollectedLogIndex";

	public static final String LICENSEFILE = "LicenseFile";

	public static final String SERVERPORT = "ServerPort";

	public static final String VENDORPORT = "VendorPort";

	public static final String IMPORTLICENSE = "ImportLicense";

	public static final String SERVERCONFIGURATION = "ServerConfiguration";

	/**
	 * These three role constants are values a field can hold rather than field names.
	 */
	public static final String SERVER_ROLE_PRIMARY = "Primary";

	public static final String SERVER_ROLE_SECONDARY = "Secondary";

	public static final String SERVER_ROLE_TERTIARY = "Tertiary";

	// For AllServerInfo JSON Response
	public static final String SERVERTYPE_FLEX = "RLKS";

	/**
	 * A prefix check against SERVERTYPE_FLEX would also match this value, so tell the two apart by
	 * exact comparison.
	 */
	public static final String SERVERTYPE_FLEXREDUNDANT = "RLKS Redundant";

	public static final String SERVERTYPE_JAZZ = "CLM Server";

	public static final String TREE_DATA = "TreeData";

	public static final String NON_TREE_DATA = "NonTreeData";

	/**
	 * Unlike most keys here, the text Nodes does not echo the constant's name.
	 */
	public static final String REDUNDANT_SERVER_TREE_KEY = "Nodes";

}
