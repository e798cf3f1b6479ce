/*
 * Package helper that spots negative doubles, negative zero included, by the sign of their
 * reciprocal.
 */
package com.ibm.vis.engine.internal.layout.length;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright(LicenseConstants.COPYRIGHT_LICENSE)
class LengthMathUtil
{
	/**
	 * Example: -0.0 gives -Infinity, so true; NaN gives NaN and -Infinity gives -0.0, so both
	 * false.
	 */
	static boolean isNegativeValue(final double value)
	{
		// finite negative values OR negative 0
		return 1/value < 0;
	}

}
