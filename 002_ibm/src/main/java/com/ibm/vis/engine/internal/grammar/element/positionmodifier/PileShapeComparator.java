package com.ibm.vis.engine.internal.grammar.element.positionmodifier;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

import java.util.Comparator;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class PileShapeComparator implements Comparator<Shape> {
	// Sort based on largest width
	// If they are the same, sort in descending order of height
	// If THEY are the same, sort based on original row index in the data
	boolean pileInXDirection = true;

	public PileShapeComparator(boolean pileInXDirection) {
		super();
		this.pileInXDirection = pileInXDirection;
	}

	@Override
	public int compare(Shape s1, Shape s2) {
		Rect r1 = s1.getBounds();
		Rect r2 = s2.getBounds();

		double w1 = pileInXDirection ? r1.getWidth() : r1.getHeight();
		double w2 = pileInXDirection ? r2.getWidth() : r2.getHeight();

		// Larger extent along the pile axis sorts first, so the largest shape is the anchor at
		// index zero.
		if(w1 > w2)
			return -1;
		if(w1 < w2)
			return 1;

		// Ties fall back to the cross-axis extent, also largest first.
		double h1 = pileInXDirection ? r1.getHeight() : r1.getWidth();
		double h2 = pileInXDirection ? r2.getHeight() : r2.getWidth();

		if(h1 > h2)
			return -1;
		if(h1 < h2)
			return 1;

		// Over-ride any existing sort order by original data row
		long row1 = s1.getRows() != null ? s1.getRows()[0] : -1;
		long row2 = s2.getRows() != null ? s2.getRows()[0] : -1;
		if(row1 < row2)
			return -1;
		if(row1 > row2)
			return 1;

		return 0;
	}
}
