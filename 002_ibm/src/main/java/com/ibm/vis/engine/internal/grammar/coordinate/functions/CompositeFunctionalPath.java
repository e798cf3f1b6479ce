/*
 * Merges two functional paths point by point: getY, getLeftY and getRightY query both child paths
 * at the same x, merge the two answers with combineValues, and store the result per x in a
 * separate cache for each kind of lookup. The x samples are the sorted union of both children's
 * samples, built once on first use. The sign checks scan those samples through getY and keep their
 * answer. Nothing here resets the caches, so changes to either child after a lookup are not seen.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.functions;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.DoubleHashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
@Deprecated
/**
 * A composite path. A composite path unions two other functional paths: where only one of them
 * has a non-NaN value that value is taken, otherwise the value with the largest absolute value is
 * taken.
 */
public final class CompositeFunctionalPath implements FunctionalPath {

    private final FunctionalPath first;
    private final FunctionalPath second;
    /**
     * A null lookup result marks an x not yet computed, which a primitive double could not
     * express.
     */
    private final DoubleHashMap<Double> /* value is a Double for easy null comparisons */ yCache = new DoubleHashMap<Double>();
    private final DoubleHashMap<Double> yLeftCache = new DoubleHashMap<Double>();
    private final DoubleHashMap<Double> yRightCache = new DoubleHashMap<Double>();

    /**
     * Null until the first call, then holds the computed answer for every later call.
     */
    private Boolean nonNegative = null;
    private Boolean nonPositive = null;
    private DoubleOrderedSet xSamples = null;

    /**
     * Creates a composite functional path
     * 
     * @param first
     *            the first functional path
     * @param second
     *            the second functional path
     */
    public CompositeFunctionalPath(FunctionalPath first, FunctionalPath second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean isNonNegative() {
        // TODO should this take into account of NaN?
        if (nonNegative != null) { return nonNegative; }
        // lazily calculate positivity
        DoubleOrderedSet xSamples = getXSamples();
        for (int i = 0; i < xSamples.size(); i++) {
            // NaN < 0 is false, so undefined samples never make the path negative; the scan stops
            // at the first negative value.
            if (getY(xSamples.get(i)) < 0) {
                nonNegative = false;
                return nonNegative;
            }
        }
        nonNegative = true;
        return nonNegative;
    }

    @Override
    public boolean isNonPositive() {
        if (nonPositive != null) { return nonPositive; }
        // lazily calculate positivity
        DoubleOrderedSet xSamples = getXSamples();
        for (int i = 0; i < xSamples.size(); i++) {
            if (getY(xSamples.get(i)) > 0) {
                nonPositive = false;
                return nonPositive;
            }
        }
        nonPositive = true;
        return nonPositive;
    }

    @Override
    public DoubleOrderedSet getXSamples() {
        if (xSamples == null) {
            DoubleOrderedSet xs1 = first.getXSamples();
            DoubleOrderedSet xs2 = second.getXSamples();
            xSamples = new DoubleOrderedSet(Math.max(1, xs1.size() + xs2.size()));
            // The two merges give a sorted union without repeats, e.g. {0,2} and {1,2} give
            // {0,1,2}.
            xSamples.addAll(xs1);
            xSamples.addAll(xs2);
        }
        return xSamples;
    }

    @Override
    public final double getY(double x) {
        Double key = yCache.get(x);
        // A NaN result is stored as a non-null Double, so undefined values are cached too.
        if (key == null) {
            double value = combineValues(first.getY(x), second.getY(x));
            yCache.put(x, value);
            return value;
        }
        return key;
    }

    @Override
    public double getRightY(double x) {
        Double key = yRightCache.get(x);
        if (key == null) {
            double value = combineValues(first.getRightY(x), second.getRightY(x));
            yRightCache.put(x, value);
            return value;
        }
        return key;
    }

    @Override
    public double getLeftY(double x) {
        Double key = yLeftCache.get(x);
        if (key == null) {
            double value = combineValues(first.getLeftY(x), second.getLeftY(x));
            yLeftCache.put(x, value);
            return value;
        }
        return key;
    }

    /**
     * The second value wins when it is NaN-free and not smaller in magnitude. For example, (3,-5)
     * gives -5, (2,-2) gives -2 because ties go to the second, and (NaN,4) gives 4. If both are
     * NaN, NaN is returned.
     */
    private double combineValues(double fYValue, double sYValue) {
        if (Double.isNaN(sYValue)) {
            return fYValue;
        } else if (Double.isNaN(fYValue)) {
            return sYValue;
        } else {
            return Math.abs(fYValue) > Math.abs(sYValue) ? fYValue : sYValue;
        }
    }

    @Override
    public boolean isDiscontinuity(double x) {

        double y = getY(x);
        double left = getLeftY(x);
        double right = getRightY(x);

        boolean discontinuity = false;
        if (!Double.isNaN(y)) {

            // With a defined y, a jump exists if either side is undefined or differs from y, e.g.
            // left 1, y 1, right 2 gives true.
            discontinuity = Double.isNaN(left) || Double.isNaN(right) || ((left != y || right != y));
        } else {
            // With y undefined, the point counts as a discontinuity unless both sides are
            // undefined as well.
            discontinuity = (Double.isNaN(right) && Double.isNaN(left)) ? false : true;
        }
        return discontinuity;
    }

    @Override
    public boolean isLeftContinuous(double x) {
        // Left continuity of the merge needs it in both children, regardless of which child
        // supplied the value.
        return first.isLeftContinuous(x) && second.isLeftContinuous(x);
    }
}
