/*
 * Gives each kind of shape a distinct int code, from 1000 for circle to 1010 for schema, grouped
 * into plain shapes, text shapes and composites; getType methods return these codes for callers to
 * compare.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Enumeration of the types of shape object.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public interface ShapeType {

    // shapes
    public static final int circle = 1000;

    public static final int line = 1001;

    public static final int path = 1002;

    /**
     * ShapePoly.getType returns this code, and label placement checks for the circle code to
     * decide whether to shrink the label area to an inner rectangle.
     */
    public static final int poly = 1003;

    public static final int rect = 1004;

    public static final int wedge = 1005;

    public static final int arc = 1006;

    // text shapes
    public static final int multitext = 1007;

    public static final int textline = 1008;

    public static final int text = 1009;

    // composites
    public static final int schema = 1010;

}
