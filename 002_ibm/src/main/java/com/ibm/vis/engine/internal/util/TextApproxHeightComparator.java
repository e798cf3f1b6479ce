/*
 * Sorts Text items by approximate height, tallest first, with nulls after all non-null items.
 */
package com.ibm.vis.engine.internal.util;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Text;

import java.util.Comparator;

@Copyright(value = "\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
		+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright IBM Corp. 2013\r\n"
		+ "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class TextApproxHeightComparator implements Comparator<Text>{

	@Override
	public int compare(Text t1, Text t2) {
		int result = 0;
		// Two nulls are equal; a null alone sorts after the other item.
		if (t1 == null) {
			if (t2 == null) {
				return 0;
			} else {
				return 1;
			}

		} else if (t2 == null) {
			return -1;
		}
		// Heights are compared exactly, larger heights first.
		result = Double.compare(t2.getApproximateHeight(), t1.getApproximateHeight());
		return result;
	}

}
