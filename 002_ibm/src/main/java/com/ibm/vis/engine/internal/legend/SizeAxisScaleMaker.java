package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.spec.MappingSpec;
import com.ibm.vis.spec.ScaleSpec;
import com.ibm.vis.spec.SpanOutRangeSpec;
import com.ibm.vis.spec.SpanSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
class SizeAxisScaleMaker {
	public Unit getUnit() {
		return unit;
	}

	public double getAxisLength() {
		return axisLength;
	}

	public Range getAxisRange() {
		return axisRange;
	}

	/**
	 * Builds the axis for a size legend from one aesthetic. The minimum tick distance is 1.25
	 * times the base distance, so a base of 8 means the two end sizes must differ by at least 10
	 * before both get a tick.
	 */
	protected SizeAxisScaleMaker(final Aesthetic aesthetic, final double baseTickDistance, final boolean modifiesWidth, final boolean modifiesHeight) {
		assert aesthetic != null;

		this.aesthetic = aesthetic;
		minimumTickDistance = 1.25 * baseTickDistance;
		this.modifiesWidth = modifiesWidth;
		this.modifiesHeight = modifiesHeight;
		scale = aesthetic.scale;

		final Field baseField = aesthetic.valueProvider.getBaseField();
		assert baseField != null;

		unit = aesthetic.valueProvider.getUnit();
		dataRange = baseField.getDataRange();
		// Only the first span of the aesthetic's scale is used here and in
		// makeScaleSpecForNumerical, so the scale must have at least one span.
		scaleRange = scale.spans.get(0).getAdjustedInputRange();
		mappingRange = getMappingRange(aesthetic.spec.mapping);
		elementSize = null;
		axisLength = 0;
		axisRange = null;
	}

	/**
	 * Returns null when there is neither data nor an explicit min or max on the first spec span.
	 * Otherwise it sets axisLength and axisRange as a side effect, and getElementSizeForValue
	 * needs elementSize to be set first.
	 */
	ScaleSpec makeScaleSpecForNumerical() {
		axisLength = 0;
		axisRange = null;

		// get the continuous range to use for the legend scale
		final Range inputRange = scale.spans.get(0).getInputRange();

		if ((dataRange == null || dataRange.isEmpty()) && (aesthetic.spec.scale == null || aesthetic.spec.scale.spans == null
				|| aesthetic.spec.scale.spans.length == 0 || (aesthetic.spec.scale.spans[0].min == null && aesthetic.spec.scale.spans[0].max == null))) {
			return null;
		} else {
			// Bootstrap the process by computing an element size.
			elementSize = aesthetic.element.calculateDefaultShapeSize(aesthetic.element.spec.style);

			double inputMin;
			double inputMax;
			double valueMin;
			double valueMax;
			if (mappingRange == null) {
				// There is no mapping range.
				inputMin = inputRange.min;
				inputMax = inputRange.max;
				valueMin = inputMin;
				valueMax = inputMax;
			} else if (inputRange.min > mappingRange.max) {
				// The input range lies completely above the mapping range; use its lower edge only.
				inputMin = inputRange.min;
				inputMax = inputRange.min; // Not a typo; we compute for an element at an input range edge
				valueMin = inputMin;
				valueMax = inputMax;
			} else if (inputRange.max < mappingRange.min) {
				// The input range lies completely below the mapping range; use its upper edge only.
				inputMin = inputRange.max; // Not a typo; we compute for an element at an input range edge
				inputMax = inputRange.max;
				valueMin = inputMin;
				valueMax = inputMax;
			} else if (mappingRange.range == 0.0) {
				// The mapping range is a single stop overlapping the input range. The scale covers the input range,
				// while the values come from the stop.
				inputMin = inputRange.min;
				inputMax = inputRange.max;
				valueMin = mappingRange.min;
				valueMax = mappingRange.max;
			} else {
				// Cover the intersection of the input range and the mapping range.
				inputMin = Math.max(inputRange.min, mappingRange.min);
				inputMax = Math.min(inputRange.max, mappingRange.max);
				valueMin = inputMin;
				valueMax = inputMax;
			}

			// total length of the axis that will be returned. Used to create a scale.
			final double minValueSize = getElementSizeForValue(inputMin);
			double maxValueSize = getElementSizeForValue(inputMax);
			axisLength = Math.max(minValueSize, maxValueSize);
			// A zero length would make the later divisions by axisLength produce infinity or NaN,
			// so both are forced to 1.
			if (axisLength == 0.0) {
				axisLength = maxValueSize = 1.0;
			}
			axisRange = new Range(inputMin, inputMax);

			final double minimumIntervalSize = Math.max(minValueSize, maxValueSize);
			// The discrete form is used when the end sizes are closer than the tick distance, when
			// the larger end is at most 30 units, or when the mapping is a single stop.
			if (Math.abs(maxValueSize - minValueSize) < minimumTickDistance || minimumIntervalSize <= 30.0
					|| (mappingRange != null && mappingRange.range == 0.0)) {

				// There is not enough room along the axis for a continuous scale, or there is a single mapping stop.
				// Use just the values at both ends.
				return makeDiscreteScaleSpecForContinuous(valueMin, minValueSize, valueMax, maxValueSize);
			} else {
				// Both ends are far enough apart to create a fully continuous scale.
				return makeContinuousScaleSpec(valueMin, minValueSize, valueMax, maxValueSize);
			}
		}
	}

	private ScaleSpec makeContinuousScaleSpec(final double inputMin, final double minValueSize, final double inputMax, final double maxValueSize) {

		final double minimumSizeAtEnd = Math.min(minValueSize, maxValueSize);

		final SpanSpec spanSpec = new SpanSpec();
		spanSpec.fit = "exact";
		spanSpec.outRange = new SpanOutRangeSpec();

		final boolean reverse = maxValueSize < minValueSize;

		if (reverse) {
			// The minimum ends up at the end of the range, so conversely, the maximum point sizes
			// are at the origin of the range. The origin of the range should be mapped to maximum size, so
			// the output range should be almost 1.0
			spanSpec.min = inputMax;
			spanSpec.max = inputMin;

			spanSpec.outRange.min = 0;
			// Dividing by axisLength scales the smaller end into 0..1. For example, sizes 10 and
			// 40 give 1 - 10/40 = 0.75.
			spanSpec.outRange.max = Math.max(1e-5, 1.0 - (minimumSizeAtEnd / axisLength)); // Keep the output range from collapsing to zero
		} else {
			// The maximum is at the end of the range; the origin of the range has the minimum pointsize.
			// Let the scale function map the origin of the range to the minimum size value along the range,
			// so the output range should be a small fraction, again with the lower and upper limits governed.
			spanSpec.min = inputMin;
			spanSpec.max = inputMax;

			// With sizes 10 and 40, the origin maps to 10/40 = 0.25. The cap at 0.99999 keeps min
			// below max when both ends are equal.
			spanSpec.outRange.min = Math.min(0.99999, minimumSizeAtEnd / axisLength);
			spanSpec.outRange.max = 1.0;
		}

		if (aesthetic.spec != null && aesthetic.spec.scale != null && aesthetic.spec.scale.spans != null
				&& aesthetic.spec.scale.spans.length > 0) {
			final SpanSpec scalespan = aesthetic.spec.scale.spans[0];
			if (scalespan != null) {
				spanSpec.tickDelta = scalespan.tickDelta;
			}
		}

		// Assemble the scale to be returned.
		final ScaleSpec scaleSpec = new ScaleSpec();
		scaleSpec.spans = new SpanSpec[] { spanSpec };
		scaleSpec.reverse = reverse;

		return scaleSpec;
	}

	private ScaleSpec makeDiscreteScaleSpecForContinuous(final double inputMin, final double minValueSize, final double inputMax, final double maxValueSize) {
		final ScaleSpec scaleSpec = new ScaleSpec();
		// Just pick out a few points along the axis to define a new scale.
		if (Math.abs(maxValueSize - minValueSize) >= minimumTickDistance) {
			// Both ends are far enough apart to get a tick each.
			scaleSpec.spans = new SpanSpec[] { makeSolitaryTickSpan(maxValueSize, inputMax), makeSolitaryTickSpan(minValueSize, inputMin) };
		} else {
			// The range is so small that it can only be represented by a single value;
			// pick whatever is biggest.
			if (maxValueSize >= minValueSize) {
				scaleSpec.spans = new SpanSpec[] { makeSolitaryTickSpan(maxValueSize, inputMax) };
			} else {
				scaleSpec.spans = new SpanSpec[] { makeSolitaryTickSpan(minValueSize, inputMin) };
			}
		}

		return scaleSpec;
	}

	private SpanSpec makeSolitaryTickSpan(final double legendSize, final double dataValue) {
		// A span holding a single data value, mapped onto a tiny slice of the output range.
		final SpanSpec spec = new SpanSpec();
		spec.tickDelta = 1;
		spec.outRange = new SpanOutRangeSpec();

		// By setting the output ranges slightly away from 0 and 1 in the proportional space of the output range, we're making sure it doesn't get
		// invalidated.
		final double proportionalLegendSize = Math.min(0.99999, legendSize / axisLength);
		spec.outRange.min = proportionalLegendSize;
		spec.outRange.max = proportionalLegendSize + 1.0e-5;

		spec.min = dataValue;
		spec.max = dataValue;

		return spec;
	}

	/**
	 * Measures the styled element for a data value. A value the scale cannot place in 0..1 is
	 * treated as the top of the range, 1.0. The width is reported when width is modified, and the
	 * height otherwise.
	 */
	double getElementSizeForValue(final double value) {
		final Double zeroOneValue = scale.toZeroOneClamped(value, unit);
		final double inputValue = (zeroOneValue == null) ? 1.0 : zeroOneValue;
		Rect size;

		// When exactly one dimension is modified, start from the full element size;
		// otherwise start from a square based on the smaller side.
		if (modifiesWidth != modifiesHeight) {
			size = new Rect(0, 0, elementSize.width, elementSize.height);
		} else {
			final double base = Math.min(elementSize.width, elementSize.height);
			size = new Rect(0, 0, base, base);
		}

		// Now use the element style stack and the mappings to compute something of the right size
		aesthetic.element.styleShape(size);
		size = aesthetic.applyValue(size, inputValue, value, false).getBounds();

		return (modifiesWidth) ? size.width : size.height;
	}

	/**
	 * Resolves a mapping stop position. A string ending in "%" is a fraction of the adjusted scale
	 * range, so "50%" of 0..200 gives 100. It is NaN when that range is missing or empty, and a
	 * non-numeric string throws NumberFormatException. Any other type falls back to the scale
	 * range minimum.
	 */
	private double getMappingAt(final MappingSpec mappingSpec) {
		final Object at = mappingSpec.at;
		if (BasicFactory.isNumber(at)) {
			return ((Number) at).doubleValue();
		} else if (BasicFactory.isString(at)) {
			final String stringValue = (String) at;
			if (stringValue.endsWith("%")) {
				if (scaleRange == null || scaleRange.isEmpty()) {
					return Double.NaN;
				}
				final double percent = Double.parseDouble(stringValue.substring(0, stringValue.length() - 1)) / 100.0;
				return scaleRange.fromZeroOne(percent);
			} else {
				return Double.parseDouble(stringValue);
			}
		} else {
			return scaleRange.min;
		}
	}

	/**
	 * Returns the span of all resolvable stop positions, or null when there are no stops or none
	 * resolve.
	 */
	private Range getMappingRange(final MappingSpec[] mappingArray) {
		if (mappingArray == null || mappingArray.length == 0) {
			return null;
		}

		Range range = Range.EMPTY;
		for (int i = 0; i < mappingArray.length; i++) {
			final double value = getMappingAt(mappingArray[i]);
			if (!Double.isNaN(value)) {
				range = range.unionValue(value);
			}
		}

		if (range.isEmpty()) {
			return null;
		}
		return range;
	}

	private final Aesthetic aesthetic;

	private final Scale scale;
	private final Unit unit;
	private final Range dataRange;
	private final Range scaleRange;
	private final Range mappingRange;
	private final double minimumTickDistance;
	private final boolean modifiesWidth;
	private final boolean modifiesHeight;

	private Dim elementSize; // The size of items being represented.

	private double axisLength;
	private Range axisRange;
}
