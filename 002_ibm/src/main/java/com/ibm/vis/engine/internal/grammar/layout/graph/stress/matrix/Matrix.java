/*
 * Square matrix abstraction whose size n is fixed at construction; subclasses provide element
 * access, filling and matrix-vector multiplication.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class Matrix {

    /**
     * Row and column count; subclasses index their storage with it.
     */
    protected final int n;

    public final int getSize() {
        return n;
    }

    protected Matrix(int n) {
        this.n = n;
    }

    public abstract void set(int i, int j, double value);

    public abstract double get(int i, int j);

    /**
     * SparseMatrix throws here, so only dense matrices support it.
     */
    public abstract void fill(double value);

    // result = this * vector
    // or a new Vector if result is null
    public abstract double[] multiply(double[] vector, double[] result);

}
