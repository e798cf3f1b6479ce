package com.ibm.vis.engine.internal.globalization;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.spec.internal.LocalizationSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Numeric shaping settings derived from a LocalizationSpec
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class NumericShapingInfo {

    private static String ARABIC = "ARABIC";
    private static String BENGALI = "BENGALI";
    private static String DEVANAGARI = "DEVANAGARI";
    private static String EASTERN_ARABIC = "EASTERN_ARABIC";
    private static String ETHIOPIC = "ETHIOPIC";
    private static String EUROPEAN = "EUROPEAN";
    private static String GUJARATI = "GUJARATI";
    private static String GURMUKHI = "GURMUKHI";
    private static String KANNADA = "KANNADA";
    private static String KHMER = "KHMER";
    private static String LAO = "LAO";
    private static String MALAYALAM = "MALAYALAM";
    private static String MONGOLIAN = "MONGOLIAN";
    private static String MYANMAR = "MYANMAR";
    private static String ORIYA = "ORIYA";
    private static String TAMIL = "TAMIL";
    private static String TELUGU = "TELUGU";
    private static String THAI = "THAI";
    private static String TIBETAN = "TIBETAN";
    

    /**
     * Maps a digit-type name to its engine digit code. Names not in the map are treated as
     * EUROPEAN, code 0.
     */
    private static Map<String, Integer> digitMap;

    // Mask used for getting the shaping type
    private static final int NONE = 1;
    /**
     * These are bit flags tested with &. Only one flag is ever set per instance.
     */
    private static final int NATIONAL = 2;
    private static final int CONTEXTUAL = 4;

    private int type = NONE; // Shaping type
    private int nationalDigitCode = 0; // The code to be used for National
        // digits
    private int contextualDigitCodes[] = null; // The codes to be used for
        // Contextual Digits
    private int startingContextCode = 0;

    static {
        digitMap = new HashMap<String, Integer>();
        // Digit code for each supported digit type
        digitMap.put(ARABIC, 1);
        digitMap.put(BENGALI, 4);
        digitMap.put(DEVANAGARI, 3);
        digitMap.put(EASTERN_ARABIC, 2);
        digitMap.put(ETHIOPIC, 16);
        digitMap.put(EUROPEAN, 0);
        digitMap.put(GUJARATI, 6);
        digitMap.put(GURMUKHI, 5);
        digitMap.put(KANNADA, 10);
        digitMap.put(KHMER, 17);
        digitMap.put(LAO, 13);
        digitMap.put(MALAYALAM, 11);
        digitMap.put(MONGOLIAN, 18);
        digitMap.put(MYANMAR, 15);
        digitMap.put(ORIYA, 7);
        digitMap.put(TAMIL, 8);
        digitMap.put(TELUGU, 9);
        digitMap.put(THAI, 12);
        digitMap.put(TIBETAN, 14);
    }

    /**
     * @param type
     *            the name of the digit type
     * @return the digit code to be used for the corresponding type of digits
     */
    static int getDigitCode(String type) {
        Integer code = digitMap.get(type);
        // An unknown name, or a null name, gives code 0 for EUROPEAN, so a lookup never fails. A
        // null name is allowed because HashMap accepts null keys.
        if (code == null)
            // Engine uses European digits if the string is not found in the Map
            return digitMap.get(EUROPEAN);
        else
            return code;
    }

    /**
     * @return An array of integers corresponding to the codes for the given
     *         list of digits
     */
    static int[] getDigitCodes(String[] digits) {
        IntPrimitiveArrayList digitCodes = new IntPrimitiveArrayList();
        // Keeps the input order, one code per name. Example: {"THAI","foo"} gives {12,0}. A null
        // array throws here.
        for (String digit : digits)
            digitCodes.add(getDigitCode(digit));

        // Copy the codes into a plain int array
        int[] returnCodes = new int[digitCodes.size()];
        for (int i = 0; i < returnCodes.length; i++)
            returnCodes[i] = digitCodes.get(i);

        return returnCodes;

    }

    /**
     * Constructor for piping the variables
     */
    private NumericShapingInfo(int type, int nationalDigitCode,
        int[] contextualDigitCodes, int startingContextCode) {
        this.type = type;
        this.nationalDigitCode = nationalDigitCode;
        this.contextualDigitCodes = contextualDigitCodes;
        this.startingContextCode = startingContextCode;
    }

    /**
     * Given a LocalizationSpec (of the current chart), it returns a
     * NumericShapingInfo
     */
    public static NumericShapingInfo getShapingInfo(LocalizationSpec locSpec) {
        if (locSpec != null) {
            // National shaping wins when both kinds are present. Contextual is used only when
            // nationalShaping is null.
            if (locSpec.nationalShaping != null) {
                int digitCode = getDigitCode(locSpec.nationalShaping.digits);
                return new NumericShapingInfo(NATIONAL, digitCode, null, 0);
            } else if (locSpec.contextualShaping != null) {
                int[] digitCodes = getDigitCodes(locSpec.contextualShaping.digits);
                // The default context is a digit-type name, converted the same way as the digits,
                // with the same fallback to European.
                int contextCode = getDigitCode(locSpec.contextualShaping.defaultContext);
                return new NumericShapingInfo(CONTEXTUAL, 0, digitCodes, contextCode);
            }
        }
        // This covers a null spec and a spec with neither kind of shaping.
        return new NumericShapingInfo(NONE, 0, null, 0);
    }

    /**
     * @return true, if NATIONAL shaping is used
     */
    public boolean isNational() {
        return (type & NATIONAL) != 0;
    }

    /**
     * @return true, if CONTEXTUAL shaping is used
     */
    public boolean isContextual() {
        return (type & CONTEXTUAL) != 0;
    }

    /**
     * @return true, in the case of NONE
     */
    public boolean isNone() {
        return (type & NONE) != 0;
    }

    public int getNationalDigitCode() {
        return nationalDigitCode;
    }

    public int[] getContextualDigitCodes() {
        // The array is returned as stored, not copied, and it is null unless contextual shaping is
        // in use.
        return contextualDigitCodes;
    }

    public int getStartingContextCode() {
        return startingContextCode;
    }

}
