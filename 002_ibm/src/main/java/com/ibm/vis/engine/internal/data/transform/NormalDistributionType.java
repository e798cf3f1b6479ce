/*
 * Evaluates a normal density curve for one group, scaled by a weight, and derives a window width
 * from the spread of the overall data. Callers set the group's count, mean and standard deviation
 * through setGroupMoments before calling getDensity. setOverallDataDetails fills windowWidth,
 * which getWindowWidth returns.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n"
        + "\r\n"
        + "Licensed Materials - Property of IBM\r\n"
        + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
        + "\r\n"
        + "(C) Copyright IBM Corp. 2012\r\n"
        + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
        + "\r\n")
public class NormalDistributionType extends TransformType {

    private double n;
    private double xBar;
    private double sd;
    /**
     * Stays -1 until setOverallDataDetails runs.
     */
    private double windowWidth = -1;

    private double[] x;
    private static final double SQR_ROOT_TWO_PI = Math
            .sqrt(2 * Math.PI);
    public static final int EXPAND_LEVEL = 3;

    public void setGroupMoments(double n, double xt, double st) {
        this.n = n;
        xBar = xt;
        sd = st;
    }

    @Override
    public double getDensity(double xO, double weight) {
        double num = (xO - xBar) * (xO - xBar);
        // Gaussian probability density at xO; for example, xO at the mean with sd 1 gives about
        // 0.399.
        double sumWCY = Math.exp(-num / (2 * sd * sd)) / (SQR_ROOT_TWO_PI * sd);
        // A NaN weight falls back to the group count, so the result scales to an expected
        // frequency.
        if (Double.isNaN(weight)) {
            weight = n; // Frequency
        }
        return weight * sumWCY;
    }

    // Window width is EXPAND_LEVEL standard deviations of the overall data
    @Override
    public void setOverallDataDetails(Row[] data, int index, int[] rowIndices) {
        x = new double[rowIndices.length];
        int c = 0;
        for (int i : rowIndices) {
            Number item = data[i].data[index];
            x[c++] = item.doubleValue();
        }

        double t1 = 0;
        for (int i = 0; i < c; i++) {
            t1 += x[i];
        }
        double xMean = t1 / x.length;
        double t2 = 0;
        for (int i = 0; i < c; i++) {
            double d = (x[i] - xMean);
            t2 += d * d;
        }
        // Population deviation, dividing by the count rather than count minus one; empty
        // rowIndices gives NaN.
        double sd = Math.sqrt(t2 / x.length);

        // For example, a deviation of 2 gives a width of 6.
        windowWidth = sd * EXPAND_LEVEL;
    }

    @Override
    public double getWindowWidth() {
        return windowWidth;
    }
}
