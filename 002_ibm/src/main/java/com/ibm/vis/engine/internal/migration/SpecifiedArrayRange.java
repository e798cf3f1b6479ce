/*
 * Pairs a start and end range, handled by ArrayRange, with a JSONArray; the constructor keeps the
 * reference it is given and checks nothing.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class SpecifiedArrayRange extends ArrayRange {

    /**
     * Not final, so code in this package may replace the array after construction.
     */
    JSONArray array;

    public SpecifiedArrayRange(int start, int end, JSONArray array) {
        super(start, end);
        this.array = array;
    }

}
