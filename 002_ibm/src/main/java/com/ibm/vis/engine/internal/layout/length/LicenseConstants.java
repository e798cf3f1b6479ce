package com.ibm.vis.engine.internal.layout.length;

/**
 * The copyright text that the classes of this package carry.
 */
public interface LicenseConstants {

	/**
	 * An interface field, so it is implicitly public, static and final.
	 */
	String COPYRIGHT_LICENSE = "\r\n\r\nLicensed Materials\r\n\r\n";

}
