/*
 * Lists the style targets that each layout type exposes and finds or creates the TargetedStyleSpec
 * for one of them. getTargetedStyles builds fixed entries for treemap, chord, fishbone and
 * calendar layouts and returns null for any other type. Each entry carries its target key plus
 * flags saying whether it styles text or line-like shapes. getSpec matches that key against an
 * existing array of targeted styles.
 */
package com.ibm.vis.internal.accessibility;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.TargetedStyleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class LayoutStyleInfo {

    private final boolean textStyle, lineLike;
    protected final String key;

    public static LayoutStyleInfo[] getTargetedStyles(String type) {
        if ("treemap".equals(type)) {

            int size = 6;

            // Treemap has 14 entries: indices 0 to 5 hold level_0 to level_5, indices 6 to 11 hold
            // level_label_0 to level_label_5 as text styles, index 12 is level_leaf and index 13
            // is level_label_leaf.
            LayoutStyleInfo[] result = new LayoutStyleInfo[size * 2 + 2];

            for (int i = 0; i < 6; i++) {

                String key = "level_" + i;

                result[i] = new LayoutStyleInfo(key, false, false);


                key = "level_label_" + i;

                result[i + size] = new LayoutStyleInfo(key, true, false);

            }

            result[6 * 2] = new LayoutStyleInfo("level_leaf", false, false);
            result[6 * 2 + 1] = new LayoutStyleInfo("level_label_leaf", true, false);

            return result;

        } else if ("chord".equals(type)) {

            LayoutStyleInfo[] result = new LayoutStyleInfo[2];

            result[0] = new LayoutStyleInfo("arc", false, false);
            result[1] = new LayoutStyleInfo("arctext", true, false);

            return result;
        } else if ("fishbone".equals(type)) {
            LayoutStyleInfo[] result = new LayoutStyleInfo[3];

            for (int i = 0; i < result.length; i++) {
                // Fishbone yields level_edge_0, level_edge_1 and level_edge_2, all line-like and
                // none text.
                String key = "level_edge_" + i;

                result[i] = new LayoutStyleInfo(key, false, true);
            }

            return result;
        } else if ("calendar".equals(type)) {
            LayoutStyleInfo[] result = new LayoutStyleInfo[3];

            result[0] = new LayoutStyleInfo("month", true, false);
            result[1] = new LayoutStyleInfo("dayOfWeek", true, false);
            result[2] = new LayoutStyleInfo("separator", false, true);

            return result;
        }

        // An unknown or null type returns null, so callers must check the result before iterating.
        return null;
    }


    private LayoutStyleInfo(String key, boolean textStyle, boolean lineLike) {
        this.textStyle = textStyle;
        this.lineLike = lineLike;
        this.key = key;
    }

    public final boolean isTextStyle() {
        return textStyle;
    }

    public final boolean isLineLike() {
        return lineLike;
    }

    private TargetedStyleSpec makeTargetedStyle() {
        TargetedStyleSpec spec = new TargetedStyleSpec();
        spec.target = key;
        return spec;
    }

    /**
     * Returns the first spec whose target equals key, and a spec with a null target never matches.
     * A null array or no match gives a new spec targeting key, which is not added to the array.
     */
    public TargetedStyleSpec getSpec(TargetedStyleSpec[] targetedStyles) {
        if (targetedStyles == null)
            return makeTargetedStyle();

        for (TargetedStyleSpec t : targetedStyles) {
            String targetString = t.target;

            if (key.equals(targetString)) {
                return t;
            }
        }

        return makeTargetedStyle();
    }

}
