package com.ibm.vis.scenetree.provisional;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

/**
 * TextInfo captures the information about the text of a drawing.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface TextInfo {
    /**
     * Bounds before any transform is applied.
     */
    Rect getNonTransformedBounds();
    /**
     * Text as it is drawn; alignment and size below are measured against it.
     */
    String getText();
    FontInfo getFont();
    String getTextAlign();
    String getTextVAlign();
    /** Anchor point - alignment values are relative to point*/
    Point getAnchorPoint();
    Dim getTextSize();
    /**
     * Boxed, so it may return null rather than a number.
     */
    Double requiredPreciseAscent();
}
