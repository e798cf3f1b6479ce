package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a link group in a link group layout algorithm
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Charting Toolkit\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LinkGroup {

	public final static double STACK_FACE_GAP = 5.0;

	/**
	 * Filled by addValidLayout as each layout constant is initialized, so constants must be
	 * declared after this list.
	 */
	private final static ArrayList<Double> VALID_LAYOUTS = new ArrayList<Double>();

	public final static double NORMAL_LAYOUT = addValidLayout(BasicFactory.makeLong(0).longValue());

	public final static double STACK_LAYOUT = addValidLayout(BasicFactory.makeLong(1).longValue());

	public final static double OFFSET_LAYOUT = addValidLayout(BasicFactory.makeLong(2).longValue());

	public final static double DUMMY_LAYOUT = addValidLayout(BasicFactory.makeLong(10).longValue());

	private final Number groupId;

	private double groupType;

	private Node rootNode;

	private final ArrayList<Link> links;

	public LinkGroup(Number groupId) {
		super();
		assert (groupId != null);
		this.groupId = groupId;
		this.groupType = Double.NaN;
		this.links = new ArrayList<Link>();
	}

	private final static double addValidLayout(double longValue) {
		VALID_LAYOUTS.add(longValue);
		return longValue;
	}

	public Number getGroupId() {
		return this.groupId;
	}

	public Number getGroupType() {
		return this.groupType;
	}

	public boolean addLink(Link link, int index) {
		if (!this.groupId.equals(link.getGroupId())) {
			// link not in this group
			throw new EngineException("Adding link to an incorrect group. link id: " + index + " with groupId: "
					+ link.getGroupId() + "cannot be added to group with id: " + groupId, ErrorCode.DATA_INVALID, null);
		}
		// The first link added fixes both the root node and the group type for every later link.
		if (this.rootNode == null) {
			this.rootNode = link.getFrom(); // set rootNode!!
		}
		if (Double.isNaN(this.groupType)) {
			this.setGroupType(link.getGroupType());
		}
		// maintain rooted tree structure: in tree layout link group, the "from"
		// node must be the rootNode == set rootNode by the first link in the group
		if (!this.rootNode.equals(link.getFrom())) {
			throw new SpecException("Links in the same group in a tree layout must have the same FROM node. link id: "
					+ index, ErrorCode.DATA_INVALID, null);
		}
		if (!isGroupTypeValid(link.getGroupType() == null ? Double.NaN : link.getGroupType().doubleValue())) {
			throw new SpecException("Invalid link group type. link id: " + index + ", link type:" + link.getGroupType(), ErrorCode.DATA_INVALID, null);
		}
		if (!this.isGroupTypeSame(link.getGroupType() == null ? Double.NaN : link.getGroupType().doubleValue())) {
			throw new SpecException(
					"Links in the same group in a tree layout must have the same link group type. link id: " + index, ErrorCode.DATA_INVALID, null);
		}
		return this.links.add(link);
	}

	protected static boolean isGroupTypeValid(double valueX) {
		// a missing group type (Double.NaN) is accepted
		if (!Double.isNaN(valueX) && !VALID_LAYOUTS.contains(valueX)) {
			return false;
		}
		return true;
	}

	protected void setGroupType(Number groupType2) {
		if (groupType2 == null) {
			groupType = NORMAL_LAYOUT;
		} else {
			groupType = groupType2.doubleValue();
		}
	}

	protected boolean isGroupTypeSame(double valueX) {
		if (Double.isNaN(valueX)) {
			// A missing type on a link matches only a group whose type defaulted to normal.
			return (this.groupType == NORMAL_LAYOUT);
		}
		return (this.groupType == valueX);
	}

	/**
	 * Validate a link group once it's finished building
	 * 
	 * @throws SpecException
	 */
	public void validateGroup() {
		if (STACK_LAYOUT == this.groupType) {
			for (Link link : this.links) {
				// Info is read as an array of lists whose first entry holds a node's children; a
				// non-empty one means the target is not a leaf.
				if (link.getTo().getInfo() != null && ((ArrayList[]) link.getTo().getInfo())[0].size() != 0) {
					throw new SpecException("Links in a stack group in a tree layout must have the TO nodes as a leaf node", ErrorCode.DATA_INVALID, null);
				}
			}

		}
	}

	public final List<Link> getLinks() {
		return this.links;
	}

	public final Node getRootNode() {
		return this.rootNode;
	}

	public final void clearLinks() {
		this.groupType = Double.NaN;
		this.links.clear();
		this.rootNode = null;
	}

	/**
	 * Determine the accumulated x range of the links in the specified direction. Each node is represented by a x range (node.getX() - getWidth()/2,
	 * node.getX() + getWidth()/2). The extreme values in each node range are tracked until all links are considered. Note that the rootNode is ignored for
	 * calculating the range.
	 * 
	 * @param acrossIsX
	 *            across with respect to its link group child direction
	 * @return the x range spanned by all the nodes; or Range.EMPTY if this group does not have any links
	 */
	public Range getAcrossRange(boolean acrossIsX) {
		// Range.EMPTY is returned only for no links; if every node is the root, the result is
		// null.
		if (links == null || links.size() == 0) {
			return Range.EMPTY;
		}

		Range acrossRange = null;
		for (Link link : links) {
			acrossRange = expandRangeX(link.getFrom(), acrossRange, acrossIsX);
			acrossRange = expandRangeX(link.getTo(), acrossRange, acrossIsX);
		}

		return acrossRange;
	}

	/**
	 * Determine the total y range of the links in the down direction. Each node is represented by a y range (node.getY() - getHeight()/2, node.getY() +
	 * getHeight()/2). The extreme values in each node range are tracked until all links are considered. Note that the rootNode is ignored for calculating
	 * the range.
	 * 
	 * @param acrossIsX
	 *            is across the x direction; if false, across is y direction
	 * @return the y range spanned by all the nodes; or Range.EMPTY if this group does not have any links
	 */
	public Range getDownRange(boolean acrossIsX) {
		if (links == null || links.size() == 0) {
			return Range.EMPTY;
		}

		// Traverse link to calculate the total y range.
		Range totalRange = null;
		for (Link link : links) {
			totalRange = expandRangeY(link.getTo(), totalRange, acrossIsX);
		}

		return totalRange;
	}

	/**
	 * @param node the node whose x extent is added
	 * @param range the range so far, or null
	 * @param acrossIsX is across the x direction
	 * @return the expanded range
	 */
	protected Range expandRangeX(Node node, Range range, boolean acrossIsX) {
		// rootNode is ignored for calculating the range
		if (!node.equals(rootNode)) {
			if (range == null) {
				range = new Range(node.getX() - (getWidth(node, acrossIsX) / 2), node.getX() + (getWidth(node, acrossIsX) / 2));
			} else {
				range = range.unionValue(node.getX() - (getWidth(node, acrossIsX) / 2)).unionValue(node.getX() + (getWidth(node, acrossIsX) / 2));
			}
		}
		return range;
	}

	/**
	 * @param node the node whose y extent is added
	 * @param range the range so far, or null
	 * @param acrossIsX is across the x direction
	 * @return the expanded range
	 */
	protected Range expandRangeY(Node node, Range range, boolean acrossIsX) {
		// rootNode is ignored for calculating the range
		if (!node.equals(rootNode)) {
			if (range == null) {
				range = new Range(node.getY() - (getHeight(node, acrossIsX) / 2), node.getY() + (getHeight(node, acrossIsX) / 2));
			} else {
				range = range.unionValue(node.getY() - (getHeight(node, acrossIsX) / 2)).unionValue(node.getY() + (getHeight(node, acrossIsX) / 2));
			}
		}
		return range;
	}

	protected static double getWidth(Node node, boolean across) {
		Shape shape = node.getShape();
		if (shape == null) {
			return 0;
		}
		if (across) {
			// When across is x, width and height swap, so "width" is always the across-direction
			// extent.
			return shape.getBounds().getHeight();
		}
		return shape.getBounds().getWidth();
	}

	protected static double getHeight(Node node, boolean across) {
		Shape shape = node.getShape();
		if (shape == null) {
			return 0;
		}
		if (across) {
			return shape.getBounds().getWidth();
		}
		return shape.getBounds().getHeight();
	}

	public double getStackLayoutMaxLeafWidth(boolean acrossIsX) {
		if (STACK_LAYOUT != this.groupType) {
			throw new EngineException("getStackLayoutWidth should only be called for groups with Stack layout", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
		}
		if (links == null || links.size() == 0) {
			return 0;
		}
		double maxWidth = Double.NEGATIVE_INFINITY;
		for (Link link : links) {
			double w = getWidth(link.getTo(), acrossIsX);
			if (w > maxWidth) {
				maxWidth = w;
			}
		}
		if (isSoleStackedGroup()) {
			// A sole stacked group needs room for side walls on both sides: the widest leaf, its
			// excess over the root, and six gaps. Otherwise three gaps cover the front face and
			// right side.
			return (maxWidth + (maxWidth - getWidth(getRootNode(), acrossIsX)) + (STACK_FACE_GAP * 6)); // account for front and both sides
		}
		return (maxWidth + STACK_FACE_GAP * 3); // account for front face and to the right side
	}

	public boolean isSoleStackedGroup() {
		if (STACK_LAYOUT != this.groupType) {
			return false; // only stack layouts may have side walls
		}
		// With dummy nodes, the group's links leave the last dummy in the chain, so that node's
		// out links are checked instead.
		if (getRootNode().outLink.length == 1) {
			return true; // only one outbound link, must be a single child
		}
		Node lastNode = getRootNode();
		List<Node> dummyNodes = TreeLayout.getDummyNodes(getRootNode());
		if (dummyNodes.size() != 0) {
			lastNode = dummyNodes.get(dummyNodes.size()-1);
		}
		for (Link outbound : lastNode.outLink) {
			// Group ids are compared by value, so equal numbers in different boxes count as the
			// same group.
			if (outbound.getGroupId() == null || !this.getGroupId().equals(outbound.getGroupId())) {
				return false; // some other outbound, not just single child
			}
		}
		return true;
	}

	/**
	 * Helps place child edges in a stack to avoid overlapping connected-to nodes
	 * @param acrossIsX
	 * @return node with the widest shape
	 */
	public Node getWidestToNode(boolean acrossIsX) {
		// Returns null when the group has no links.
		double maxWidth = Double.NEGATIVE_INFINITY;
		Node result = null;
		for (Link link : links) {
			double w = getWidth(link.getTo(), acrossIsX);
			if (w > maxWidth) {
				maxWidth = w;
				result = link.getTo();
			}
		}
		return result;
	}

}
