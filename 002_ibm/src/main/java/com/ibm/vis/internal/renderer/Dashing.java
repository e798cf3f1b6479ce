/*
 * Maps named line-dash styles to small integer arrays, looked up without regard to case; a null or
 * unknown name gives null from getDashArray and false from hasDashArray.
 */
package com.ibm.vis.internal.renderer;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.HashMap;
import java.util.Map;

@Copyright({ ""
        + "\r\n"
        + "\r\n"
        + "Licensed Materials - Property of IBM\r\n"
        + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
        + "\r\n"
        + "(C) Copyright IBM Corp. 2014\r\n"
        + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
        + "\r\n"
        + "" })
public final class Dashing {
    // Every key is lowercase, so both lookups lowercase the input first. The stored arrays are
    // returned as they are, so a caller that changes one changes it for every later lookup.
    private final static Map<String, int[]> DASHING_STYLES = new HashMap<String, int[]>();

    static {
        DASHING_STYLES.put("dot", new int[] { 1, 3 });
        DASHING_STYLES.put("shortdash", new int[] { 4, 1 });
        DASHING_STYLES.put("dash", new int[] { 4, 3 });
        DASHING_STYLES.put("longdash", new int[] { 8, 3 });
        DASHING_STYLES.put("shortdot", new int[] { 1, 1 });
        DASHING_STYLES.put("shortdashdot", new int[] { 4, 1, 1, 1 });
        DASHING_STYLES.put("shortdashdotdot", new int[] { 4, 1, 1, 1, 1, 1 });
        DASHING_STYLES.put("dashdot", new int[] { 4, 3, 1, 3 });
        DASHING_STYLES.put("longdashdot", new int[] { 8, 3, 1, 3 });
        DASHING_STYLES.put("longdashdotdot", new int[] { 8, 3, 1, 3, 1, 3 });
    }

    public static int[] getDashArray(String style) {
        if (style == null) {
            return null;
        }

        // For example, "LongDashDot" is lowercased to "longdashdot" and returns {8, 3, 1, 3}.
        return DASHING_STYLES.get(style.toLowerCase());
    }

    /**
     * Check if style is a predefined dash-style
     */
    public static boolean hasDashArray(String style) {
        if (style == null) {
            return false;
        }
        // No null values are stored, so this is true exactly when getDashArray returns a non-null
        // array.
        return DASHING_STYLES.containsKey(style.toLowerCase());
    }

}
