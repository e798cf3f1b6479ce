/*
 * Read-only sparse vector built from a map of index to value, keeping just the stored pairs in two
 * parallel arrays so dot products touch only those entries.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class SparseConstantVector extends Vector {

    private final int[] index;
    private final double[] values;

    /**
     * Converts from the internal representation to this.
     */
    SparseConstantVector(Map<Integer, Double> map) {

        index = new int[map.size()];
        values = new double[index.length];
        // Map iteration order decides array order; get and dot give the same results whatever that
        // order is.
        int cont = 0;
        for (Integer i : map.keySet()) {
            index[cont] = i;
            values[cont] = map.get(i);
            cont++;
        }

    }

    @Override
    void set(int i, double val) {
        throw new RuntimeException("Cannot modify a constant vector");
    }

    @Override
    double get(int i) {
        // Linear search over stored indices; an index with no entry reads as 0.
        for (int j = 0; j < index.length; j++) {
            if (index[j] == i) {
                return values[j];
            }
        }
        return 0.0f;
    }

    @Override
    double dot(double[] vector) {
        double result = 0;
        for (int i = 0; i < index.length; i++) {
            // Example: indices {1, 4} with values {2, 3} against vector v give 2*v[1] + 3*v[4].
            result += values[i] * vector[index[i]];
        }
        return result;

    }

}
