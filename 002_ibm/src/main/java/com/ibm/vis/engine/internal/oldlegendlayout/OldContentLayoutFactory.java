package com.ibm.vis.engine.internal.oldlegendlayout;

import com.ibm.vis.engine.internal.grammar.scale.ContentLayoutSpec;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"Licensed Materials - Property of IBM\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"(C) Copyright IBM Corp. 2012\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or\r\n" + //$NON-NLS-1$
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + //$NON-NLS-1$
		"\r\n") //$NON-NLS-1$
public class OldContentLayoutFactory {

	/**
	 * Only static factory methods; never instantiated.
	 */
	private OldContentLayoutFactory() {
	}

	/**
	 * Creates new containers for the given spec
	 * 
	 * @param spec
	 *            Matching model class
	 * @return new container according to spec
	 */
	public static OldContentLayout makeLayout(final ContentLayoutSpec spec) {
		// Null spec falls back to a vertical flow layout.
		if (spec != null) {
			final OldFlow flow = getFlow(spec);
			final Integer rows = getRows(spec);
			final Integer columns = getColumns(spec);
			// Without either grid count the content simply flows.
			if (rows == null && columns == null)
				return new OldFlowLayout(flow);

			// A grid with one missing count may not grow in that direction; the grid itself
			// derives the missing count from the child total.
			final OldContentLayout layout = new OldGridLayout(flow, rows, columns);
			if (rows == null)
				layout.setAdjustHeight(false);
			if (columns == null)
				layout.setAdjustWidth(false);
			return layout;
		}

		return new OldFlowLayout(OldFlow.vertical);
	}

	/**
	 * Reads the flow from the given spec
	 * 
	 * @param spec
	 *            Matching model class
	 * @return The flow used by OldContentLayout
	 */
	private static OldFlow getFlow(final ContentLayoutSpec spec) {
		final String matchingFlow = spec.flow;
		if (matchingFlow == null)
			return OldFlow.vertical; // Default

		// Any name other than vertical or horizontal throws IllegalArgumentException.
		return OldFlow.valueOf(matchingFlow);
	}

	/**
	 * Reads the number of rows from the given spec
	 * 
	 * @param spec
	 *            Matching model class
	 * @return Number of rows the OldContentLayout will be using
	 */
	private static Integer getRows(final ContentLayoutSpec spec) {
		final Number rows = spec.rows;

		return getIntegerValue(rows);
	}

	/**
	 * Reads the number of columns from the given spec
	 * 
	 * @param spec
	 *            Matching model class
	 * @return Number of columns the OldContentLayout will be using
	 */
	private static Integer getColumns(final ContentLayoutSpec spec) {
		final Number columns = spec.columns;

		return getIntegerValue(columns);
	}

	/**
	 * Converts a number to a integer value if possible
	 * 
	 * @param number
	 *            A number
	 * @return Number rounded down if possible
	 */
	private static Integer getIntegerValue(final Number number) {
		if (number == null)
			return null;

		// Fractions round down, so 2.7 becomes 2; values below 1 give counts the grid asserts
		// against.
		return (int) Math.floor(number.doubleValue());
	}

}
