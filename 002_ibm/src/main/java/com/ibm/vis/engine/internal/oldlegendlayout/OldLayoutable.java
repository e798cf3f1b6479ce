package com.ibm.vis.engine.internal.oldlegendlayout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Rect;

import java.util.ArrayList;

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
public interface OldLayoutable {
	/**
	 * Layout child view in precomputed area
	 * 
	 * @param data
	 *            Area for child to fill
	 */
	void layoutWithBounds(Rect data);

	/**
	 * @return minimal size to layout itself
	 */
	Dim getMinimumSize();

	/**
	 * @return preferred size to layout itself
	 */
	Dim getPreferredSize();

	/**
	 * @return Area content is placed in
	 */
	Rect getBounds();

	/**
	 * @return parent, may be null
	 */
	OldLayoutable getParent();

	/**
	 * @return children content to consider, may be empty
	 */
	ArrayList<OldLayoutable> getChildren();

	/** Reset layout for new rendering */
	void resetLayout();

	/**
	 * @param data
	 *            Remaining area
	 */
	void setContinuedArea(Rect data);

	/**
	 * @return True iff continued area has been set
	 */
	boolean hasContinuedArea();
}
