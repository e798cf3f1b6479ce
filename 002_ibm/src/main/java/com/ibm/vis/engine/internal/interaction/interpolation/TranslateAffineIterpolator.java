/*
 * Animates only the translation of an affine: each intermediate value is built by
 * Affine.makeTransform from the m02 and m12 entries alone, so the other entries of start and end
 * are not carried over. The null pattern of the two ends is classified once at construction. A
 * null end counts as translation (0, 0) while an affine is shown, and gives a blank result for the
 * half of the animation nearest it.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright
  ("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class TranslateAffineIterpolator extends Interpolator {
	final private Affine start;
	final private Affine end;
	final private int conversion;

	protected TranslateAffineIterpolator(InterpolatorTime time,
			double interpolatorStartTime, double interpolatorStopTime,
			Affine start, Affine end) {
		super(time, interpolatorStartTime, interpolatorStopTime);
		this.start = start;
		this.end = end;
		this.conversion = calculateConversion (start, end);
	}

	private static final int NULL_TO_NULL = 0;
	private static final int NULL_TO_VALUE = 1;
	private static final int VALUE_TO_NULL = 2;
	private static final int VALUE_TO_VALUE = 3;
	
	/** Classifies the conversion by which of start and end are null.
	 */
	private static final int calculateConversion (Affine start, Affine end) {
		if (null == start) {
			return null == end ? NULL_TO_NULL : NULL_TO_VALUE;
		} else if (null == end) {
			return VALUE_TO_NULL;
		} else {
			return VALUE_TO_VALUE;
		}		
	}
	
	@Override
	protected Object doInterpolate(double d) {
		// The exact ends return the given objects unchanged, including null and their full
		// matrices.
		if (d == 0) {
			return start;
		} else if (d == 1) {
			return end;
		}
		
		Affine result = null;
		
		switch (conversion) {
		case NULL_TO_VALUE:
			// At d = 0.5 the result is still null; above it, x and y are interpolated starting
			// from 0.
			result = d <= 0.5 ?
				null : //Stay blank for the first half.
				Affine.makeTransform(
					interpolateDouble(0, end.m02, d),
					interpolateDouble(0, end.m12, d)
				); 
			break;
		case VALUE_TO_NULL:
			result = d > 0.5 ?
				null : //Go blank after the first half.
				Affine.makeTransform(
					interpolateDouble(start.m02, 0, d),
					interpolateDouble(start.m12, 0, d)
				); 
			break;
		case VALUE_TO_VALUE:
			result = Affine.makeTransform(
				interpolateDouble(start.m02, end.m02, d),
				interpolateDouble(start.m12, end.m12, d)
			);
			break;
		case NULL_TO_NULL:
			//null
		default:
			break;
		
		}
		return result;
	}
}
