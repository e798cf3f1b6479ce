package com.ibm.vis.engine.internal.grammar.coordinate.functions;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
/**
 * A continuous or discontinuous function describing a set of lines. At a discontinuity the left
 * and right hand y values are available through getLeftY and getRightY.
 */
public interface FunctionalPath {

    /**
     * Gets the x values for which there are y values
     * 
     * @return set of x values
     */
    public DoubleOrderedSet getXSamples();

    /**
     * Gets the y value for an x value
     * 
     * @param x
     *            the x value
     * @return the y value for the x value
     */
    public double getY(double x);

    /**
     * Determines whether there is discontinuity at the specified x value
     * 
     * @param x
     *            the x value
     * @return true if there is discontinuity at the specified x value
     */
    public boolean isDiscontinuity(double x);

    /**
     * 
     * @return the right Y value
     */
    public double getRightY(double x);

    /**
     * 
     * @return the left Y value
     */
    public double getLeftY(double x);

    /**
     * Whether all the non NaN y values of the path are greater or equal to zero
     * 
     * @return true if all the non NaN y values of the path are greater or equal to zero
     */
    public boolean isNonNegative();

    /**
     * Whether all the non NaN y values of the path are smaller or equal to zero
     * 
     * @return true if all the non NaN y values of the path are smaller or equal to zero
     */
    public boolean isNonPositive();

    /**
     * Whether the control points of the functional path on the LHS of the x value are ON the
     * functional path
     * 
     * @param x
     *            the x value
     * @return true if the control points of the functional path on the LHS of the x value are ON
     *         the functional path, else false
     */
    public boolean isLeftContinuous(double x);
}
