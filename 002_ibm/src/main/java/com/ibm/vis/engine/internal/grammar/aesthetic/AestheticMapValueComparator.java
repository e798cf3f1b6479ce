/*
 * Orders mapping values by their stop position, ascending, so that equal stops compare as equal.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class AestheticMapValueComparator implements Comparator<AestheticMapValue> {

    @Override
    public int compare(AestheticMapValue item1, AestheticMapValue item2) {
        // Stops are compared as doubles; a NaN stop is neither greater nor less, so it compares
        // equal to every other stop.
        double v1 = item1.getStop().doubleValue();
        double v2 = item2.getStop().doubleValue();
        if (v1 > v2)
            return 1;
        else if (v1 < v2)
            return -1;
        else
            return 0;
    }
}
