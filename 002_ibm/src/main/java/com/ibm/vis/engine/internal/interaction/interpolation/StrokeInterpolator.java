package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Interpolator between two strokes
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nBusiness Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public class StrokeInterpolator extends Interpolator {

    private final Stroke start;
    private final Stroke end;
    private final int conversion;

    /**
     * Constructs a Stroke interpolator from strokes {@code start} to {@code end} for time interval.
     *
     * @param time  Timer used by the interpolator.
     * @param startTime  Start time of this interpolator in the time domain.
     * @param endTime  End time of this interpolator in the time domain.
     * @param s1 Stroke at start time.
     * @param s2 Stroke at end time.
     */
    StrokeInterpolator(InterpolatorTime time, double startTime, double endTime, Stroke s1, Stroke s2) {
        super(time, startTime, endTime);
        this.start = s1;
        this.end = s2;
        // Computed once, since start and end are final.
        this.conversion = calculateConversion(s1, s2);
    }

    @Override
    protected Object doInterpolate(double ratio) {
        if (ratio == 0) {
            return start;
        }
        if (ratio == 1) {
            return end;
        }
        Stroke res = null;
        switch (conversion) {
            case Interpolator.BOTH_NULL:
                break;
            case Interpolator.START_NULL:
                // The remaining stroke thins to width 0 and moves toward a null color as it nears
                // the missing side.
                res = interpolateStroke(end, 0d, null, (1 - ratio));
                break;
            case Interpolator.END_NULL:
                res = interpolateStroke(start, 0d, null, (ratio));
                break;
            case Interpolator.BOTH_NON_NULL:
            {
                // move from the nearer stroke towards the other stroke's width and color
                if (ratio < 0.5d) {
                    double width = end.getWidth();
                    ColorNew color = end.getColor();
                    res = interpolateStroke(start, width, color, ratio);
                }
                else {

                    double width = start.getWidth();
                    ColorNew color = start.getColor();
                    // Measured from end with 1 - ratio, so at ratio 1 this gives end's width and
                    // color.
                    res = interpolateStroke(end, width, color, 1 - ratio);
                }
                break;
            }
        }
        return res;
    }

    /**
     * Helping interpolation of two strokes. applying same ratio to all the values;
     * cap, dashing and join are taken from {@code start}.
     */
    private Stroke interpolateStroke(Stroke start, double targetWidth, ColorNew targetColor, double ratio) {
        // The start parameter hides the field and is whichever stroke the caller passed in.
        double width = interpolateDouble(start.getWidth(), targetWidth, ratio);
        ColorNew color = ColorUtil.interpolateColor(start.getColor(), targetColor, ratio);
        String cap = start.getCap();
        String dashing = start.getDashing();
        Object join = start.getJoin();
        return new Stroke(width, dashing, join, cap, color);
    }
}
