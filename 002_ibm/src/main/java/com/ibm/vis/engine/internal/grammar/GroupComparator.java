/*
 * Orders shapes with higher aesthetic groups first; within one group, shapes are ordered by
 * ascending index.
 */
package com.ibm.vis.engine.internal.grammar;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;

import java.util.Comparator;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\r\n\r\n")
class GroupComparator implements Comparator<Shape> {
    public int compare(Shape a, Shape b) {
        // Subtracting a's group from b's gives descending order: groups 3 and 1 give -2, so the
        // group-3 shape sorts first.
        int result = b.getAestheticGroup() - a.getAestheticGroup();
        if (result == 0) {
            result = a.getIndex() - b.getIndex();
        }
        return result;
    }
}
