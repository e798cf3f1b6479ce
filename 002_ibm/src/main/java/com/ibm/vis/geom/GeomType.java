/*
 * Integer codes returned by Geom.type() to tell shape kinds apart, numbered in sequence from 1000.
 * Line.similar and Line.distanceToBasic compare another geom's code against these values before
 * casting it to a concrete class.
 */
package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**Geometry types*/
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public interface GeomType 
{
    public final static int line = 1000;
    public final static int circle = 1001;
    public final static int rect = 1002;
    public final static int poly = 1003;
    public final static int curve = 1004;
    public final static int roundedRect = 1005;
    public final static int wedge = 1006;
    public final static int composite = 1007;
}
