/*
 * Lays out a tree-shaped graph as a fishbone figure: one root (problem) node at the top, a
 * vertical backbone down the centre, first-level cause nodes alternating between the left and
 * right edges, and their sub-causes hung along each cause's slanted edge. layoutNodes finds the
 * root, splits its children into the two side lists and derives the shared fields (padding,
 * backbone width, gaps, edge angle, sub-cause stub length). placeInExtent reads those fields, so
 * it relies on layoutNodes having run first; it sets each node's relative position and collects
 * every connecting line in nonElementShapes. Node positions are measured upward from the bottom,
 * while link points are flipped to measure downward from the top.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Fishbone layout which layouts a graph in a fishbone figure. 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics: Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/layoutsLayer")
public class FishboneLayout extends AbstractGraphLayout {

	/**
	 * Connecting lines (backbone, cause edges, sub-cause stubs) built during placement and handed
	 * out by makeNonElementShapes; a fresh list is made on every layoutNodes call.
	 */
	private List<Shape> nonElementShapes;
	/**
	 * Root children at even indexes go left and odd ones go right, so five causes split as 0, 2, 4
	 * on the left and 1, 3 on the right.
	 */
	private List<Node> causeNodesListLeft;
	private List<Node> causeNodesListRight;
	private Node problemNode;  //the effect node in fishbone diagram terminology
	private double backBoneWidth;
	/**
	 * Angle in radians between a cause edge and the vertical backbone; its cotangent turns a
	 * horizontal span into the vertical drop along that edge.
	 */
	private double causeEdgeAngle;
	private double defaultCauseGroupGap;
	private double initialLeftRightGap;
	/**
	 * Vertical stub between a sub-cause node and the cause edge it hangs from;
	 * calculateCauseGroupHeight adds it, so resetting it to zero changes every group-height
	 * result.
	 */
	private double defaultSubcauseEdgeLength;
	private Insets layoutPadding;

	public FishboneLayout(LayoutAdapter adapter) {
		super(adapter);
	}

	@Override
	public boolean isGraph() {
		return false;
	}
	
	@Override
	protected void layoutNodes(Dim extent) {
		causeNodesListLeft = new ArrayList<Node>();
		causeNodesListRight = new ArrayList<Node>();
		nonElementShapes = new ArrayList<Shape>();
		problemNode =  findProblemNode();
		List<Node> children = problemNode.getChildren();
		//Keeping two separate list for causes, one for left and one for right. This is for just convenience of layout on both sides
		for(int i = 0; i < children.size(); i ++){
			Node child = children.get(i);
			if(i % 2 == 0){
				causeNodesListLeft.add(child); //stores cause groups to be placed on left hand side of the backBone
			} else {
				causeNodesListRight.add(child); //stores cause groups to be placed on right hand side of the backBone
			}
		}
		// Padding is resolved against the full extent and later added to or removed from link and
		// node coordinates.
		layoutPadding = Insets.makeForStylePadding(this.adapter.getSpec().padding, new Dim(0,0), extent);
		backBoneWidth = getEdgeWidth(0);
		// With swapped axes the stroke width is scaled by width over height, e.g. width 2 in an
		// 800 by 400 extent becomes 4.
		if(this.adapter.isSwapXY()) {
			backBoneWidth = backBoneWidth * extent.getWidth()/extent.getHeight();
		}
		initializeLayoutGaps(extent);
	}

	private void initializeLayoutGaps(Dim extent) {
		// Worked example: extent height 600 and a problem node 100 high leave 500, so both gaps
		// below start at 15.
		double problemNodeHeight = problemNode.getNodeHeight(extent.getHeight());
		double availableSpaceLeft = extent.getHeight() - problemNodeHeight;
		defaultCauseGroupGap = availableSpaceLeft * 0.03; //This is will be the vertical gap between consecutive cause groups on left
		initialLeftRightGap =  availableSpaceLeft * 0.03; 
		defaultSubcauseEdgeLength = 30;
		causeEdgeAngle = 60 * (Math.PI/180); //this is in radians
		double horizontalGap = extent.getWidth()/2 - backBoneWidth - getMaxCauseNodeWidth(extent); 
		// Vertical room left over once every left group and its gap are stacked; the left list is
		// used because it is never shorter than the right one.
		double verticalGap = availableSpaceLeft - initialLeftRightGap - (getMaxCauseGroupHeight(extent) + defaultCauseGroupGap) * causeNodesListLeft.size();
		// The angle is measured from the vertical: horizontal 300 and vertical 100 give atan(3),
		// about 71.6 degrees, which is kept as is.
		causeEdgeAngle = MathUtil.r(Math.atan(horizontalGap/verticalGap));
		// A shallow angle such as 18.4 degrees (horizontal 100, vertical 300) is raised to 60
		// degrees, and the vertical gap becomes 100 times cot 60, about 57.7.
		if(causeEdgeAngle > 0 && causeEdgeAngle < 60*(Math.PI/180)) {
			causeEdgeAngle = 60*(Math.PI/180);
			verticalGap = getVerticalGap(horizontalGap, extent);
		} else if(causeEdgeAngle < 0 || causeEdgeAngle > 90 * (Math.PI/180)) {
			causeEdgeAngle = 90*(Math.PI/180);
			verticalGap = 0;
			defaultCauseGroupGap = 5;
		}
		defaultSubcauseEdgeLength = 0;
		double aspectRatio = this.adapter.isSwapXY() ?  extent.getHeight()/extent.getWidth() : extent.getWidth()/ extent.getHeight();
		// Each left group's share of the remaining height minus its gap and the tallest group,
		// scaled by 0.8: (500 - 15 - 57.7) / 2 - 15 - 100 = 98.65, giving about 78.9.
		defaultSubcauseEdgeLength = ((availableSpaceLeft - initialLeftRightGap - verticalGap) /causeNodesListLeft.size() - defaultCauseGroupGap - getMaxCauseGroupHeight(extent)) * 0.8;
		// For wide extents the stub is shortened by the aspect ratio, then floored at zero below.
		if(aspectRatio > 1){
			defaultSubcauseEdgeLength = defaultSubcauseEdgeLength/aspectRatio;
		}
		if(defaultSubcauseEdgeLength < 0)
			defaultSubcauseEdgeLength = 0;
	}

	@Override
	protected void setupNodeLayering(Dim extent) {
	}

	@Override
	protected void placeInExtent(Dim extent) {
		double problemNodeHeight = problemNode.getNodeHeight(extent.getHeight());
		// Worked example: height 600 and problem node 100 put its centre at 550 and start the
		// causes at 450.
		double ycoord = extent.getHeight() - 0.5 * problemNodeHeight;  //y coordinate of the problem node centre, we start placing from top to bottom
		placeProblemNode(ycoord, extent);
		ycoord -= problemNodeHeight; 
		placeCauseNodes(causeNodesListLeft, ycoord, extent, true);
		// The right column starts one initialLeftRightGap lower than the left, so the two sides
		// are staggered rather than mirrored.
		ycoord -= initialLeftRightGap;
		placeCauseNodes(causeNodesListRight, ycoord, extent, false);
	}

	private void placeProblemNode(double ycoord, Dim extent) {
		// Relative coordinates: x and y are fractions of the extent, with y counted upward from
		// the bottom.
		problemNode.setX(0.5); //always set relative x coordinate to horizontal centre
		problemNode.setY(ycoord/extent.getHeight()); //relative y coordinate set
		// The backbone runs down the horizontal centre from the problem node height to the bottom,
		// in top-down link coordinates; level 0 gives it the level_edge_0 style and a default
		// start arrow.
		double fromX = 0.5 * extent.getWidth();
		double fromY = problemNode.getNodeHeight(extent.getHeight());
		double toX = 0.5 * extent.getWidth();
		double toY = extent.getHeight();
		if(layoutPadding != null) {
			fromX += layoutPadding.left;
			toX += layoutPadding.left;
			fromY += layoutPadding.top;
			toY += layoutPadding.top;
		}
		Shape shape = makeLink(fromX, fromY, toX, toY, problemNode.getRow() , 0); 
		this.nonElementShapes.add(shape);
	}

	private void placeCauseNodes(List<Node> causeNodes, double ycoord, Dim extent, boolean onLeftSide){
		double nextY = ycoord;
		for(int i = 0 ; i < causeNodes.size(); i++){
			Node causeNode = causeNodes.get(i);
			double causeNodeHeight = causeNode.getNodeHeight(extent.getHeight());
			double causeNodeWidth = causeNode.getNodeWidth(extent.getWidth());
			// Vertical drop of this cause's edge, from the horizontal span between its inner side
			// and the backbone: width 1000, backbone 4 and cause width 200 give 296, which at 60
			// degrees becomes about 170.9.
			double edgeLength = getVerticalGap((extent.getWidth()/2 - backBoneWidth - causeNodeWidth), extent) ;
			double actualY;
			// Only the first node is pushed down by the full edge drop plus a gap; later nodes
			// start right below the previous group.
			if(i == 0){  //for the topmost left/right subcause we are going to have a small extra spacing between node bottom edge and problem node top edge
				actualY = nextY - (edgeLength - causeNodeHeight/2 + defaultCauseGroupGap);
			} else {
				actualY = nextY - causeNodeHeight/2;
			}
			if(onLeftSide){
				causeNode.setX(causeNodeWidth / (2* extent.getWidth())); //all left cause group node's center will be aligned to left of the canvas
			} else {
				causeNode.setX(1 - causeNodeWidth / (2* extent.getWidth())); //all right cause group node's center will be aligned to right 
			}
			causeNode.setY(actualY/ extent.getHeight());
			//Add represent edge from cause group to the backbone line (which is a straight vertical line) 
			double fromX = onLeftSide ? causeNodeWidth : extent.getWidth() - causeNodeWidth; //from the cause node's inner edge 
			// Flipped to top-down; the backbone end sits edgeLength above the cause node, so the
			// edge rises toward the backbone.
			double fromY = extent.getHeight() - actualY;
			double toX = onLeftSide ? (extent.getWidth() - backBoneWidth)/2 : (extent.getWidth() + backBoneWidth)/2;  //to backbone 
			double toY = extent.getHeight() - actualY - edgeLength;
			if(this.layoutPadding != null) {
				fromX += layoutPadding.left;
				toX += layoutPadding.left;
				fromY += layoutPadding.top;
				toY += layoutPadding.top;
			}
			Shape shape  = makeLink(fromX, fromY, toX, toY, causeNode.getRow(), 1); //make the non-element link between cause group and the backbone
			this.nonElementShapes.add(shape);
			// Sub-causes are strung outward from the backbone attach point, which already includes
			// the padding offset.
			placeSubCauseNodes(causeNode, toX , toY, extent, onLeftSide);
			// The next group starts below this one's full height (cause, tallest sub-cause and
			// stub) plus the group gap.
			nextY = actualY - (calculateCauseGroupHeight(causeNode, extent) + defaultCauseGroupGap);
		}
	}

	/**
	 * Walks outward from the backbone point (x, y), spacing sub-causes by a shared gap and
	 * dropping each one below the slanted cause edge by the edge's rise at its distance plus the
	 * stub length. Sub-causes with children make it throw, so only three levels are laid out.
	 */
	private void placeSubCauseNodes(Node causeNode,double x, double y, Dim extent, boolean onLeftSide) {
		List<Node> subCauses = causeNode.getChildren();
		double cos = MathUtil.r(Math.cos(causeEdgeAngle));
		double sin = MathUtil.r(Math.sin(causeEdgeAngle));
		double subCauseX = x;
		double subCauseY = extent.getHeight() - y;
		double aspectRatio = extent.getHeight()/extent.getWidth();
		double subCauseCount = subCauses.size();
		double causeWidth = causeNode.getNodeWidth(extent.getWidth());
		double maxSubCauseGroupWidth = calculateCauseGroupWidth(causeNode, extent);
		double actualGroupWidth = maxSubCauseGroupWidth - causeWidth;
		double totalHorizontalDistance = (extent.getWidth() - backBoneWidth)/2;
		double extraWidth = 0;
		boolean offset = false;
		double prevPos = 0;
		double ratio = 1;
		double edgeWidth = getEdgeWidth(1);
		if(this.adapter.isSwapXY()) {
			edgeWidth = edgeWidth * aspectRatio;
		}
		// If the sub-causes don't fit beside the cause node, the spare width is shared over count
		// - 1 gaps and the first sub-cause gets none; otherwise count + 1 gaps. Example: half
		// distance 498, cause 200, three sub-causes of 60 give a group of 380 and a gap of (498 -
		// 380) / 4 = 29.5.
		if((totalHorizontalDistance - causeWidth) < actualGroupWidth) {
			double availableWidth = totalHorizontalDistance - maxSubCauseGroupWidth;
			ratio =  availableWidth/ (subCauseCount - 1);
			offset = true;
		} else {
			ratio = (totalHorizontalDistance - maxSubCauseGroupWidth)/ (subCauseCount + 1); //initializing the horizontal gap ratio
		}
		for(int i = 0 ; i < subCauseCount; i++){
			Node subCauseNode = subCauses.get(i);
			List<Node> subChildren = subCauseNode.getChildren();
			int subchildCount = subChildren.size();
			if(subchildCount > 0){
				throw new EngineException("Cannot create a fishbone graph. More than three level are currently not supported.", ErrorCode.DATA_INVALID, "");
			}
			double subCauseNodeHeight = subCauseNode.getNodeHeight(extent.getHeight());
			double subcauseNodeWidth = subCauseNode.getNodeWidth(extent.getWidth());
			double totalWidth = ratio + subcauseNodeWidth;
			if(i == 0 && offset){  //avoid extra space for the first subcause
				totalWidth = subcauseNodeWidth;
			} 
			subCauseX += onLeftSide ? -totalWidth : totalWidth;
			double actualX = 0;
			if(onLeftSide){
				actualX = subCauseX + subcauseNodeWidth/2;
			} else {
				actualX = subCauseX - subcauseNodeWidth/2;
			}
			if(i > 0){
				// Each centre is held at or inside the previous one, so neighbours never swap
				// order along the edge.
				if((onLeftSide && actualX > prevPos) || (!onLeftSide && actualX < prevPos)) { // avoid subcauses crossing each other
					actualX = prevPos;
				}
			}
			prevPos = actualX;
			//compute the actual x position of the substructure based on angle
			double distancefromBackBone = onLeftSide ? x - subCauseX - subcauseNodeWidth/2 : subCauseX - x - subcauseNodeWidth/2;
			// The i-th sub-cause is pulled in by i / count of half the backbone width, so the last
			// one gets close to a half-width offset.
			distancefromBackBone -= backBoneWidth/2 *((double)i/subCauseCount); //offset to avoid crossing the line
			if(adapter.isSwapXY()) {
				distancefromBackBone = distancefromBackBone * aspectRatio;
			}
			// Distance from the backbone times cot(angle) is how far the slanted edge has dropped
			// at this point; the node then hangs a stub length plus half its height below that.
			double actualY = distancefromBackBone * cos /sin; 
			actualY = subCauseY - (actualY + defaultSubcauseEdgeLength + subCauseNodeHeight/2);
			subCauseNode.setX((actualX - layoutPadding.left)/extent.getWidth());
			subCauseNode.setY((actualY + layoutPadding.top)/extent.getHeight());
			
			
			
			//make the non-element edge, from, to node
			double fromX = actualX;
			double fromY = extent.getHeight() - actualY - subCauseNodeHeight/2; 
			double toX = actualX;
			// The stub runs from the node's top up by the stub length, less half the edge stroke
			// width.
			double toY = fromY - defaultSubcauseEdgeLength + edgeWidth/2;
			//only add the edge when its end point lies below its start point
			if((toY - fromY) < 0){
				Shape shape = makeLink(fromX, fromY, toX, toY, subCauseNode.getRow(), 2);
				this.nonElementShapes.add(shape);
			}
		}
	}

	/**
	 * Builds a two-point move-then-line path styled by level_edge_<level>. If that style names
	 * either arrow, both arrows come from the style, even when one is null; otherwise level 0 gets
	 * a start arrow and deeper levels an end arrow. A symbol is used only when the style's symbol
	 * is a string, and the shape is drawn unfilled with the style or with default fill and stroke
	 * when there is none.
	 */
	private Shape makeLink(double fromX, double fromY, double toX, double toY, int row, int level) {
		double[] x = {fromX, toX};
		double[] y = {fromY, toY};
		char pType[] = new char[2];
		String strStyle = "level_edge_"+level;
		String symbol = null;
		String defaultEndArrow = level > 0 ? "arrow" :null;
		String defaultStartArrow = level == 0 ? "arrow" :null;
		pType[0] = 'M';
		pType[1] = 'L';
		StyleSpec style = adapter.getTargetedStyle(strStyle);
		Shape shape =  this.adapter.makeItemFromPath(x, y, pType, false, row);
		Object symbolObj = style == null ? null : style.symbol;
		symbol = BasicFactory.isString(symbolObj) ? (String)symbolObj : null;
		String startArrow = style != null && (style.startArrow != null || style.endArrow !=null) ? style.startArrow: defaultStartArrow;
		String endArrow = style != null && (style.startArrow != null || style.endArrow !=null) ? style.endArrow: defaultEndArrow;
		((PolyShape)shape).setEdgeProperties(false, symbol, startArrow, endArrow);
		if(style != null) {
			StyleBuilder.setUnfilled(shape, style, null);
		} else {
			StyleBuilder.setDefaultFillStyle(shape);
			StyleBuilder.setDefaultStrokeStyle(shape);
		}
		return shape;
	}

	private double getEdgeWidth(int level) {
			String strStyle = "level_edge_"+level;
			StyleSpec style = this.adapter.getTargetedStyle(strStyle);
			return StyleBuilder.getStrokeWidth(style);
	}

	/**
	 * Covers every root child on both sides, so both columns share the same horizontal span
	 * estimate.
	 */
	private double getMaxCauseNodeWidth(Dim extent) {
		double maxWidth = 0;
		Node node = this.problemNode;  
		List<Node> children = node.getChildren();
		for(Node child : children) {
			maxWidth = Math.max(maxWidth, child.getNodeWidth(extent.getWidth()));
		}
		return maxWidth;
	}
	
	private double getMaxCauseGroupWidth(Dim extent) {
		double maxWidth = 0;
		Node node = this.problemNode;  //The root node is the defined as the problem node or the actual effect node in fishbone
		List<Node> children = node.getChildren();
		for(Node child : children) {
			maxWidth = Math.max(maxWidth, calculateCauseGroupWidth(child, extent));
		}
		return maxWidth;
	}
	
	private double getMaxCauseGroupHeight(Dim extent) {
		double maxHeight = 0;
		Node node = this.problemNode;  //The root is the defined as the problem node or the actual effect node in fishbone
		List<Node> children = node.getChildren();
		for(Node child : children) {
			maxHeight = Math.max(maxHeight, calculateCauseGroupHeight(child, extent));
		}
		return maxHeight;
	}

	/**
	 * The larger of half the cause height and the tallest sub-cause, plus half the cause height
	 * and the stub: cause 40, sub-causes 30 and 50, stub 20 give max(20, 50) + 20 + 20 = 90.
	 */
	private double calculateCauseGroupHeight(Node causeGroupNode, Dim extent) {
		double means = (causeGroupNode.getNodeHeight(extent.getHeight())) /2;
		List<Node> children = causeGroupNode.getChildren();
		for(Node child : children) {
			 means = Math.max(means, child.getNodeHeight(extent.getHeight())) ;
		}
		means += causeGroupNode.getNodeHeight(extent.getHeight())/2 + defaultSubcauseEdgeLength;
		return means;
	}
	
	/**
	 * Cause width plus the sum of its sub-cause widths: 200 + 3 * 60 = 380.
	 */
	private double calculateCauseGroupWidth(Node causeGroupNode, Dim extent) {
		double width = causeGroupNode.getNodeWidth(extent.getWidth());
		List<Node> children = causeGroupNode.getChildren();
		for(Node child : children) {
			width = width + child.getNodeWidth(extent.getWidth());
		}
		return width;
	}

	/**
	 * Picks the single node without incoming links, after cycle checks, and throws if there are no
	 * nodes, a node has several parents or more than one root exists.
	 */
	private Node findProblemNode() {
		if (nodes == null || nodes.length == 0) {
			throw new EngineException("Cannot create a fishbone graph. No problem nodes present.", ErrorCode.DATA_INVALID, null );
		}
	
		List<Node> roots = new ArrayList<Node>();
		for (Node node : nodes) {
			checkForCycle(node);

			if ((node.inLink == null) || (node.inLink.length == 0))
				roots.add(node);
			else if (node.inLink.length > 1) {
					throw new EngineException("Cannot create a fishbone graph. A fishbone graph cannot have a node with more than one parent node.", ErrorCode.DATA_INVALID, "Node "+ node.getId() );
			}
		}
		
		if(roots.size() > 1){
			throw new EngineException("Cannot create a fishbone graph. A fishbone graph cannot have more than one problem node.",ErrorCode.DATA_INVALID, "");
		}
		return roots.get(0);
	}
	
	/**
	 * Vertical drop matching a horizontal span at the current angle, i.e. span times cot(angle),
	 * scaled by height over width when axes are swapped.
	 */
	private double getVerticalGap(double availableHgap, Dim extent) {
		double result;
		result = availableHgap * MathUtil.r(Math.cos(causeEdgeAngle)) /MathUtil.r(Math.sin(causeEdgeAngle));  //theta is in radian
		if(adapter.isSwapXY()) {
			result = result*extent.getHeight()/extent.getWidth();
		}
		return result;
	}
	
	/**
	 * Measures the figure after laying it out in a 5000 by 5000 extent, reading problemNode, the
	 * left list and the gaps afterwards. Height stacks the problem node, each left group with its
	 * gap and the initial gap; width is twice the widest group plus the backbone, transposed when
	 * axes are swapped.
	 */
	@Override
	public Dim getPreferredSize(int index) {
		double width = 0;
		double height = 0;
		double preferredWidth = 5000;
		double preferredHeight = 5000;
		Dim  extent = new Dim(preferredWidth , preferredHeight);
		makeElementShapes(index, extent);
		// Zeroed so the preferred height counts group heights without sub-cause stubs.
		defaultSubcauseEdgeLength = 0;
		double maxHeight = 0;
		maxHeight += problemNode.getNodeHeight(extent.getHeight());
		maxHeight += (getMaxCauseGroupHeight(extent) + defaultCauseGroupGap) * causeNodesListLeft.size() + initialLeftRightGap;
		width += getMaxCauseGroupWidth(extent) * 2 + backBoneWidth;
		if(adapter.isSwapXY()) {
			return new Dim(maxHeight, width);
		}
		return new Dim(width,maxHeight);
	}
	
	@Override
	public List<Shape> makeNonElementShapes(Dim extent) {
		// Returns the same list filled during placement; the extent argument is not used.
		return this.nonElementShapes;
	}
}
