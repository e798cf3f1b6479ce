/*
 * Animates a text between two states: the constructor classifies the pair once by whether each
 * side has non-blank text and whether the texts match, and doInterpolate dispatches on that class.
 * Matching or differing texts produce a new TextInfoImpl per call, with an interpolated font and
 * text size and an affine taken from the separate affineInterpolator. That affine comes from its
 * own interpolate call rather than from d. Differing texts show the start text below d = 0.5 and
 * the end text from there on.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.scenetree.provisional.FontInfo;
import com.ibm.vis.scenetree.provisional.TextInfo;

@Copyright
  ("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class TextInterpolator extends Interpolator {
	// Conversions are BOTH_NULL for no text, START_NULL for appear, END_NULL for disappear,
	// BOTH_NON_NULL for different texts and SAME_TEXT for the same text.
	private static final int SAME_TEXT = 4;
	private final TextInfoImpl start;
	private final TextInfoImpl end;
	private final Interpolator affineInterpolator;
	
	// Fixed at construction; start and end are both non-null whenever it is SAME_TEXT or
	// BOTH_NON_NULL, which the size and font code relies on.
	private final int conversion;
	
	public TextInterpolator (
		InterpolatorTime time,
		double startTime,
		double endTime,
		TextInfoImpl start,
		TextInfoImpl end,
		Interpolator affineInterpolator) {
		super(time, startTime, endTime);
		this.start = start;
		this.end = end;
		this.affineInterpolator = affineInterpolator;
		this.conversion = calculateConversion();
	}
	
	private int calculateConversion() {
		final boolean startHasText = isVisible (start);
		final boolean endHasText = isVisible (end);
		
		if (startHasText && endHasText) {
			return start.getText().equals (end.getText()) ? SAME_TEXT : BOTH_NON_NULL;
		} else if (startHasText) {
			return END_NULL;
		} else if (endHasText) {
			return START_NULL;
		} else {
			return BOTH_NULL;
		}
	}

	private final boolean isVisible (TextInfo textInfo) {
		return null != textInfo && !textInfo.getText().trim().isEmpty();
	}

	@Override
	protected Object doInterpolate(double d) {
		TextInfo result = null;
		// BOTH_NULL leaves the result null.
		switch (conversion) {
		case BOTH_NULL:
			//No text
			break;
		case START_NULL:
			result = fade (end, 1 - d);
			break;
		case END_NULL:
			result = fade (start, d);
			break;
		case SAME_TEXT:
			result = interpolateText (start, d);
			break;
		case BOTH_NON_NULL:
			result = interpolateText (d < 0.5 ? start : end, d);
			break;
		}
		return result;
	}

	private TextInfo interpolateText(TextInfoImpl textInfo, double d) {
		Font f = interpolateFont(d);
		return TextInfoImpl.makeFromInterpolated (
			textInfo,
			f,
			interpolateSize(d, f),
			(Affine)affineInterpolator.interpolate()
		);
	}

	private Dim interpolateSize(double d, Font interpolatedFont) {
		final Dim startSize = start.getTextSize();
		final Dim endSize = end.getTextSize();
		double w, h;
		if (conversion == BOTH_NON_NULL) {
			// Across differing texts each side's size is scaled by the font-size ratio: with font
			// sizes 10 and 20 (scale 2), a start width of 30 is interpolated toward 60 below d =
			// 0.5, and an end width of 80 from 40 above it.
			final double scale = end.getFont().getSize()/start.getFont().getSize();
			if (d < 0.5) {
				w = interpolateDouble(startSize.getWidth(), startSize.getWidth()*scale, d);
				h = interpolateDouble(startSize.getHeight(), startSize.getHeight()*scale, d);
			} else {
				w = interpolateDouble(endSize.getWidth()/scale, endSize.getWidth(), d);
				h = interpolateDouble(endSize.getHeight()/scale, endSize.getHeight(), d);
			}
		} else {
			w = interpolateDouble(startSize.getWidth(), endSize.getWidth(), d);
			h = interpolateDouble(startSize.getHeight(), endSize.getHeight(), d);
		}
		
		return new Dim(w, h);
	}

	private Font interpolateFont(double d) {
		FontInfo startFont = start.getFont();
		FontInfo endFont = end.getFont();
		double interpolatedSize = interpolateDouble(
			startFont.getSize(), 
			endFont.getSize(),
			d
		);
		//The font switches from start to end halfway; only the size is interpolated.
		return d < 0.5 ? ((Font)startFont).modifySize(interpolatedSize) : ((Font)endFont).modifySize(interpolatedSize);
	}

    /** Fades a text in or out; currently the text is returned unchanged.
     */
	private TextInfo fade(TextInfo base, double t) {
		//TODO: make fading work
		return base;
	}
}
