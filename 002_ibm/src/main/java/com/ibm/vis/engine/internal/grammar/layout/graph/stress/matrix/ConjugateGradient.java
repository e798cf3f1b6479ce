package com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ConjugateGradient {

    /**
     * This uses the conjugate gradient method to compute
     * 
     * <pre>
     * sol: = the solution vector
     * </pre>
     * 
     * from
     * 
     * <pre>
     *  sol*A(i,j) = b
     * </pre>
     * 
     */
    public int solve(Matrix A, double[] sol, double[] b) {
        // The first attempt starts from the caller's sol and is limited to 200 iterations.
        int numIts = solveForStartingPoint(A, sol, b, 200);
        if (numIts != -1)
            return numIts;
        // Try again starting from a different point
        int n = sol.length;
        for (int i = 0; i < n; i++) {
            sol[i] = 1.0f;
        }
        // This overwrites the 1.0 fill just above, so the retry actually starts from sol = b.
        for (int i = 0; i < n; i++) {
            sol[i] = b[i];
        }
        numIts = solveForStartingPoint(A, sol, b, 1000);
        if (numIts != -1)
            return numIts;
        // Neither starting point converged within its limit. Whatever sol holds at this point
        // comes from the failed second attempt.
        throw new RuntimeException("Failed to converge");
    }

    /**
     * @return the number of iterations it took to converge or -1 if it didn't converge
     */
    private int solveForStartingPoint(Matrix A, double[] sol, double[] b, int maxIts) {
        int n = sol.length;
        // Create the Preconditioning Diagonal P
        double[] P = makePreconditioningDiagonal(A, n);

        // Initialization
        double[] x = A.multiply(sol, null);
        for (int i = 0; i < n; i++)
            x[i] = b[i] - x[i];
        double[] real_d = new double[n];
        diagMultiply(P, x, real_d);
        double[] d = new double[n];
        // initially d is the same as real_d
        System.arraycopy(real_d, 0, d, 0, n);
        double deltaold, deltanew;
        // This is the preconditioned residual norm r·P·r. Beta is derived from it as deltanew /
        // deltaold.
        deltanew = product(x, real_d);
        double alpha, beta;
        double[] q = new double[n];
        // Convergence is checked on the squared residual norm. For example, with a residual of
        // (0.005, 0.005), epsilon = 0.00005, which is below 0.0001, so the solve stops.
        double err = 0.0001;
        int i = 1;
        do {
            if (deltanew == 0)
                return i;
            // q=Ad;
            A.multiply(d, q);
            // alpha = deltanew / (d*q);
            alpha = deltanew / product(d, q);
            double epsilon = 0.0f;
            // sol=sol+alpha*d; x=x-alpha*q;
            for (int j = 0; j < n; j++) {
                sol[j] += alpha * d[j];
                x[j] -= alpha * q[j];
                epsilon += x[j] * x[j];
            }
            // The count returned is the number of iterations used, starting at 1.
            if (epsilon < err) {
                return i;
            }
            deltaold = deltanew;
            deltanew = 0.0f;
            for (int j = 0; j < n; j++) {
                real_d[j] = P[j] * x[j];
                deltanew += x[j] * real_d[j];
            }
            beta = deltanew / deltaold;
            // d = real_d + (beta*d);
            for (int j = 0; j < n; j++) {
                d[j] = real_d[j] + (beta * d[j]);
            }
            i++;
        } while (i < maxIts);
        return -1;
    }

    /**
     * Diagonal Matrix Multiplication: A x B, where A is a diagonal matrix, involves multiplying the diagonal elements of
     * A by the corresponding elements in B
     */
    private double[] diagMultiply(double[] diag, double[] vector, double[] result) {
        for (int i = 0; i < diag.length; i++) {
            result[i] = diag[i] * vector[i];
        }
        return result;
    }

    /**
     * Make a preconditioning diagonal
     * 
     * @param A
     *            the matrix
     * @param dim
     *            the size of the matrix
     */
    private double[] makePreconditioningDiagonal(Matrix A, int dim) {
        double[] P = new double[dim];
        for (int i = 0; i < dim; i++) {
            double val = A.get(i, i);
            // Diagonals below 0.01 are clamped. This keeps 1/val finite for zero or negative
            // entries; a zero diagonal gives P = 100.
            if (val < 0.01)
                val = 0.01;
            P[i] = 1.0f / val;
        }
        return P;
    }

    /**
     * Calculate and return the dot product of two vectors
     * 
     * @param vector
     *            the first vector
     * @param other
     *            the second vector
     */
    private double product(double[] vector, double[] other) {
        double product = 0;
        for (int i = 0; i < vector.length; i++) {
            product += (vector[i] * other[i]);
        }
        return product;
    }

}
