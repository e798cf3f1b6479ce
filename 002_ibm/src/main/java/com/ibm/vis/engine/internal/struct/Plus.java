/*
 * A Poly that reports its type as "plus" and matches both "plus" and "poly" in type checks, with
 * all geometry and drawing left to Poly.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class Plus extends Poly {

    public static final int PLUS_FLAGS = 0;
    public static final String PLUS_NAME = "plus";

    public Plus(double[] x, double[] y, boolean filled, PolyPathMaker pathMaker) {
        super(x,y,filled,pathMaker);
    }

    @Override
    public String getType() {
        return PLUS_NAME;
    }

    @Override
    public boolean CheckFlag(int flags) {
        // PLUS_FLAGS is zero, so this returns false for every flags argument.
        if ((PLUS_FLAGS & flags) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isTypeOf(String name) {
        // Matching "poly" lets code that handles generic polygons treat this shape as one.
        if (PLUS_NAME.equals(name) || "poly".equals(name)) {
            return true;
        }
        return false;
    }
}
