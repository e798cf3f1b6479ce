/*
 * Mutable data holder with package access: e1 and e2 are fixed at construction, and the other
 * fields are assigned later by code in the same package.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Vendor 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\r\n\r\n")
class BubbleEdgeData 
{
	final int e1, e2;
	/**
	 * Starts at -1, as does cr, and nearShapes starts as null, until they are assigned.
	 */
	int e3 = -1;
	double cr = -1;
	double touchPointDistance;
	IntPrimitiveArrayList nearShapes = null;
	
	BubbleEdgeData(int e1, int e2) {
		this.e1 = e1;
		this.e2 = e2;
	}
}
