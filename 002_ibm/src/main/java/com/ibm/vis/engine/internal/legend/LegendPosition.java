/*
 * Fixed set of four legend positions in the type-safe enum style. The private constructor means
 * only these constants exist, so positions can be compared with ==. valueOf maps spec strings onto
 * them.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.SpecException;

/**
 * An enumeration used to describe the position of a legend.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class LegendPosition {

    public static final LegendPosition TOP = new LegendPosition();
    public static final LegendPosition BOTTOM = new LegendPosition();
    public static final LegendPosition LEFT = new LegendPosition();
    public static final LegendPosition RIGHT = new LegendPosition();

    private LegendPosition() {
    }

    public static LegendPosition valueOf(String position) {

        // Null or empty input defaults to RIGHT. Matching is exact and case-sensitive, so "Top" or
        // " top" throws a SpecException with SPEC_INVALID_VALUE.
        if (position == null || position.equals("")) {
            return RIGHT;
        } else if (position.equals("top"))
            return TOP;
        else if (position.equals("bottom"))
            return BOTTOM;
        else if (position.equals("right"))
            return RIGHT;
        else if (position.equals("left"))
            return LEFT;
        else
            throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, "Invalid legend position \'" + position
                    + "\'", null, null, null, null);
    }
}
