package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Interface for a timer, which interpolator uses to get current time for calculation.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nBusiness Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public interface InterpolatorTime {

    /**
     * A method that returns the time to be used by all interpolators in calculating their next
     * return values.
     * @return time - the actual time that interpolator will use in building the new value.
     *                Could be anything between -infinity and +infinity but higher possitive values are usual
     */
    public double time();

    /**
     * Sets the time to be used by all interpolators in calculating their next
     * return values.
     * @param newTime - the actual time that interpolator will use in building the new value.
     *                Could be anything between -infinity and +infinity but higher positive values are usual
     */
    public void setTime(double newTime);
}
