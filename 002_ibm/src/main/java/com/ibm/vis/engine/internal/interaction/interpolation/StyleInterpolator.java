/*
 * Blends a sequence of style key frames: each adjacent pair of frames gets its own paint, stroke
 * and render-effects interpolator built up front, and doInterpolate picks the pair around d and
 * feeds it a progress rescaled to that pair. Image alpha is blended directly by interpolateAlpha.
 * Frames are expected in ascending step order, since the search stops at the first frame whose
 * step is greater than d.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.interaction.effect.StyleKeyFrame;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright
("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class StyleInterpolator extends Interpolator
{
	private StyleKeyFrame[] frames;
	private PaintInterpolator[] paints;
	private StrokeInterpolator[] strokes;
	private RenderEffectsInterpolator[] effects;
	
	public StyleInterpolator (InterpolatorTime time, double startFinishTime, double startStartTime, StyleKeyFrame[] frames) {
		super(time, startFinishTime, startStartTime);
		this.frames = frames;
		// There is one interpolator per gap between frames, so n frames give n - 1 entries; an
		// empty frames array makes this negative and array creation fails.
		int frames_minus_1 = frames.length - 1;
		this.paints = new PaintInterpolator[frames_minus_1];
		this.strokes = new StrokeInterpolator[frames_minus_1];
		this.effects = new RenderEffectsInterpolator[frames_minus_1];
		for (int f = 0; f < frames_minus_1; f ++) {
			paints[f] = new PaintInterpolator (time, 0.0, 1.0, frames[f].fill, frames[f + 1].fill);
			strokes[f] = new StrokeInterpolator (time, 0.0, 1.0, frames[f].stroke, frames[f + 1].stroke);
			effects[f] = new RenderEffectsInterpolator (time, 0.0, 1.0, frames[f].effects, frames[f + 1].effects);
		}
	}
	
	@Override
	protected Object doInterpolate(double d) {
		int leftKeyFrame = -1;
		int c = 0;
		// Leaves leftKeyFrame at the last frame whose step is at most d; with steps 0, 0.5, 1 and
		// d = 0.75 it ends at 1, and before step 0 it stays -1.
		while (c < frames.length && !(d < frames[c].step)) {
			leftKeyFrame = c;
			c += 1;
		}
		if (-1 == leftKeyFrame) {
			//We are before the first key frame.
			return frames[0].asObjects();
		} else if (leftKeyFrame == frames.length - 1) {
			//Stay with the last key frame until we hit the end time.
			return frames[leftKeyFrame].asObjects();
		}
		
		double stepRange = frames[leftKeyFrame + 1].step - frames[leftKeyFrame].step;
		if (stepRange < 0.000001) {
			//Two key frames right after another. Just provide the last key frame.
			return frames[leftKeyFrame].asObjects();
		}
		
		// Rescales d to progress within the pair: in the example above, (0.75 - 0.5) / 0.5 = 0.5.
		double interpolateStep = (d - frames[leftKeyFrame].step)/(stepRange);
		// Results come in the order paint, stroke, image alpha, effects.
		return new Object[] {
			paints[leftKeyFrame].doInterpolate(interpolateStep),
			strokes[leftKeyFrame].doInterpolate(interpolateStep),
			interpolateAlpha (
				frames[leftKeyFrame].imageAlpha, frames[leftKeyFrame + 1].imageAlpha, interpolateStep),
			effects[leftKeyFrame].doInterpolate(interpolateStep)
		};
	}

	// A null alpha counts as 1.0 on that side, and both null stays null; for start 0.2, end null
	// and progress 0.5 the result is 0.2*0.5 + 0.5 = 0.6.
	private static final Double interpolateAlpha (Double start, Double end, double progress) {
		if (start == null) {
			return end == null ? null : (Double)(1.0 + (end.doubleValue() - 1.0)*progress);
		} else {
			return end == null ?
				(Double)(start.doubleValue()*(1.0 - progress) + progress) :
				(Double)(start.doubleValue()*(1.0 - progress) + end.doubleValue()*progress);
		}
	}
	
}
