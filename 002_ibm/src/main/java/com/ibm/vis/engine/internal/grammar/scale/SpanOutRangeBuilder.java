package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.SpanOutRangeSpec;

public class SpanOutRangeBuilder {


	/**
	 * Create from the spec.
	 * 
	 * @param outRangeSpec
	 * @return outRange or null
	 */
	public static Range createFromSpec(SpanOutRangeSpec outRangeSpec) {
		/* range is optional, create only if specified */
		if (outRangeSpec != null) {
			// The spec object itself is changed, so defaults written here stay on it for later
			// readers.
			if (outRangeSpec.min == null)
				outRangeSpec.min = Double.valueOf(0.0);
			if (outRangeSpec.max == null)
				outRangeSpec.max = Double.valueOf(1.0);
			/* validate min<max */
			validateOutRangeSpec(outRangeSpec);
			// This point is reached only after the check has passed, so min is always strictly
			// less than max.
			return new Range(outRangeSpec.min.doubleValue(), outRangeSpec.max.doubleValue());
		}
		return null;
	}

	/**
	 * Ensures the min and max are specified correctly.
	 * 
	 * @param outRangeSpec
	 */
	private static void validateOutRangeSpec(SpanOutRangeSpec outRangeSpec) {
		// Equal bounds are rejected as well, since a zero-width output range cannot be mapped.
		if (outRangeSpec.min.doubleValue() >= outRangeSpec.max.doubleValue())
			throw new SpecException("outRange.max value must be larger than outRange.min", ErrorCode.SPEC_INVALID_VALUE, null);

	}
}
