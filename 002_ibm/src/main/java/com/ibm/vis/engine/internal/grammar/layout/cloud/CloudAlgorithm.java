/*
 * Contract for a cloud layout strategy that positions the given shapes inside the bounds less the
 * insets, changing the shapes in place.
 */
package com.ibm.vis.engine.internal.grammar.layout.cloud;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nSample Charting Suite: Chart Layout Kit\r\n\r\n(C) Copyright Example Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public interface CloudAlgorithm {

	public void layoutShapes(List<Shape> shapes, Rect bounds, Insets insets);

	/**
	 * CloudLayout casts to Alignable when this returns true, so only implementers of that
	 * interface may return true.
	 */
	public boolean isAlignable();

}
