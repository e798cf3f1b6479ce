/*
 * Leaves children unplaced and reports a zero size. layout does nothing, and getSizeInfo always
 * returns zero preferred, minimum and maximum sizes, whatever the frame or available space. The
 * class has no fields, so the shared INSTANCE can serve every frame.
 */
package com.ibm.vis.engine.internal.layout;

import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;

@Copyright("\r\n\r\n" +
"Licensed Materials - Property of IBM\r\n" +
"\r\n" +
"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
"\r\n" +
"(C) Copyright IBM Corp. 2012, 2013\r\n" +
"\r\n" +
"US Government Users Restricted Rights - Use, duplication or\r\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
"\r\n")
public class NoLayout implements ContentLayout {

	public static final ContentLayout INSTANCE = new NoLayout();
	
	@Override
	public SizeInfo getSizeInfo(ContentFrame frame, Double availableWidth, Double availableHeight) {
		return new SizeInfo(Size.ZERO,
				Size.ZERO,
				Size.ZERO);
	} 
	
	/**
	 * Intentionally empty: children keep whatever bounds they already have.
	 */
	@Override
	public void layout(ContentFrame frame, Dim parentDimensions, Dim viewportDim) {
	}
	
}
