/*
 * Drives one EffectBuilder's animation from start to finish. run() calls begin(), then polls the
 * system timer and steps at most about MAX_FPS times per second, with progress equal to elapsed
 * time divided by duration. The loop stops when progress reaches 1.0, when the owner reports an
 * interruption, or when a step throws; end() then completes the effects. alreadyEnded makes sure
 * uninstalling and end events happen only once per run.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
        + "(C) Copyright IBM Corp. 2013,2014\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public final class EffectRunnable {
    private final EffectBuilder effectBuilder;
    private boolean alreadyEnded;
    /**
     * Progress of the last successful step; end() compares it with 1.0.
     */
    private double last;

    EffectRunnable(EffectBuilder buildResult) {
        effectBuilder = buildResult;
        alreadyEnded = false;
    }

    public long getStartTime() {
        return effectBuilder.startTime;
    }

    public long getDuration() {
        return effectBuilder.getDuration();
    }

    public void begin() {
        effectBuilder.fireStartEffectsEvent();
        // Only an unset (zero) start time is stamped, so run()'s timing is measured from this
        // first begin.
        if (effectBuilder.startTime == 0) {
            effectBuilder.startTime = BasicFactory.getSystemTimer();
        }
        DirtyNodeManager dnm = effectBuilder.sceneOwner.getDirtyNodeManager();
        // Marks the whole scene dirty so that the first frame redraws everything.
        if (dnm != null)
            dnm.makeGloballyDirty();
        last = 0.0;
        alreadyEnded = false;
    }

    /**
     * Returns true to stop the loop. On interruption no step is taken, so last stays below 1.0 and
     * end() jumps to the final frame. On an exception the effects are uninstalled and end events
     * fire at once.
     */
    public boolean step(double progress) {
        try {
            if (effectBuilder.sceneOwner.isInterrupted())
                return true;
            effectBuilder.step(progress);
            last = progress;
            return false;
        } catch (Exception e) {
            _uninstallAndFireEffectEnded();
            alreadyEnded = true;
            return true;
        }
    }

    private void _uninstallAndFireEffectEnded() {
        effectBuilder.uninstallEffects();
        effectBuilder.fireEndEffectsEvent();
    }

    public void end() {
        if (alreadyEnded)
            return;
        // Makes the effects finish on their final frame; for example, after an interruption at
        // progress 0.4 this applies 1.0 before uninstalling.
        if (last < 1.0) {
            effectBuilder.step(1.0);
        }
        _uninstallAndFireEffectEnded();
        alreadyEnded = true;
    }

    public void run() {
        synchronized (this) {
            begin();

            boolean first = true;
            // This local shadows the field and holds the timer value of the last frame. The gap
            // 1000 / 50 is 20 timer units; the first frame is always taken.
            long last = getStartTime();
            for (;;) {
                long now = BasicFactory.getSystemTimer();
                if (first || ((now - last) > (1000.0 / EffectRunnable.MAX_FPS))) {
                    first = false;
                    last = now;
                    // Progress can go past 1.0: start 1000, now 1830 and duration 800 give 1.0375.
                    // That value is stepped, the loop breaks, and end() skips its extra step.
                    final double progress = (double) (now - getStartTime()) / getDuration();
                    if (step(progress) || progress >= 1.0)
                        break;
                }
            }
            end();
        }
    }

    private static final double MAX_FPS = 50;
}
