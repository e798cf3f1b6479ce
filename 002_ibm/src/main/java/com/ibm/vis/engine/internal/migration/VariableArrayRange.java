/*
 * Pairs a start and end range, handled by ArrayRange, with a variable name held as a String.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class VariableArrayRange extends ArrayRange {

    /**
     * Final and package-private, so it is set once in the constructor; a null name is not
     * rejected.
     */
    final String variable;

    public VariableArrayRange(int start, int end, String variable) {
        super(start, end);
        this.variable = variable;
    }

}
