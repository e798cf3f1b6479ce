/*
 * Dense square matrix stored row-major in one double array, with optional mirroring so each set
 * also writes the transposed cell.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * A simple nxn matrix. It may be set up symmetric
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class FullMatrix extends Matrix {

    private final double[] data;
    private final boolean symmetric;

    public FullMatrix(int m, boolean symmetric) {
        super(m);
        this.symmetric = symmetric;

        // n is m, stored by the superclass; cell (i, j) lives at i*n + j, so with n = 3, (1, 2) is
        // index 5.
        data = new double[n * n];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0.0f;
        }
    }

    @Override
    public void set(int i, int j, double value) {
        data[i * n + j] = value;
        // Mirroring also writes (2, 1) at index 7; writes made through the array from getRawData
        // skip this and can break symmetry.
        if (symmetric) {
            data[j * n + i] = value;
        }
    }

    @Override
    public final double get(int i, int j) {
        return (data[i * n + j]);
    }

    @Override
    public void fill(double value) {
        for (int i = 0; i < data.length; i++) {
            data[i] = value;
        }
    }

    // result = this * vector
    // or a new vector if result is null
    @Override
    public double[] multiply(double[] vector, double[] result) {
        assert (vector.length == n);
        // A reused buffer of length n may be passed, but it must not be the same array as vector,
        // because row results are written while vector is still being read.
        if (result == null) {
            result = new double[n];
        }
        for (int i = 0; i < n; i++) {
            double value = 0.0f;
            // Some speed gain here not calculating n*i all the time
            int lookup = n * i;
            for (int j = 0; j < n; j++) {
                value += data[lookup + j] * vector[j];
            }
            result[i] = value;
        }
        return result;
    }

    /**
     * Use with care
     */
    public final double[] getRawData() {
        return data;
    }

}
