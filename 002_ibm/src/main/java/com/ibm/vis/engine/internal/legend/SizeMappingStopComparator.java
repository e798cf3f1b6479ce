/*
 * Orders SizeMappingStop objects by ascending at through the raw Comparator interface, placing
 * null entries after all non-null ones.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;

/**
 * Handles sorting the stops received on this aesthetic by ascending value.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class SizeMappingStopComparator implements Comparator {

	@Override
	public int compare(final Object first, final Object second) {

		// One null against a non-null gives 1 or -1 here; two nulls skip the block below and
		// compare equal with result 0.
		if (first == null) {
			if (second != null)
				return 1;
		} else if (second == null)
			return -1;

		double firstDouble = 0;
		double secondDouble = 0;
		int result = 0;
		if ((first != null) && (second != null)) {
			// An argument that is not a SizeMappingStop keeps the default 0, so it sorts as if its
			// at were 0.
			if (first instanceof SizeMappingStop)
				firstDouble = ((SizeMappingStop) first).at;

			if (second instanceof SizeMappingStop)
				secondDouble = ((SizeMappingStop) second).at;

			// Double.compare puts NaN after every number and -0.0 before 0.0, so such stops still
			// get a consistent order.
			result = Double.compare(firstDouble, secondDouble);
		}

		return result;
	}
}
