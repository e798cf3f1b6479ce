package com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Map;

/**
 * While the HashMap is very slow in creation and access this vector is much faster. It can be used when the software
 * knows that the vector will be constant.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class FullConstantVector extends Vector {

    private double[] values;

    /**
     * Converts from the internal representation to this.
     */
    FullConstantVector(int n, Map<Integer, Double> entries) {

        values = new double[n];

        for (Integer i : entries.keySet()) {
            // Keys must lie in the range 0 to n-1, otherwise this throws
            // ArrayIndexOutOfBoundsException. Slots with no key stay 0.
            values[i] = entries.get(i);
        }

    }

    @Override
    void set(int i, double value) {
        throw new RuntimeException("Cannot modify a constant vector");
    }

    @Override
    double get(int i) {
        return values[i];
    }

    @Override
    double dot(double[] vector) {

        double result = 0;
        // The given vector must have at least as many entries as this vector, which is n.
        for (int i = 0; i < values.length; i++) {
            result += values[i] * vector[i];
        }

        return result;

    }

}
