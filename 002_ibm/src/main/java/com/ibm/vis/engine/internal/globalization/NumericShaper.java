package com.ibm.vis.engine.internal.globalization;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Substitutes numeric characters, such as 0..9, with regional scripts, such as devanagari, arabic, etc. The script codes are
 * defined as fields in this class. The shaping can be national, where all numeric characters are shaped, or contextual, where digit
 * characters are converted to specific scripts depending on the most recently encountered context character.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Ltd. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Ltd.\r\n\r\n")
public class NumericShaper {

    // scripts used
    static final int EUROPEAN = 0, ARABIC = 1, EASTERN_ARABIC = 2, DEVANAGARI = 3, BENGALI = 4, GURMUKHI = 5, GUJARATI = 6,
                    ORIYA = 7, TAMIL = 8, TELUGU = 9, KANNADA = 10, MALAYALAM = 11, THAI = 12, LAO = 13, TIBETAN = 14,
                    MYANMAR = 15, ETHIOPIC = 16, KHMER = 17, MONGOLIAN = 18, EXTENDED_ARABIC = 19;

    /**
     * Table of Unicode ranges for the script indices.
     */

    private static CodePointRange[] ranges = new CodePointRange[] {
                    new CodePointRange(0x0000, 0x0300), new CodePointRange(0x0600, 0x0700), new CodePointRange(0x0600, 0x0700),
                    new CodePointRange(0x0900, 0x0980), new CodePointRange(0x0980, 0x0A00), new CodePointRange(0x0A00, 0x0A80),
                    new CodePointRange(0x0A80, 0x0B00), new CodePointRange(0x0B00, 0x0B80), new CodePointRange(0x0B80, 0x0C00),
                    new CodePointRange(0x0C00, 0x0C80), new CodePointRange(0x0C80, 0x0D00), new CodePointRange(0x0D00, 0x0D80),
                    new CodePointRange(0x0E00, 0x0E80), new CodePointRange(0x0E80, 0x0F00), new CodePointRange(0x0F00, 0x1000),
                    new CodePointRange(0x1000, 0x10A0), new CodePointRange(0x1200, 0x13A0), new CodePointRange(0x1780, 0x1800),
                    new CodePointRange(0x1800, 0x18B0), new CodePointRange(0x0750, 0x0780) };

    /**
     * Must stay sorted by start with no overlaps, because search is a binary search. Each end is
     * exclusive, so 0x41 to 0x5b covers 'A' to 'Z'.
     */
    private static final CodePointRange[] contextualCharRanges = new CodePointRange[] { new CodePointRange(0x41, 0x5b),
                    new CodePointRange(0x61, 0x7b), new CodePointRange(0xaa, 0xab), new CodePointRange(0xb5, 0xb6),
                    new CodePointRange(0xba, 0xbb), new CodePointRange(0xc0, 0xd7), new CodePointRange(0xd8, 0xf7),
                    new CodePointRange(0xf8, 0x2b9), new CodePointRange(0x2bb, 0x2c2), new CodePointRange(0x2d0, 0x2d2),
                    new CodePointRange(0x2e0, 0x2e5), new CodePointRange(0x2ee, 0x2ef), new CodePointRange(0x608, 0x609),
                    new CodePointRange(0x60b, 0x60c), new CodePointRange(0x60d, 0x60e), new CodePointRange(0x61b, 0x64b),
                    new CodePointRange(0x66d, 0x670), new CodePointRange(0x671, 0x6d6), new CodePointRange(0x6e5, 0x6e7),
                    new CodePointRange(0x6ee, 0x6f0), new CodePointRange(0x6fa, 0x701), new CodePointRange(0x750, 0x781),
                    new CodePointRange(0x903, 0x93a), new CodePointRange(0x93b, 0x93c), new CodePointRange(0x93d, 0x941),
                    new CodePointRange(0x949, 0x94d), new CodePointRange(0x94e, 0x951), new CodePointRange(0x958, 0x962),
                    new CodePointRange(0x964, 0x981), new CodePointRange(0x982, 0x9bc), new CodePointRange(0x9bd, 0x9c1),
                    new CodePointRange(0x9c7, 0x9cd), new CodePointRange(0x9ce, 0x9e2), new CodePointRange(0x9e6, 0x9f2),
                    new CodePointRange(0x9f4, 0x9fb), new CodePointRange(0xa03, 0xa3c), new CodePointRange(0xa3e, 0xa41),
                    new CodePointRange(0xa59, 0xa70), new CodePointRange(0xa72, 0xa75), new CodePointRange(0xa83, 0xabc),
                    new CodePointRange(0xabd, 0xac1), new CodePointRange(0xac9, 0xacd), new CodePointRange(0xad0, 0xae2),
                    new CodePointRange(0xae6, 0xaf1), new CodePointRange(0xb02, 0xb3c), new CodePointRange(0xb3d, 0xb3f),
                    new CodePointRange(0xb40, 0xb41), new CodePointRange(0xb47, 0xb4d), new CodePointRange(0xb57, 0xb62),
                    new CodePointRange(0xb66, 0xb82), new CodePointRange(0xb83, 0xbc0), new CodePointRange(0xbc1, 0xbcd),
                    new CodePointRange(0xbd0, 0xbf3), new CodePointRange(0xc01, 0xc3e), new CodePointRange(0xc41, 0xc46),
                    new CodePointRange(0xc58, 0xc62), new CodePointRange(0xc66, 0xc78), new CodePointRange(0xc7f, 0xcbc),
                    new CodePointRange(0xcbd, 0xccc), new CodePointRange(0xcd5, 0xce2), new CodePointRange(0xce6, 0xd41),
                    new CodePointRange(0xd46, 0xd4d), new CodePointRange(0xd4e, 0xd62), new CodePointRange(0xd66, 0xd81),
                    new CodePointRange(0xe00, 0xe31), new CodePointRange(0xe32, 0xe34), new CodePointRange(0xe40, 0xe47),
                    new CodePointRange(0xe4f, 0xeb1), new CodePointRange(0xeb2, 0xeb4), new CodePointRange(0xebd, 0xec8),
                    new CodePointRange(0xed0, 0xf18), new CodePointRange(0xf1a, 0xf35), new CodePointRange(0xf36, 0xf37),
                    new CodePointRange(0xf38, 0xf39), new CodePointRange(0xf3e, 0xf71), new CodePointRange(0xf7f, 0xf80),
                    new CodePointRange(0xf85, 0xf86), new CodePointRange(0xf88, 0xf8d), new CodePointRange(0xfbe, 0xfc6),
                    new CodePointRange(0xfc7, 0x102d), new CodePointRange(0x1031, 0x1032), new CodePointRange(0x1038, 0x1039),
                    new CodePointRange(0x103b, 0x103d), new CodePointRange(0x103f, 0x1058), new CodePointRange(0x105a, 0x105e),
                    new CodePointRange(0x1061, 0x1071), new CodePointRange(0x1075, 0x1081), new CodePointRange(0x1200, 0x135d),
                    new CodePointRange(0x1360, 0x1381), new CodePointRange(0x1780, 0x17b7), new CodePointRange(0x17be, 0x17c6),
                    new CodePointRange(0x17c7, 0x17c9), new CodePointRange(0x17d4, 0x17db), new CodePointRange(0x17dc, 0x17dd),
                    new CodePointRange(0x17e0, 0x17f0), new CodePointRange(0x1810, 0x18a9), new CodePointRange(0x18aa, 0x1901) };

    /**
     * Offset added to an ASCII digit, indexed by script code. There are 19 entries (0 to 18), so
     * EXTENDED_ARABIC (19) has none. Example: ARABIC adds 1584, so '0' (48) becomes 1632.
     */
    private static int[] offsets = { 0, 1584, 1728, 2358, 2486, 2614, 2742, 2870, 2998, 3126, 3254, 3382, 3616, 3744, 3824, 4112,
                    4921, 6064, 6112 };

    /**
     * Takes a string and shapes the numeric characters in it according to the shaping method communicated in the shapingInfo
     * object.
     * 
     * @param text
     *            input string
     * @param shapingInfo
     *            determine how shaping is done
     */
    public static String shape(String text, NumericShapingInfo shapingInfo) {
        // A null shapingInfo or the NONE type returns text unchanged. NONE is tested first, then
        // national, then contextual.
        if (shapingInfo != null && !shapingInfo.isNone()) {
            if (shapingInfo.isNational()) {
                return shapeNationally(text, shapingInfo.getNationalDigitCode());
            } else if (shapingInfo.isContextual()) {
                return shapeContextually(text, shapingInfo.getContextualDigitCodes(), shapingInfo.getStartingContextCode());
            }
        }
        return text;
    }

    /**
     * Shapes the input text nationally
     * 
     * @param text
     *            input string
     * @param digitCode
     *            code for numeric script
     * @return updated string
     */
    private static String shapeNationally(final String text, final int digitCode) {
        if (text == null) {
            return null;
        }

        // Codes past the end of offsets, such as EXTENDED_ARABIC, leave the text unshaped.
        if (digitCode > offsets.length - 1) {
            return text;
        }

        int offset = offsets[digitCode];
        StringBuilder result = new StringBuilder();
        int ch;
        int zero = '0';
        int nine = '9';

        for (int charIndex = 0; charIndex < text.length(); ++charIndex) {
            ch = BasicFactory.charCodeAt(text, charIndex);
            // Only ASCII '0' to '9' are shifted. Everything else is copied, including digits
            // already in another script. Example: with DEVANAGARI, '7' (55) plus 2358 gives 2413.
            if (ch >= zero && ch <= nine) {
                result.append(BasicFactory.fromCharCode(ch + offset));
            } else {
                result.append(BasicFactory.fromCharCode(ch));
            }
        }

        return result.toString();
    }

    /**
     * Binary search for a range that contains the input value such that start <= value < end. Returns the index of that range,
     * or -1 if no range contains the value.
     * 
     * @param array
     * @param value
     * @return int
     */
    private static int search(CodePointRange[] array, int value) {
        int index = -1;
        int rangeStart = 0;
        int rangeEnd = array.length - 1;
        int current = (int) Math.floor((rangeStart + rangeEnd) / 2);
        // Stops at the first range hit on the bisection path. With an empty array, rangeEnd is -1,
        // so the loop is skipped and -1 is returned.
        while (rangeStart <= rangeEnd) {
            // check for value being contained in this range
            if (value < array[current].end && value >= array[current].start) {
                // value lies between range given by current index
                index = current;
                break;
            } else if (array[current].end <= value) {
                // value is greater than current range, must look at
                // next range to the right
                rangeStart = current + 1;
                current = (int) Math.floor((rangeStart + rangeEnd) / 2);
            } else if (array[current].start > value) {
                // value is less than current range, must look at
                // next range to the left
                rangeEnd = current - 1;
                current = (int) Math.floor((rangeStart + rangeEnd) / 2);
            }
        }
        return index;
    }

    /**
     * Returns true for a char that can set the shaping context.
     * 
     * @param ch
     * @return
     */
    static boolean hasContext(int ch) {
        int rangeIndex = search(contextualCharRanges, ch);
        if (rangeIndex != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the range index for the unicode Block that the given character belongs to.
     * 
     * @param ch
     * @return
     */
    static int getRange(int ch) {
        // A character in no range counts as EUROPEAN (0). EXTENDED_ARABIC is folded into ARABIC,
        // so the result is always a valid index into offsets.
        int rangeIndex = search(ranges, ch);
        if (rangeIndex == -1) {
            return 0;
        }
        // return ARABIC for extended arabic
        return rangeIndex == EXTENDED_ARABIC ? ARABIC : rangeIndex;
    }

    /**
     * Contextually shape the input text
     * 
     * @param text
     * @param contextDigitCodes
     * @param startingContextDigit
     * @return
     */
    private static String shapeContextually(final String text, final int[] contextDigitCodes, int startingContextDigit) {
        if (text == null) {
            return null;
        }

        // create a bit mask of the shape digit ranges that are included in the shaping codes
        // ex if codes corresponding to ranges arabic, eastern arabic and devanagari are included then
        // mask = 00..00 1110
        int mask = 0x0;

        // A default context past the offsets table, or an empty code list, starts as EUROPEAN.
        // With an empty list the mask stays 0, so no digit is ever shifted.
        startingContextDigit = startingContextDigit > offsets.length - 1 || contextDigitCodes.length == 0 ? EUROPEAN
                        : startingContextDigit;

        for (int code = 0; code < contextDigitCodes.length; ++code) {
            // Each code sets one bit. Example: {ARABIC, DEVANAGARI} gives 0b1010 = 10. Codes from
            // getDigitCode are 0 to 18, which stays within the 32 bits of an int.
            mask |= (1 << contextDigitCodes[code]);
        }

        StringBuilder result = new StringBuilder();
        int charRange = 0;

        // is the default context included in the digit codes?
        if ((0x1 << startingContextDigit & mask) != 0) {
            charRange = offsets[startingContextDigit];
        } else {
            startingContextDigit = 0;
        }
        // previousRange holds the script of the current context. charRange holds the offset added
        // to every digit until the context changes.
        int previousRange = startingContextDigit;
        int charCode;
        int zero = '0';
        int nine = '9';

        for (int charIndex = 0; charIndex < text.length(); ++charIndex) {
            charCode = BasicFactory.charCodeAt(text, charIndex);
            // check if char needs shaping
            if (charCode >= zero && charCode <= nine) {
                // shape the digit char
                result.append(BasicFactory.fromCharCode(charCode + charRange));
            } else {
                // append the non-digit as is and range update correctly
                result.append(BasicFactory.fromCharCode(charCode));
                // Only non-digits can change the context. They must be in contextualCharRanges and
                // differ in script from the current context, so ASCII spaces and punctuation keep
                // the current context.
                int charByteRange = getRange(charCode);
                // if the range of the char, arabic vs devanagari for example, is different
                // from that of the previous char then check if the new char can set a new context
                if (charByteRange != previousRange && hasContext(charCode)) {
                    // if the range is included in the shaping codes
                    if ((0x1 << charByteRange & mask) != 0) {
                        // if the range is arabic and eastern arabic digits are included,
                        // use eastern arabic digits
                        previousRange = charByteRange == ARABIC && (mask & 0x4) != 0 ? EASTERN_ARABIC : charByteRange;
                        charRange = offsets[previousRange];

                    } else if ((0x1 << charByteRange & mask) == 0) {
                        // Falls back between the two Arabic forms. If neither is included, the
                        // previous context and offset are kept, whereas other scripts reset to
                        // EUROPEAN.
                        if (charByteRange == EASTERN_ARABIC) {
                            // fall back to arabic digits if they are included
                            if ((0x2 & mask) != 0) {
                                previousRange = 1;
                                charRange = offsets[previousRange];
                            }
                        } else if (charByteRange == ARABIC) {
                            // fall back to eastern arabic digits if they are included
                            if ((0x4 & mask) != 0) {
                                previousRange = EASTERN_ARABIC;
                                charRange = offsets[previousRange];
                            }
                        } else {
                            // if a context char from a range without included digits is found
                            // the range is switched to EUROPEAN
                            previousRange = 0;
                            charRange = 0;
                        }
                    }
                }
            }
        }
        return result.toString();
    }
}
