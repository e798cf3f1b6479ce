/*
 * Declares a single-method contract for comparing two objects of any type and reporting the
 * outcome as an int.
 */
package com.ibm.vis.engine.internal.util;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" +
		"\r\n" +
		"Licensed Materials - Property of Example Vendor\r\n" +
		"\r\n" +
		"Example Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
		"\r\n" +
		"(C) Copyright Example Vendor 2012\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n" +
		"\r\n")
public interface ObjectComparator {
	/**
	 * Both arguments are typed as Object, so each implementation must do its own type checks and
	 * casts.
	 */
	public int compare(Object obj1, Object obj2);
}
