package com.ibm.vis.engine.internal.nativeImpl;

/**
 * Default mapping between event and scene coordinates. Every method here returns its input
 * unchanged.
 */
public class EventCoordinateHelper {

    /**
     * This implementation does nothing; subclasses may shift the coordinate.
     * @param x The x coordinate
     * @return The same x
     */
    public double shiftX(double x) {
        return x;
    }

    /**
     * This implementation does nothing; subclasses may shift the coordinate.
     * @param x The x coordinate
     * @return The same x
     */
    public double reverseShiftX(double x) {
        return x;
    }

    /**
     * This implementation does nothing; subclasses may shift the coordinate.
     * @param y The y coordinate
     * @return The same y
     */
    public double shiftY(double y) {
        return y;
    }

    /**
     * This implementation does nothing; subclasses may shift the coordinate.
     * @param y The y coordinate
     * @return The same y
     */
    public double reverseShiftY(double y) {
        return y;
    }

    /**
     * This implementation does nothing; subclasses may shift the coordinates.
     * @param x The x coordinate array
     * @return The same array
     */
    public double[] shiftXarray(double[] x) {
        // Returns the same array object rather than a copy, so a change by the caller shows up in
        // the argument too.
        return x;
    }

    /**
     * This implementation does nothing; subclasses may shift the coordinates.
     * @param y The y coordinate array
     * @return The same array
     */
    public double[] shiftYarray(double[] y) {
        // Returns the same array object rather than a copy.
        return y;
    }

}
