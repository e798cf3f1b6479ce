/*
 * Directed edge between two nodes that carries layout data: a row, a weight, pruned and reversed
 * flags, a group id and type, and optional part names for each end. reverse flips the direction
 * and keeps both nodes' in-link and out-link arrays in step. intersects and length give the link's
 * geometry.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Point;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Charting Toolkit\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Link {

	/**
	 * Shared empty array for callers that need no links.
	 */
	public static final Link[] NONE = new Link[0];
	private Node from;
	private Node to;
	private boolean reversed;
	private int row;
	private double weight;
	private boolean linkPruned;
	private Number groupId;
	private Number groupType;
	private String fromPart;
	private String toPart;

	/**
	 * Row starts at -1 and weight at 0, so getDistanceFactor returns positive infinity until
	 * setWeight is called; a weight of 2 gives 0.5.
	 */
	public Link(Node from, Node to) {
		assert from != null;
		assert to != null;
		this.from = from;
		this.to = to;
		reversed = false;
		linkPruned = false;
		row = -1;
		fromPart = null;
		toPart = null;
		groupType = null;
		groupId = null;
	}

	public final Node getTo() {
		return to;
	}

	public final Node getFrom() {
		return from;
	}

	/**
	 * Absolute layer difference, so reverse leaves it unchanged: layers 4 and 1 give 3.
	 */
	public int getSpan() {
		return Math.abs(from.getLayer() - to.getLayer());
	}

	/**
	 * Returns from for any node other than from, including a node not on this link.
	 */
	public Node getOpposite(Node n) {
		if (from == n)
			return to;
		return from;
	}

	public final boolean isReversed() {
		return reversed;
	}

	public final void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	/**
	 * The link has to be detached through the old ends before they are swapped. The parts swap
	 * with the ends so each part name stays with its node. reversed is set rather than toggled, so
	 * reversing twice still reads true.
	 */
	void reverse() {
		from.setOutLink(removeMe(from.getOutLink()));
		to.inLink = removeMe(to.inLink);
		Node tmp = from;
		from = to;
		to = tmp;
		// also need to reverse fromPart & toPart to stay consistent
		String tmpPart = fromPart;
		fromPart = toPart;
		toPart = tmpPart;
		from.setOutLink(addMe(from.getOutLink()));
		to.inLink = addMe(to.inLink);
		reversed = true;
	}

	/**
	 * Requires this link to appear exactly once in v; the result is one element shorter and keeps
	 * the others in order.
	 */
	private Link[] removeMe(Link[] v) {
		Link[] result = new Link[v.length - 1];
		int i = 0;
		for (Link l : v) {
			if (l != this)
				result[i++] = l;
		}
		return result;
	}

	/**
	 * Returns a copy of v with this link appended at the end.
	 */
	private Link[] addMe(Link[] v) {
		Link[] result = new Link[v.length + 1];
		for (int i = 0; i < v.length; i++)
			result[i] = v[i];
		result[v.length] = this;
		return result;
	}

	public final int getRow() {
		return row;
	}

	public final void setRow(int line) {
		this.row = line;
	}

	public final void setWeight(double weight) {
		this.weight = weight;
	}

	public final double getWeight() {
		return weight;
	}

	public final double getDistanceFactor() {
		return 1 / weight;
	}

	public final boolean isLinkPruned() {
		return linkPruned;
	}

	public final void setLinkPruned(boolean linkPruned) {
		this.linkPruned = linkPruned;
	}

	public final void setFromPart(String fromPart) {
		this.fromPart = fromPart;
	}

	public final String getFromPart() {
		return fromPart;
	}

	public final void setToPart(String toPart) {
		this.toPart = toPart;
	}

	public final String getToPart() {
		return toPart;
	}

	/**
	 * Compares the rows of the end nodes, not the links' own rows or identity.
	 */
	public boolean isEquivalent(Link l) {
		if (from.getRow() == l.getFrom().getRow() && to.getRow() == l.getTo().getRow())
			return true;
		return false;
	}

	@Override
	public String toString() {
		return "<" + from.getRow() + "," + to.getRow() + ">";
	}

	/**
	 * Uses each end's part position, so links attached to different parts of a node are tested
	 * where they attach.
	 */
	final boolean intersects(Link otherLink) {
		Point a = this.from.getPartXY(this.fromPart);
		Point b = this.to.getPartXY(this.toPart);
		Point c = otherLink.from.getPartXY(otherLink.fromPart);
		Point d = otherLink.to.getPartXY(otherLink.toPart);

		return Line.segmentsIntersect(a.getX(), a.getY(), b.getX(), b.getY(), c.getX(), c.getY(), d.getX(), d.getY(),
				true);
	}

	/**
	 * Measured between node positions, ignoring parts.
	 */
	final double length() {
		return from.distance(to);
	}

	public final Number getGroupId() {
		return groupId;
	}

	public final void setGroupId(Number groupId) {
		this.groupId = groupId;
	}

	public final Number getGroupType() {
		return groupType;
	}

	public final void setGroupType(Number groupType) {
		this.groupType = groupType;
	}

	/**
	 * Copies every field except the two end nodes.
	 */
	public final void copyInfoFrom(Link l) {
		fromPart = l.fromPart;
		toPart = l.toPart;
		groupId = l.groupId;
		groupType = l.groupType;
		linkPruned = l.linkPruned;
		reversed = l.reversed;
		row = l.row;
		weight = l.weight;
	}
}
