/*
 * Supplies a layout that moves nothing: layout and resetLayout do nothing, so usedWidth and
 * usedHeight keep their default zero and determineOccupiedExtent reports an empty extent; one
 * shared INSTANCE serves every caller.
 */
package com.ibm.vis.engine.internal.oldlegendlayout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" +
	 "\r\n" +
	 "Licensed Materials - Property of IBM\r\n" +
	 "\r\n" +
	 "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
	 "\r\n" +
	 "(C) Copyright IBM Corp. 2012, 2013\r\n" +
	 "\r\n" +
	 "US Government Users Restricted Rights - Use, duplication or\r\n" +
	 "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
	 "\r\n" +
	 "")
public class OldNoLayout extends OldContentLayout {
	/** Shared instance of this stateless layout */
	public static final OldContentLayout INSTANCE = new OldNoLayout();

	/**
	 * Do nothing.
	 */
	@Override
	public void layout(final OldLayoutable parent) {
	}

	/**
	 * Do nothing.
	 */
	@Override
	public void resetLayout() {
		// Because the class is stateless.
	}
}
