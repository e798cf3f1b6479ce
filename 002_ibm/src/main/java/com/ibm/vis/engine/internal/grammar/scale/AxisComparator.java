package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;

/**
 * Compares axes by scale index.
 * <p>Axes with the same scale index are ordered so that an axis aligned with another axis comes last.
 *
 */
@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of IBM\r\n" + 
		"\r\n" + 
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright IBM Corp. 2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
		"\r\n")
public class AxisComparator implements Comparator<Axis> {

	/**
	 * Orders by ascending scale index; within one index an aligned axis sorts after one that is
	 * not. Two aligned axes with the same index both report 1, so the ordering between them is not
	 * symmetric.
	 */
	@Override
	public int compare(Axis a1, Axis a2) {
		int a1i = a1.getScaleIndex();
		int a2i = a2.getScaleIndex();
		boolean a1ia = a1.isAlignWithOtherAxis();
		boolean a2ia = a2.isAlignWithOtherAxis();

		if (a1i < a2i) {
			return -1;
		}
		if (a1i > a2i) {
			return 1;
		}

		if (a1ia) {
			return 1;
		}
		if (a2ia) {
			return -1;
		}

		return 0;
	}
}
