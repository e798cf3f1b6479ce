/*
 * Formats numbers with an ICU DecimalFormat built once in the constructor from the locale string
 * and the pattern, after turning each '?' in the pattern into '#'. Each '?' that the formatted
 * digits do not fill is then added back as a space, before or after the number, so that the text
 * keeps the width of the pattern. The no-space type skips the formatter and format returns the
 * pattern text itself. Negative types format the magnitude of a negative value.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * FormatObject objects are used to format numbers
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Ltd. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public class FormatObject {
    public static final String CUSTOM_FORMAT = "custom_format";    
    public static final String ZERO_FORMAT = "zero_format";
    public static final String NEGATIVE_FORMAT = "negative_format";
    public static final String NO_SPACE_FORMAT = "no_space_format";
    public static final String DEFAULT_FORMAT = "default_format";
    public static final String SPACE = " ";
    public static final String SCIENTIFIC_FORMAT = "scientific_format";
    public static final String NEGATIVE_SCIENTIFIC_FORMAT = "negative_scientific_format";
    public static final String ZERO_SCIENTIFIC_FORMAT = "zero_scientific_format";
    /**
     * Defaults to the string from LocaleUtil.getDefaultLocale() when null; it is also the only key
     * stored in formatterMap.
     */
    private final String locale;
    private final Map<String,DecimalFormat> formatterMap;
     // format type, e.g. DEFAULT_FORMAT, ZERO_FORMAT, NEGATIVE_FORMAT    
    private final String type;
    private final String pattern;
    /**
     * Read only while the formatter is built in the constructor, so changing it later leaves the
     * existing formatter as it is.
     */
    private boolean useSymbolsForJson;
    
    public FormatObject(String type, String pattern, String locale, boolean useSymbolsForJson) {
        this.type = type;        
        this.pattern = pattern;      
        this.useSymbolsForJson = useSymbolsForJson;
        
        this.locale = locale == null ? LocaleUtil.getDefaultLocale() : locale;
        formatterMap = new HashMap<String,DecimalFormat>();

        updateFormatterMap();        
    }
    
    private void updateFormatterMap() {  
        
        if (isNoSpaceFormat()) {
            return;
        }
        
        // Runs only from the constructor; a no-space type returns early and leaves formatterMap
        // empty.
        Locale locObj = LocaleUtil.getLocaleFromString(locale);

        DecimalFormat df = formatterMap.get(locale);

        if (df == null) {

            df = (DecimalFormat) NumberFormat.getNumberInstance(locObj);
            formatterMap.put(locale, df);
        }

        // Resets the symbols to the locale's ICU defaults after the formatter is created or taken
        // from the map.
        if (useSymbolsForJson) {
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(locObj));
        }

        if (pattern != null) {
            // '#' prints no digit where '?' should; the missing positions are padded with spaces
            // in format.
            String pat = pattern.replace("?", "#");
            if (!pat.equals(df.toPattern())) {
                df.applyPattern(pat);
            }
        }

    }

    public String format(Number value) {        

        if (isNoSpaceFormat()) {
            return pattern;
        } else {
            
            // A negative value of a negative type is negated, so -12.5 is formatted as 12.5 and
            // the formatter never adds a minus sign.
            if (value.doubleValue() < 0 && (NEGATIVE_FORMAT.equals(type) || NEGATIVE_SCIENTIFIC_FORMAT.equals(type))) {
                value = 0 - value.doubleValue();
            }
            
            DecimalFormat df = formatterMap.get(locale);
            String result = "";
            if (df != null) {
                result = df.format(value);                
            }
            result = addLeadingOrTrailingSpaces(result);

            
            return result;
        }
    }

    /**
     * Example: pattern "???0.0?" and value 5.3 give "5.3", three '?' before the digit and one
     * after the fraction digit, so the result is "   5.3 ".
     */
    private String addLeadingOrTrailingSpaces(String value) {
        String result = "";
        String pre = "";

        int preSpaceNum = getNumOfSpacesRequired(getPart(value, false).length(), false);
        int postSpaceNum = getNumOfSpacesRequired(getPart(value, true).length(), true);        

        for (int i = 0; i < preSpaceNum; i++) {
            pre += SPACE;
        }

        result += pre;
        result += value;

        // add trailing spaces
        for (int i = 0; i < postSpaceNum; i++) {
            result += SPACE;
        }       

        return result;
    }

    /**
     * For the leading side, counts '?' among the leftmost part.length() - preLength characters of
     * the pattern's integer part; for the trailing side, counts '?' from index preLength of its
     * fraction part. Returns 0 when the formatted part is as long as the pattern part, or longer.
     */
    private int getNumOfSpacesRequired(int preLength, boolean isTrailing) {
        String part = getPart(pattern, isTrailing);

        int result = 0;        

        if (part.length() > preLength) {
            char[] charArray = part.toCharArray(); 
            if (isTrailing) {
                for (int i = preLength; i < part.length(); i++) {
                    if (charArray[i] == '?') {
                        result++;
                    }
                }   
            } else {
                for (int i = 0; i < part.length() - preLength; i++) {
                    if (charArray[i] == '?') {
                        result++;
                    }
                }
            }
        }         
        return result;
    }

    private String getPart(String value, boolean isTrailing) {
        if (value == null) {
            return "";
        }
        
        // Splits on a literal period, so a value whose decimal separator is another character is
        // read as all integer part.
        int sepPos = value.indexOf(".");
        if (sepPos < 0) {
           return isTrailing ?"" : value;           
        }
        String result = isTrailing ? value.substring(sepPos + 1, value.length()) : value.substring(0, sepPos);
        return result;
    }

    public boolean isNoSpaceFormat() {
        if (NO_SPACE_FORMAT.equals(type)) {
            return true;
        }
        return false;
    }

    public String getType() {
        return type;
    }

    public String getPattern() {
        return pattern;
    }

    public boolean isUseSymbolsForJson() {
        return useSymbolsForJson;
    }

    public void setUseSymbolsForJson(boolean useSymbolsForJson) {
        this.useSymbolsForJson = useSymbolsForJson;
    }
}
