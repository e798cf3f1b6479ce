/*
 * Represents a function that is zero everywhere except at explicitly added x values. Counters
 * track how many stored values are positive or negative. The one-sided values are always zero, so
 * every non-zero point counts as a discontinuity.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.functions;

import java.util.HashMap;

public class PointFunctionalPath implements FunctionalPath {
    
    private int negativeCount = 0;
    private int positiveCount = 0;
    private final HashMap<Double, Double> values = new HashMap<Double,Double>();
    
    /**
     * Replacing an existing x first removes the old value's share of the counters; zeros count in
     * neither. Adding (1, -2) and then (1, 3) leaves negativeCount at 0 and positiveCount at 1.
     */
    public void addPoint(double x, double y) {
        Double previous =  values.get(x);
        if (previous != null)
        {
            if (previous > 0)
            {
                positiveCount--;
            }
            else if (previous < 0)
            {
                negativeCount--;
            }            
        }
        values.put(x, y);
        if (y < 0) {
            negativeCount++;
        } else if (y > 0) {
            positiveCount++;
        }
    }

    public PointFunctionalPath copy() {
        PointFunctionalPath result = new PointFunctionalPath();
        for (Double key : values.keySet())
        {
            result.addPoint(key, this.getY(key));
        }
        return result;
    }

    /**
     * Builds a new set from the stored keys on every call.
     */
    public DoubleOrderedSet getXSamples() {
        DoubleOrderedSet result = new DoubleOrderedSet(values.size());
        for (double key : values.keySet()) {
            result.add(key);
        }
        return result;
    }

    public double getY(double x) {
        Double result = values.get(x);
        if (result != null)
        {
            return result;
        }
        return 0;
    }


    public boolean isDiscontinuity(double x) {
        return getY(x) != 0;
    }

    public double getRightY(double x) {
        return 0;
    }

    public double getLeftY(double x) {
        return 0;
    }

    public boolean isNonNegative() {
        return negativeCount == 0;
    }

    public boolean isNonPositive() {
        return positiveCount == 0;
    }

    public boolean isLeftContinuous(double x) {
        return getLeftY(x) == getY(x);
    }

}
