/*
 * Contract for a content frame's layout strategy: layout places the frame's children within the
 * given dimensions, and getSizeInfo reports the preferred, minimum and maximum sizes the frame
 * needs.
 */
package com.ibm.vis.engine.internal.layout;

import com.ibm.vis.engine.internal.ContentFrame;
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
public interface ContentLayout {
	void layout(ContentFrame frame, Dim parentDim, Dim viewportDim);
	
	/**
	 * Either available dimension may be null; FlowLayout passes null for a direction it leaves
	 * unconstrained.
	 */
	SizeInfo getSizeInfo(ContentFrame frame, Double availableWidth, Double availableHeight);
}
