/*
 * Returns the string for a key from the i18n/art_i18n bundle for a locale; an unknown key throws
 * MissingResourceException.
 */
package com.ibm.rcl.reporting.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class GetResourcesFromBundles
{
	public static String GetResource(Locale objRequestLocale, String strKey)
	{
		return ResourceBundle.getBundle("i18n/art_i18n",objRequestLocale).getString(strKey);
	}
}
