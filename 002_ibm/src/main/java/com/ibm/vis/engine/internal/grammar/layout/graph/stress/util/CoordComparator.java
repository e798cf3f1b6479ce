/*
 * Orders graph nodes along one axis so overlap removal can sweep them in order. Each node's key is
 * its current bounds' x (or y) minus half the width (or height), and equal keys fall back to the
 * row number.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.util;

import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;

import java.util.Comparator;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class CoordComparator implements Comparator {
	/**
	 * True orders by the x-based key, false by the y-based key.
	 */
	private final boolean horizontal;

	public CoordComparator(boolean horizontal) {
		this.horizontal = horizontal;
	}

	@Override
	public int compare(Object o1, Object o2) {
		Node na= (Node) o1;
		Node nb = (Node) o2;
		Rect r1 = na.getCurrentBounds();
		Rect r2 = nb.getCurrentBounds();
		
		if(horizontal) {
			double a= r1.getX() - r1.getWidth()/2;
			double b = r2.getX() - r2.getWidth()/2;
			if(a< b) return -1;
			if(a>b) return 1;
		} else { //vertical
			double c= r1.getY() - r1.getHeight()/2;
			double d = r2.getY() - r2.getHeight()/2;
			if(c< d) return -1;
			if( c>d) return 1;
		}
		// Subtracting rows gives a stable order for equal keys; rows 3 and 5 yield -2, so the
		// row-3 node sorts first.
		return na.getRow() - nb.getRow();// tie-break by row
	}
	

}
