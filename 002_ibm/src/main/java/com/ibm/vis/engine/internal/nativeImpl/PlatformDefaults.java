package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.vis.engine.internal.scene.FontMetricType;

/**
 * This class contains platform specific default settings.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Labs 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\r\n\r\n")
public class PlatformDefaults {

	/** Indicates whether to use fractional metrics. */
	public static boolean usesFractionalMetrics = false;

	/** How text is measured: by the platform's fonts, unless a VisContext sets another way. */
	public static FontMetricType fontMetricType = FontMetricType.NATIVE;
}
