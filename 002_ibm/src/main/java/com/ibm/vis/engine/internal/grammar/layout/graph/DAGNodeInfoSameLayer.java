package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This class is used to hold information of nodes that were inserted
 * to turn links within the same layer into a dummy node for simpler
 * handling in algorithms.
 * Needed to have different X values even if they are in the same layer.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class DAGNodeInfoSameLayer {
	private Node origFrom;
	private Node origTo;
	private Node belongsTo;
	private int level = 0;
	public Node getOrigFrom() {
		return origFrom;
	}
	public void setOrigFrom(Node origFrom) {
		this.origFrom = origFrom;
	}
	public Node getOrigTo() {
		return origTo;
	}
	public void setOrigTo(Node origTo) {
		this.origTo = origTo;
	}
	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}
	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		
		this.level = level;
	}
	public Node getBelongsTo() {
		return belongsTo;
	}
	public void setBelongsTo(Node belongsTo) {
		this.belongsTo = belongsTo;
	}
	
	public void updateBelongsToNodeX(Node node) {
		// The sign follows the link direction and which end owns the dummy, so the dummy sits on
		// the inner side of its owner; for example, owner at x 4 on a left-to-right link gives x
		// 4.1.
		int orientFrom = origFrom.getX() < origTo.getX() ? 1 : -1;
		int orientBelongsTo = belongsTo == origFrom ? 1 : -1;
		
		node.setX(belongsTo.getX() + (orientBelongsTo * orientFrom * DAGInLayerLinkHandling.DUMMY_NODES_X_OFFSET_FACTOR));
		
	}

}
