/*
 * Each construction sets Internationalization's locale to the JVM default locale as it stands at
 * that moment.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.vis.internal.accessibility.AccessibilityInfo;

import java.util.Locale;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public class AccessibilityInfoImpl extends AccessibilityInfo {
	public AccessibilityInfoImpl() {
		Internationalization.setLocale(Locale.getDefault());
	}

}
