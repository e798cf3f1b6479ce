/*
 * Abstract font measurement that subclasses implement: text width for a font size and bold flag,
 * ascent and height for a font size, and the family actually used.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class FontMetric {
    
    public abstract double getWidth(String str, double fontSize, boolean isBold);
    public abstract double getAscent(double fontSize);
    public abstract double getHeight(double fontSize);
    public abstract String getActualFamily();
    /**
     * Unlike the other measures, returns an int amount of the text that fits within the given
     * width, not a size.
     */
    public abstract int getAmountThatFits(String text, double fontSize, boolean isBold, double width);
}
