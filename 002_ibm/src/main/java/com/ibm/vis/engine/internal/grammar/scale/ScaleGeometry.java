/*
 * Holds an axis's pixel length and orientation and turns them into tick counts, with a minimum
 * tick spacing that callers can only raise. Sized geometries carry a real length; unsized ones use
 * 1.0 so length-based ratios stay finite.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Provide helper function to scales, can be implemented as relative or absolute scale 
 */
@Copyright("\r\n" + 
           "\r\n" + 
           "Licensed Materials - Property of IBM\r\n" + 
           "\r\n" + 
           "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
           "\r\n" + 
           "(C) Copyright IBM Corp. 2011\r\n" + 
           "\r\n" + 
           "US Government Users Restricted Rights - Use, duplication or\r\n" + 
           "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
           "\r\n")
public class ScaleGeometry {
    /**
     * Mutable: setBounds replaces it with the width or the height.
     */
    public double len;
    private Range outRange;
    public final boolean isYAxis;
    public static final double MINIMAL_TICK_SEPARATION = 2;
    /**
     * Starts at MINIMAL_TICK_SEPARATION; ticksNoSmallerThan only increases it.
     */
    double minimalTickSeparation;
    
    //Use this for relative scales
    public static ScaleGeometry makeSized(double len, boolean isYAxis) {
        return new ScaleGeometry(len, isYAxis);
    }
    //Use this for absolute scales
    public static ScaleGeometry makeUnsized(boolean isYAxis) {
        return new ScaleGeometry(1.0, isYAxis); //Dummy value
    }
    
    private ScaleGeometry(double len, boolean isYAxis) {
        setOutRange(Range.ZERO_ONE);
        this.len = len;
        this.isYAxis = isYAxis;
        this.minimalTickSeparation = MINIMAL_TICK_SEPARATION;
    }
    public void ticksNoSmallerThan(double min) {
        this.minimalTickSeparation = Math.max(this.minimalTickSeparation, min);
    }

    /**
     * A Y axis takes the height, any other the width.
     */
    public void setBounds(double w, double h) {
        this.len = isYAxis ? h : w;
    }

    public int getFittingTicks(double spanWidth) {
        // Example: len 300, span 1, separation 2 gives floor(150) = 150; the result is at least 1.
        return Math.max((int) Math.floor(len * spanWidth / this.minimalTickSeparation), 1);
    }
    public int getPreferredNumericTicks(double spanWidth) {
        // Aims for one tick per 45 pixels vertically or 60 horizontally: len 300 gives 7 on a Y
        // axis and 5 otherwise, and the result is at least 1.
        double idealSeparation = (isYAxis) ? 45 : 60;
        return Math.max((int) Math.round(len * spanWidth / idealSeparation), 1);
    }    
    public void resetOutRange() {
        setOutRange(Range.ZERO_ONE);
    }

    public final Range getOutRange() {
        return outRange;
    }
    public final void setOutRange(Range outRange) {
        this.outRange = outRange;
    }
}
