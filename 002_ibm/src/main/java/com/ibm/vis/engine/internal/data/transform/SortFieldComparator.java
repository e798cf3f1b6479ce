/*
 * Orders number pairs by the int part of the second element, and falls back to the first element
 * when those tie.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;

@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Northwind\r\n" + 
		"\r\n" + 
		"Northwind Insights: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Northwind Ltd. 2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n" + 
		"\r\n")
class SortFieldComparator implements Comparator<Number[]> {

	@Override
	public int compare(Number[] o1, Number[] o2) {
		int diff1 = o1[1].intValue();
		int diff2 = o2[1].intValue();

		// Example: [5, 2] against [3, 2] ties on 2, so 5 - 3 = 2 is returned and [3, 2] sorts
		// first; [1, 4] against [9, 3] gives 4 - 3 = 1.
		return (diff1 == diff2) ? (o1[0].intValue() - o2[0].intValue())
				: diff1 - diff2;
	}
}
