package com.ibm.vis.engine.internal.oldlegendlayout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;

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
public abstract class OldContentLayout {
	/** Width of where content is placed */
	public double usedWidth;
	/** Height of where content is placed */
	public double usedHeight;

	/** True iff width can be modified */
	public boolean adjustWidth;
	/** True iff height can be modified */
	public boolean adjustHeight;

	/**
	 * Layout children contents in a container
	 * 
	 * @param parent
	 *            Parent for children
	 */
	public abstract void layout(OldLayoutable parent);

	/**
	 * Consider only items layout in current Layout and not their children,
	 * returns the size of placed items
	 * 
	 * @return size of placed items
	 */
	public Dim determineOccupiedExtent() {
		// Reports only the extent the last layout call recorded; before any layout it holds
		// whatever resetLayout left.
		return new Dim(usedWidth, usedHeight);
	}

	/** Reset layout for new rendering */
	public abstract void resetLayout();

	/** Specifies if width is allowed to be changed */
	public void setAdjustWidth(boolean adjustWidth) {
		this.adjustWidth = adjustWidth;
	}

	/** Specifies if height is allowed to be changed */
	public void setAdjustHeight(boolean adjustHeight) {
		this.adjustHeight = adjustHeight;
	}
}
