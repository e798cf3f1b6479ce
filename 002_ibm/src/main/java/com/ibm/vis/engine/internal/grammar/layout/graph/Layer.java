/*
 * Holds one layer's id, its node list, a grid of rows and two double-valued counts.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nSample Insight Suite: Demo Rendering Kit\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class Layer {
	int id;
	List<Node> nodeList;
	double maxRowCount;
	double idealNodeCount;
	Node[][] rows;

	public Layer(int id) {
		this.id = id;
		// After construction nodeList and rows are null, maxRowCount is 1 and idealNodeCount is 0.
		this.maxRowCount = 1;
		this.idealNodeCount = 0;
	}

	public String toString() {
		// Prints just the id, so layer 3 shows as "3".
		return String.valueOf(id);
	}
}
