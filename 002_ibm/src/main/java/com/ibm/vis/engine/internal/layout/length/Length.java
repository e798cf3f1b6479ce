/*
 * Contract for a length that turns two reference values into a double and reports whether it is
 * negative.
 */
package com.ibm.vis.engine.internal.layout.length;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright(LicenseConstants.COPYRIGHT_LICENSE)
public interface Length
{
	double resolve(double parent, double overall);
	boolean isNegative();
}
