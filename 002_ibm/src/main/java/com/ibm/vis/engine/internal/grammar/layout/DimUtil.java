package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Acme\r\n" + "\r\n"
        + "Acme Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
        + "(C) Copyright Acme 2011,2013\r\n" + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with Acme.\r\n" + "\r\n")
public class DimUtil {

    /**
     * Convert the x-coordinate in a bounded extent, 0-1, to its dimension extent. This maps the unit range onto the
     * interior range.
     * 
     * @param x
     *            Value
     * @param bounds
     *            Dimension extent
     * @return Adjusted coordinate
     */
    public static double fromBoundedXCoord(double x, Rect bounds) {
        // Maps 0 to the left edge and 1 to the right; with x 0.25, left 100 and width 200 the
        // result is 150.
        return (x * bounds.getWidth()) + bounds.getX();
    }

    /**
     * Convert the y-coordinate in a bounded extent, 0-1, to its dimension extent. This maps the unit range onto the
     * interior range.
     * 
     * @param y
     *            Value
     * @param bounds
     *            Dimension extent
     * @return Adjusted coordinate
     */
    public static double fromBoundedYCoord(double y, Rect bounds) {
        // Note: flips from origin top to origin bottom
        return bounds.getHeight() - (y * bounds.getHeight()) + bounds.getY();
    }

}
