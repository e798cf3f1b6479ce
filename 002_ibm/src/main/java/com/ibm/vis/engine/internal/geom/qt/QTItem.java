/*
 * Holds one value with its bounding box and sorts that box against a query rectangle into a miss,
 * a partial overlap or a full cover. Edges that only touch count as a miss.
 */
package com.ibm.vis.engine.internal.geom.qt;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Item in a QuadTree
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class QTItem<T> {
	static final int MISS=0;
	static final int HIT=1;
	static final int COVER=2;
	final double left;
	final double right;
	final double top;
	final double bottom;
	final T item;
	
	public QTItem(T item,double top,double left,double bottom,double right) {
		this.item=item;
		this.left=left;
		this.top=top;
		this.bottom=bottom;
		this.right=right;
	}
	public T getItem() {return item;}

	int testIntersection(double sqtop,double sqleft,double sqbottom,double sqright) {
		if (bottom<=sqtop) return MISS;
		if (right<=sqleft) return MISS;
		if (top>=sqbottom) return MISS;
		if (left>=sqright) return MISS;
		// A hit is COVER only when the item spans the whole square. An item spanning 0..10 on both
		// axes gives COVER against square 2..4, but only HIT against square 5..15.
		if (top<=sqtop && left<=sqleft && bottom >= sqbottom && right>=sqright) return COVER;
		return HIT;
	}
}
