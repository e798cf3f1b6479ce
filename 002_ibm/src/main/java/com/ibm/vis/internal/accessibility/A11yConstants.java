/*
 * Holds shared string constants for the accessibility code, and AccessibilityBuilder passes COMMA
 * and NO_VALUE as keys to Internationalization.getString.
 */
package com.ibm.vis.internal.accessibility;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Static constants for Accessibility work
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class A11yConstants {
    /**
     * Key for the localized separator that joins the parts of a composed label.
     */
    public static final String COMMA = "comma";
    public static final String NO_VALUE = "noValue";
    public static final String CHORD_SELF_LINK = "*";
    
    public static final String LEGEND = "legend";
    
}
