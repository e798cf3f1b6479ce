package com.ibm.vis.interaction.internal.hitdetection;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.ShapeInfo;

import java.util.HashSet;
import java.util.Set;

@Copyright("\r\n\r\n"
    + "Licensed Materials - Property of IBM\r\n\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + "(C) Copyright IBM Corp. 2013\r\n\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class HitDetectionRowsFilter implements HitDetectionFilter {

    public static HitDetectionFilter createAllRowsFilter(int[] rows) {
        return new HitDetectionRowsFilter(ROW_METHOD_ALL, rows);
    }

    public static HitDetectionFilter createAnyRowsFilter(int[] rows) {
        return new HitDetectionRowsFilter(ROW_METHOD_ANY, rows);
    }

    /**
     * Any value other than ROW_METHOD_ALL is treated as the any policy.
     */
    private static final int ROW_METHOD_ALL = 0;
    private static final int ROW_METHOD_ANY = 1;
    private final Set<Integer> rowSet;
    private final int rowMethod;

    /**
     * This filter will discriminate based on a specified set of row indices and a policy to apply to those indices.
     * This filter will pass those scene items that pass the row policy with respect to the set of rows that the item represents.
     * <pre>
     * ALL policy matches a shape if:
     *      - ALL of the item's row indices are in the set of specified rows
     * ANY policy matches a shape if:
     *      - At least one of the item's row indices is in the set of specified rows
     * </pre>
     * For example, if the element info of a shape returns rows [0, 1, 2] 
     * and rows 0, 2 are passed in the create method then: <br>
     * {@link HitDetectionRowsFilter#createAllRowsFilter(int[])} would fail because 1 is not in the set<br>
     * {@link HitDetectionRowsFilter#createAnyRowsFilter(int[])} would succeed because 0 is in the set
     */
    private HitDetectionRowsFilter(int rowMethod, int[] rows) {
        this.rowMethod = rowMethod;
        // ignore null reference
        if (rows == null || rows.length == 0) {
            // With no rows given, matches always returns false, unlike the exclusion filter which
            // then passes everything.
            rowSet = null;
            return;
        }

        rowSet = new HashSet<Integer>();
        for (int r : rows) {
            // Duplicate row indices collapse into one entry.
            rowSet.add(r);
        }
    }


    @Override
    public boolean matches(SceneNode node) {

        // If the rows set is null, then we will ignore the row specification and assume no match because there 
        // are no rows specified.
        if (rowSet == null) {
            return false;
        }

        // Get shape info
        ShapeInfo shape = node.getShape();
        if (shape == null) {
            return false;
        }

        // Assumes every shape has element info.
        int[] rows = shape.getElementInfo().getRows();
        if (rows == null)
            return false;

        // An item with an empty rows array matches under ALL (nothing fails) but not under ANY.
        if (rowMethod == ROW_METHOD_ALL) {
            // row all - make sure all rows of the item are in the set
            for (int r : rows) {
                if (!rowSet.contains(r)) {
                    return false;
                }
            }
            return true;
        }
        // row any - return true if any row of the item is in the set
        for (int r : rows) {
            if (rowSet.contains(r)) {
                return true;
            }
        }
        return false;
    }

}
