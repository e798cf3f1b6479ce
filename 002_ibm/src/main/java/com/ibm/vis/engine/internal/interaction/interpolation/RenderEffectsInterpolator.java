/*
 * Blends two optional sets of glow and shadow effects over the clamped time ratio from the base
 * class. At ratio 0 or 1 the stored start or end object is returned as is; otherwise a new
 * RenderEffects is built whose glow and shadow each come from interpolateEffect. An effect present
 * on only one side fades in or out through its color, keeping its blur and offsets; two present
 * effects blend every value linearly.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.RenderEffect;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * RenderEffectsInterpolator for interpolating two RenderEffects objects.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nBusiness Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public class RenderEffectsInterpolator extends Interpolator {

    private final RenderEffects start, end;

    /**
     * Constructs a RenderEffects interpolator from renderEffects1 to renderEffects2 for time interval.
     * @param time  Timer used by the interpolator.
     * @param startTime  Start time of this interpolator in the time domain.
     * @param endTime  End time of this interpolator in the time domain.
     * @param renderEffects1 RenderEffects at time 0.
     * @param renderEffects2 RenderEffects at time 1.
     */
    public RenderEffectsInterpolator(InterpolatorTime time, double startTime, double endTime, RenderEffects renderEffects1, RenderEffects renderEffects2) {
        super(time, startTime, endTime);
        this.start = renderEffects1;
        this.end = renderEffects2;
    }

    @Override
    protected Object doInterpolate(double ratio) {

        // A null result is never cached by interpolate, so while both sides stay null this branch
        // runs again on each call.
        if (start == null && end == null) {
            return null;
        } else if (ratio == 0) {
            return start;
        } else if (ratio == 1) {
            return end;
        } else {
            // Only one of start and end can be null here, so each getter is guarded; a missing
            // side gives a null effect, which interpolateEffect treats as a fade.
            RenderEffect glowStart = (start == null)? null: start.getGlow();
            RenderEffect glowEnd = (end == null)? null: end.getGlow();
            RenderEffect shadowStart = (start == null)? null: start.getShadow();
            RenderEffect shadowEnd = (end == null)? null: end.getShadow();

            return new RenderEffects(interpolateEffect(ratio, glowStart, glowEnd),
                    interpolateEffect(ratio, shadowStart, shadowEnd));
        }
    }

    private static RenderEffect interpolateEffect(double ratio, RenderEffect effectStart, RenderEffect effectEnd) {

        if (effectStart == null && effectEnd == null) {
            return null;
        } else if (effectStart == null) {
            // The end effect's color is passed to fadeAlpha with the ratio itself, so at ratio
            // 0.25 it gets 0.25; the fade-out below passes 1 - ratio instead.
            return new RenderEffect(effectEnd.getColor().fadeAlpha(ratio), effectEnd.getStdDev(),
                    effectEnd.getDX(), effectEnd.getDY());
        } else if (effectEnd == null) {
            return new RenderEffect(effectStart.getColor().fadeAlpha(1.0d - ratio),
                    effectStart.getStdDev(), effectStart.getDX(), effectStart.getDY());
        } else {
            // Example: a standard deviation going from 2 to 6 at ratio 0.25 gives 2 + 0.25 * 4 =
            // 3.
            return new RenderEffect(
                    effectStart.getColor().interpolateWithColor(effectEnd.getColor(), ratio),
                    interpolateDouble(effectStart.getStdDev(), effectEnd.getStdDev(), ratio),
                    interpolateDouble(effectStart.getDX(), effectEnd.getDX(), ratio),
                    interpolateDouble(effectStart.getDY(), effectEnd.getDY(), ratio));
        }
    }

}
