/*
 * Holds a fixed pair of code points bounding a range, which NumericShaper's binary search reads as
 * start inclusive and end exclusive.
 */
package com.ibm.vis.engine.internal.globalization;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * A utility class for defining unicode ranges with start and end code points
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Ltd. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Ltd.\r\n\r\n")
public class CodePointRange {
    public final int start;
    /**
     * Exclusive bound, so (0x41, 0x5b) matches 0x41 through 0x5a.
     */
    public final int end;

    /**
     * No check that start is at most end; a reversed pair matches nothing in the search.
     */
    public CodePointRange(final int start, final int end) {
        this.start = start;
        this.end = end;
    }
}
