/*
 * Defines a summary operation in the "percent" family that prepares no shared data and yields the
 * constant 1 for every group it computes.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class PercentOperation extends AbstractSummaryOperation {
	public static final String TYPE = "percent";

	@Override
	protected String getOperationFamily() {
		return TYPE;
	}
	
	/**
	 * Nothing is shared between groups, so doCompute receives null as summaryData.
	 */
	@Override
	protected Object precomputeData(Summary summary, DerivedField input, Group subset, Row[] table){
		return null;
	}
	
	
	@Override
	protected Number doCompute(Summary summary, DerivedField input, Group subset, Row[] table,
							Object summaryData) {
		// The value does not depend on the input field, the group or the table.
		double pct = 1;
		return pct;
	}
	
}
