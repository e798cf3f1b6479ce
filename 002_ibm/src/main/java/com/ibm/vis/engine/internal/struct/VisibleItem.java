/*
 * Abstract base for a drawn item that can report its bounding rectangle, centre point and type
 * name, the data rows it stands for, and its place in a tree of items through an indexed child
 * part and a parent.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" + //

		"\r\n" + //

		"Licensed Materials - Property of IBM\r\n" + //

		"\r\n" + //

		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + //

		"\r\n" + //

		"(C) Copyright IBM Corp. 2011\r\n" + //

		"\r\n" + //

		"US Government Users Restricted Rights - Use, duplication or\r\n" + //

		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + //

		"\r\n")
public abstract class VisibleItem {
	public abstract Rect getBounds();

	public abstract Point getCenter();

	public abstract String getType();

	public abstract int[] getRows();

	public abstract VisibleItem getPart(int n);

	public abstract VisibleItem getParent();
}
