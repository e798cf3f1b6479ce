package com.ibm.vis.engine.internal.grammar.layout.treemap;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class TreeNodeAreaComparator implements Comparator {

	boolean inverse;
	
	/**
	 * Construct comparator.
	 */
	public TreeNodeAreaComparator(boolean inverse) {
		this.inverse  = inverse;
	}
	
	/** Compare two tree nodes by area, then by row index; null nodes sort last.
	 *  @param oa First node.
	 *  @param ob Second node.
	 *  @return Negative, zero or positive, negated if inverse is set.
	 */
	@Override
	public int compare (Object oa, Object ob) {
		TreeNode ta = (TreeNode) oa;
		TreeNode tb = (TreeNode) ob;
		int comparison = 0;
		if (ta == null) {
			if (tb == null) {
				comparison = 0;
			} else {
				comparison = 1;
			}
		} else if (tb == null) {
			comparison = -1;
		} else {
			// Equal areas fall through to row order.
			comparison = Double.compare(ta.area, tb.area);
			if (comparison == 0) {
				//if same size, order by row index so layout is more deterministic
				comparison = ta.rowIndex - tb.rowIndex;
			}
		}
		// Inversion also flips null handling, so nulls sort first when inverse is set.
		return inverse ? comparison * -1 : comparison;
	}
}
