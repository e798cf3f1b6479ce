package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.internal.ScenePartInterpolator;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nBusiness Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public abstract class Interpolator implements ScenePartInterpolator{
    
    /**
     * Times that differ by no more than this are treated as the same request and reuse the cached
     * value.
     */
    private static final double EPSILON = 0.001;
    
    /** Possible value (both values are 'null', no work to be dones) for the type of interpolation to be done */
    protected static final int BOTH_NULL = 0;
    /** Possible value (start value (from) is 'null') for the type of interpolation to be done*/
    protected static final int START_NULL = 1;
    /** Possible value (to value is 'null') for the type of interpolation to be done*/
    protected static final int END_NULL = 2;
    /** Possible value (both values are non 'null') for the type of interpolation to be done*/
    protected static final int BOTH_NON_NULL = 3;

    private final double start_time;
    private final double end_time;
    private final InterpolatorTime timer;

    /**
     * Starts at -1 so the first call cannot match; lastValue null also forces a computation.
     */
    private double lastTime = -1;
    private Object lastValue = null;

    /**
     * The times are swapped if given in reverse order, so start_time is never greater than
     * end_time.
     */
    protected Interpolator(InterpolatorTime time, double startTime, double endTime) {
        this.timer = time;
        this.start_time = startTime < endTime ? startTime : endTime;
        this.end_time = startTime < endTime ? endTime : startTime;
    }
    
    /**
     * Gives the interpolated object given by the interpolator for the current time.
     * The last computed value is reused while the time stays the same.
     * The returned object could be anything by it is user's responsibility
     * to cast it to the proper object type.Each interpolator is supposed perform only certain Types of conversions by implementation.
     *
     * @return The interpolated object.
     */
    @Override
    public final Object interpolate() {
        double time = time();
        // Check if the time from the timer now is the same as last request, then reuse the value if it is not null
        if (lastValue != null && Math.abs(time - lastTime) <= EPSILON) {
            return lastValue;
        }

        // New time: interpolate
        lastValue = doInterpolate(time);
        lastTime = time;
        return lastValue;
    }

    /**
     * Perform the actual interpolation logic for this interpolator
     * @param time the interpolation time, between 0 and 1
     * @return interpolated value
     */
    protected abstract Object doInterpolate(double time) ;

    /**
     * Helper function to return the linear interpolation time
     * of the current time within the given start and end times.
     * Note that if the current time is outside the start or end time
     * range then it is clamped, as following <br><br>
     *
     * t(time) = <br>
     * time <= start -> 0. <br>
     * time >= end -> 1. <br>
     * else -> (time - start) / (end - start) <br>
     *
     * @return double the new interpolated time
     */
    protected final double time() {
        double time = timer.time();
        if (time <= start_time) {
            return 0.;
        }
        // When start_time equals end_time, every time is caught by one of the two checks, so the
        // division below never divides by zero.
        if (time >= end_time) {
            return 1.;
        }
        return (time - start_time)
                / (end_time - start_time);
    }

    /**
     * linear interpolation of a double value = from + ratio * (to - from)
     * @param from  the start value
     * @param to the destination value
     * @param ratio  the interpolation ratio between {@code from} and {@code to} values,
     * usually expressed as a number between 0 and 1 (but not necessarely as long as out of ranges take care of explicitly)
     * @return double the new value
     */
    protected static final double interpolateDouble(double from, double to, double ratio) {
        // Not clamped: a ratio outside 0 to 1 extrapolates, e.g. from 10 to 20 with ratio 1.5
        // gives 25.
        return from + ratio * (to - from);
    }

    /**
     * Find the most appropriate interpolation conversions type to be applied between 'from' and 'to' objects.
     *
     * Check if 'null' values included and select an appropriate interpolation conversion type
     * @return {@link #BOTH_NULL} or {@link #START_NULL} or {@link #END_NULL} or {@link #BOTH_NON_NULL}
     */
    protected int calculateConversion(Object from, Object to){
        // The returned value depends only on which of the two arguments is null, not on their
        // contents.
        if (to == null) {
            return (from == null)
                    ? BOTH_NULL
                    : END_NULL;
        }
        return (from == null)
                ? START_NULL
                : BOTH_NON_NULL;
    }

}
