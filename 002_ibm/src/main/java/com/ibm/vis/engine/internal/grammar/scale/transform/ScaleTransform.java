package com.ibm.vis.engine.internal.grammar.scale.transform;

import com.ibm.vis.engine.internal.data.Range;

/**
 * Maps the data values of a continuous scale span into the space in which the span is laid out
 * evenly, and from there onto 0..1 over the span's range. This base transform is linear; other
 * methods override {@link #transform(double)}, {@link #inverse(double)} and what depends on them.
 */
public class ScaleTransform {

	/**
	 * Null until setRange is called.
	 */
	private Range range;

	/**
	 * @return the value in transformed space; NaN or infinite where the transform is undefined
	 */
	public double transform(double value) {
		return value;
	}

	public double inverse(double transformed) {
		return transformed;
	}

	/**
	 * @return true when zero can be shown, so that a range may be extended to include it
	 */
	public boolean allowsZero() {
		return true;
	}

	/**
	 * @return the number of minor divisions of each major tick interval
	 */
	public double getMinorTickDivisions(int unitMinorDivisions) {
		return unitMinorDivisions;
	}

	/**
	 * @param range the data range that maps onto 0..1
	 */
	public void setRange(Range range) {
		this.range = range;
	}

	public Range getRange() {
		return range;
	}

	/**
	 * Until a range is set, 0..1 is taken in transformed space itself.
	 */
	private Range getTransformedRange() {
		if (range == null) {
			return Range.ZERO_ONE;
		}
		// Recomputed on every call. For log, a range end at zero or below transforms to -Infinity
		// or NaN.
		return new Range(transform(range.getMin()), transform(range.getMax()));
	}

	public double transformToZeroOne(double value) {
		// For example, log over 1..1000 maps 10 to 1 within 0..3, which gives 1/3.
		return getTransformedRange().toZeroOne(transform(value));
	}

	public double transformFromZeroOne(double zeroOne) {
		return inverse(getTransformedRange().fromZeroOne(zeroOne));
	}

	/**
	 * The place on 0..1 that bars and areas grow from: zero where the transform shows it, clamped
	 * to the range; otherwise the start, or the end when atEnd is set.
	 */
	public double getOriginInZeroOne(boolean atEnd) {
		double origin = allowsZero() ? transformToZeroOne(0) : Double.NaN;
		if (Double.isNaN(origin)) {
			return atEnd ? 1.0 : 0.0;
		}
		// For example, linear over 5..10 puts zero at -1 on 0..1, which is clamped to 0.
		return Range.ZERO_ONE.clamp(origin);
	}

	/**
	 * @return a value half way between a and b in transformed space, or a when b cannot be
	 *         transformed
	 */
	public double getIntermediatePoint(double a, double b) {
		double ta = transform(a);
		double tb = transform(b);
		// Only b is checked; a is taken to transform finitely. For example, log with a = 1 and b =
		// 100 gives 10.
		if (Double.isNaN(tb) || Double.isInfinite(tb)) {
			return a;
		}
		return inverse((ta + tb) / 2);
	}
}
