/*
 * Stacks every child of a container in the same area. Each child keeps its current bounds, clipped
 * in size to the parent, or, when it has none, gets its preferred size at the origin. usedWidth
 * and usedHeight are overwritten for each child, so after layout they hold the last child's size
 * rather than the largest.
 */
package com.ibm.vis.engine.internal.oldlegendlayout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Rect;

@Copyright("\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"Licensed Materials - Property of IBM\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"(C) Copyright IBM Corp. 2012, 2013\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or\r\n" + //$NON-NLS-1$
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + //$NON-NLS-1$
		"\r\n") //$NON-NLS-1$
public class OldOverlayLayout extends OldContentLayout {

	/**
	 * Layout children contents in a container
	 * 
	 * @param parent
	 *            Parent for children
	 */
	@Override
	public void layout(final OldLayoutable parent) {
		for (final OldLayoutable child : parent.getChildren()) {
			Rect childBounds = new Rect(0, 0, child.getPreferredSize().width,
					child.getPreferredSize().height);

			if (child.getBounds() != null) {
				childBounds = (Rect) child.getBounds().makeGeometryClone();
				// Only width and height are clipped and x and y keep the child's offset, e.g. a
				// 120x30 child in a 100x50 parent becomes 100x30.
				childBounds.width = Math.min(parent.getBounds().width,
						childBounds.width);
				childBounds.height = Math.min(parent.getBounds().height,
						childBounds.height);
			}

			child.layoutWithBounds(childBounds);
			usedWidth = childBounds.width;
			usedHeight = childBounds.height;
		}
	}

	/** Reset layout for new rendering */
	@Override
	public void resetLayout() {
		usedWidth = 0;
		usedHeight = 0;
	}
}
