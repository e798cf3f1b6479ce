/*
 * Orders links by ascending length, breaking ties by link row, then from-node row, then to-node
 * row, each in descending order. Of two equal-length links with rows 2 and 5, the row-5 link comes
 * first. Both arguments must be links, or the casts throw.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Charting Toolkit\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LinkComparator implements Comparator {
	// sort so shortest link comes first
	@Override
	public int compare(Object arg0, Object arg1) {
		Link left = (Link) arg0;
		Link right = (Link) arg1;
		double lengthL = left.length();
		double lengthR = right.length();
		if ((lengthR - lengthL) < 0)
			return 1;
		if ((lengthR - lengthL) > 0)
			return -1;
		int index = right.getRow() - left.getRow();
		if (index == 0) {
			index = right.getFrom().getRow() - left.getFrom().getRow();
			if (index==0)
				index = right.getTo().getRow() - left.getTo().getRow();
		}
		return index;
	}

}
