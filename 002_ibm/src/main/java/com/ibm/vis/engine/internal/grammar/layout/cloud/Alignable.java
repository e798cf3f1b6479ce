/*
 * Declares how a layout element accepts horizontal and vertical alignment, each given as a string,
 * and whether it aligns on the baseline.
 */
package com.ibm.vis.engine.internal.grammar.layout.cloud;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public interface Alignable
{
    void setHorizontalAlignment(String strAlign);
    
    void setVerticalAlignment(String strAlign);
    
    /**
     * Takes an on/off flag, unlike the two string-based alignment setters above.
     */
    void alignBaseLine(boolean bAlignBaseLine);
}
