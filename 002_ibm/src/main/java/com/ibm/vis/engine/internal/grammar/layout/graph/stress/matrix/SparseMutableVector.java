package com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.HashMap;
import java.util.Map;

/**
 * While you're constructing a sparse matrix, the underlying vectors have to be mutable. This implementation uses a
 * HashMap which is relatively slow in creation and access but allow modification. Once the vectors have been completely
 * set up it's better to change implementation to one that is much faster for access but can't be changed.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class SparseMutableVector extends Vector {

    private Map<Integer, Double> entries = new HashMap<Integer, Double>();

    @Override
    void set(int i, double value) {
        // Zero values are not stored, so setting zero removes the entry
        if (value == 0.0f) {
            entries.remove(i);
        } else {
            entries.put(i, value);
        }
    }

    @Override
    double get(int i) {
        Double entry = entries.get(i);
        return (entry == null ? 0.0f : entry);
    }

    @Override
    double dot(double[] vector) {
        // Mutable rows only support set and get. SparseMatrix converts them before multiplying.
        throw new RuntimeException("The whole point of these classes is not to run dot products on mutable classes");
    }

    /*
     * Used in freezing the vector.
     */
    final Map<Integer, Double> getMap() {
        return entries;
    }

}
