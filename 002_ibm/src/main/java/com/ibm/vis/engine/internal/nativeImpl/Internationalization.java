/*
 * Looks up localized strings in one static resource bundle that all callers share; setLocale
 * replaces that bundle for everyone.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provides localized messages from the component resource bundle.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Ltd. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public class Internationalization {
    private final static String VIS_CONTROL_RESOURCES = "com.ibm.vis.ui.awt.VisComponentResources";

    private static ResourceBundle bundle;

    public static void setLocale(Locale myLocale) {
        bundle = ResourceBundle.getBundle(VIS_CONTROL_RESOURCES, myLocale);
    }

    public static String getString(String key) {

        // The first lookup before any setLocale call loads the US bundle; ResourceBundle.getString
        // throws MissingResourceException when the key is absent.
        if (bundle == null) {
            setLocale(Locale.US);
        }

        return bundle.getString(key);
    }

}
