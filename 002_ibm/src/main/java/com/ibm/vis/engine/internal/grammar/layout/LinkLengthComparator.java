/*
 * Orders LinkLength objects by ascending link length and breaks ties by descending integer value;
 * both arguments must be LinkLength instances.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class LinkLengthComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		double len1 = ((LinkLength)o1).getLinkLength();
		double len2 = ((LinkLength)o2).getLinkLength();
		
		// Example: o1 of length 5 and o2 of length 2 return 1, so shorter links sort first; at
		// equal length, value 7 sorts before value 3.
		if (len2 - len1 < 0) return 1;
		if (len2 - len1 > 0) return -1;
		// if the lengths are the same, order by descending value
		
		return ((LinkLength) o2).getValue() - ((LinkLength) o1).getValue();
	}

}
