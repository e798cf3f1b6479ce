package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.vis.spec.internal.LocalizationSpec;

import java.util.Locale;

/**
 * Utility for dealing with Java locales
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Ltd. 2011,2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public class LocaleUtil {

    /**
     * Convert the string representation of a locale (language[_country[_variant]]) into a java.util.Locale object
     * 
     * @param locale
     * @return a java.util.Locale object
     */
    public static Locale getLocaleFromString(String locale) {
        String localeName;
        String country;
        if (locale == null) {
            // A null locale or the word "default" (in any case) returns the JVM default, not
            // "en_US".
            return Locale.getDefault();
        }
        localeName = locale.trim();
        if (localeName.toLowerCase().equals("default")) {
            return Locale.getDefault();
        }
        int languageIndex = localeName.indexOf('_');
        String language = null;
        if (languageIndex == -1) {
            // No '_' found, so assume it is a language name and nothing else
            language = localeName;
            country = "";
        } else {
            // For "en_US_POSIX" this gives language "en", country "US" and variant "POSIX".
            // Anything after the second '_' becomes the variant, including further underscores.
            language = localeName.substring(0, languageIndex);
            int variantIndex = localeName.indexOf('_', languageIndex + 1);
            String variant = null;
            if (variantIndex == -1) {
                country = localeName.substring(languageIndex + 1);
                return new Locale(language, country);
            }
            country = localeName.substring(languageIndex + 1, variantIndex);
            variant = localeName.substring(variantIndex + 1);
            return new Locale(language, country, variant);
        }
        return new Locale(language, country);
    }

    /**
     * returns exponent separator based on the given locale. Default value is E.
     * 
     * @param locale
     * @return exponent separator string
     */
    public static String getExponentSeparator(String locale) {
     // determine from locale
        Locale loc = getLocaleFromString(locale);
        String expSymbol = DecimalFormatSymbols.getInstance(loc).getExponentSeparator();
        
        if (expSymbol == null) {
            // default
            expSymbol = "E";
        }
        
        return expSymbol;
    }
    
    /**
     * 
     * @return default locale string name.
     */
    public static String getDefaultLocale() {
        return "en_US";
    }
    
    /**
     * is a specified locale string a valid locale?
     * 
     * @param localeString
     * @return true if the specified locale string is a valid one; false otherwise
     */
    public static boolean isValid(String localeString) {
        String checkLocale = localeString;
        // Java's Locale reports Hebrew as "iw", so "he" is mapped to that code before comparison.
        // A null argument throws.
        if (localeString.equals("he"))
            checkLocale = "iw";
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            // The match is exact on Locale.toString, so "en-US" or "EN_us" is rejected.
            if (checkLocale.equals(locale.toString())) {
                return true;
            }
        }
        return false;
    } 
    
    public static String getLocaleStringFromSpec(LocalizationSpec spec) {
        String locale = null;
        // Returns null when there is no spec or no locale. FormatObject then falls back to
        // "en_US".
        if (spec != null && spec.locale != null) {
            locale = spec.locale;
        }
        return locale;
    }
}
