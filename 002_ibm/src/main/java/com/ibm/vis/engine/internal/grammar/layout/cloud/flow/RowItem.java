/*
 * Pairs a shape with the rectangle the flow layout computed for it.
 */
package com.ibm.vis.engine.internal.grammar.layout.cloud.flow;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nSample Charting Suite: Chart Layout Kit\r\n\r\n(C) Copyright Example Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class RowItem
{
	/**
	 * Held by reference: FlowRow's alignment edits this rectangle in place, and
	 * ShapeFlow.getAllBounds returns the same object.
	 */
	private final Rect bounds;
	private final Shape shape;

	public RowItem(Rect bounds2, Shape shape2) {
		bounds = bounds2;
		shape = shape2;
	}

	public Rect getBounds()
	{
		return bounds;
	}

	public Shape getShape() {
		return shape;
	}

}
