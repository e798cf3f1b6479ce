package com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Map;

/**
 * An implementation of sparse matrices using hash tables. Because it is implemented as an array of hashtables this may
 * require a lot of memory for a large number of rows.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SparseMatrix extends Matrix {

    final Vector[] rows;
    boolean immutable = false;

    public SparseMatrix(int m) {
        super(m);
        rows = new Vector[m];
        for (int i = 0; i < m; i++) {
            rows[i] = new SparseMutableVector();
        }
    }

    @Override
    public void set(int i, int j, double value) {
        rows[i].set(j, value);
    }

    @Override
    public double get(int i, int j) {
        return rows[i].get(j);
    }

    @Override
    public void fill(double value) {
        throw new RuntimeException("Cannot fill Sparse Matrices");
    }

    // result = this * vector
    // or a new vector if result is null
    @Override
    public double[] multiply(double[] vector, double[] result) {
        // The first multiply freezes every row. After that, set on this matrix throws, because
        // constant vectors reject writes.
        if (!immutable) {
            /**
             * Freeze the map
             */
            for (int i = 0; i < n; i++) {
                Map<Integer, Double> map = ((SparseMutableVector) rows[i]).getMap();
                // Don't be slow just use a dense vector
                if (map.size() > 0.5 * n) {
                    rows[i] = new FullConstantVector(n, map);
                } else {
                    rows[i] = new SparseConstantVector(map);
                }
            }
            immutable = true;
        }
        if (result == null) {
            result = new double[n];
        }
        for (int i = 0; i < n; i++) {
            result[i] = rows[i].dot(vector);
        }
        return result;
    }

}
