/*
 * Immutable key frame pairing an interpolation step with the fill, stroke, render effects and
 * image alpha that apply at that step.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.GradientPaintInfo;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;

public final class StyleKeyFrame {
    public final double step;
    public final GradientPaintInfo fill;
    public final Stroke stroke;
    public final RenderEffects effects;
    public final Double imageAlpha;

    public StyleKeyFrame(double step, GradientPaintInfo fill, Stroke stroke, RenderEffects effects, Double imageAlpha) {
        super();
        this.step = step;
        this.fill = fill;
        this.stroke = stroke;
        this.effects = effects;
        this.imageAlpha = imageAlpha;
    }

    /**
     * The array order is fill, stroke, imageAlpha, effects, which differs from the constructor
     * order; code that indexes this array relies on it.
     */
    public Object[] asObjects() {
        return new Object[] {fill, stroke, imageAlpha, effects};
    }
}
