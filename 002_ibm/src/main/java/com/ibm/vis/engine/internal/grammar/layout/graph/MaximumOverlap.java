package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;

import java.util.HashMap;
import java.util.Map;

/**
 * Node placement that starts from the symmetric placement and then tries to
 * align nodes with their children and parents so that they overlap as much
 * as possible.
 */
@Copyright("\r\n"
        +"\r\n"
        +"Licensed Materials - Property of Acme\r\n"
        +"\r\n"
        +"Acme Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
        +"\r\n"
        +"(C) Copyright Acme Ltd. 2012,2013\r\n"
        +"\r\n"
        +"US Government Users Restricted Rights - Use, duplication or\r\n"
        +"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\r\n"
        +"\r\n")
class MaximumOverlap implements DAGNodePlacementAlgorithm {

    /**
     * Kept so that execute and getNodeWidth can read the extent; it is set in layoutNodes before
     * any sweep runs, so calling those helpers earlier fails on a null extent.
     */
    private final LayoutAdapter adapter;
    private Node[][] layers   = null;
	Dim 			extent;

    /* per node: [0] = max displacement, [1] = landing extent */
    private final Map<Node, Range[]> extents;

    /**
     * The extents map keeps entries from earlier layouts; each sweep overwrites the displacement
     * of a node before reading it.
     */
    MaximumOverlap(LayoutAdapter adapter) {
        this.adapter = adapter;
        this.extents = new HashMap<Node, Range[]>();
    }

    /**
     * The node must already have a max displacement from computeMaxDisplacement, otherwise the map
     * lookup yields null and this throws.
     */
    private boolean displacementContains(Node node, double value) {
        return this.extents.get(node)[0].contains(value);
    }

    private void setMaxDisplacement(Node node, Range range) {
        Range[] nodeExtents = extents.get(node);
        if (nodeExtents == null) {
            nodeExtents = new Range[2];
            extents.put(node, nodeExtents);
        }
        nodeExtents[0] = range;
    }

    private void setLandingExtent(Node node, Range range) {
        Range[] nodeExtents = extents.get(node);
        if (nodeExtents == null) {
            nodeExtents = new Range[2];
            extents.put(node, nodeExtents);
        }
        nodeExtents[1] = range;
    }

    /**
     * Same precondition as displacementContains: computeMaxDisplacement must have run for this
     * node.
     */
    private Range getMaxDisplacement(Node node) {
        return this.extents.get(node)[0];
    }

    /**
     * Returns null until computeLandingExtent has run for the node; alignDummyNodeWithParent
     * relies on the parent having been given one by an earlier overlap check.
     */
    private Range getLandingExtent(Node node) {
        return this.extents.get(node)[1];
    }

    /**
     * The symmetric placement must run first, because every later step only nudges existing x
     * positions and reads neighbours' current x values.
     */
    @Override
    public void layoutNodes(Node[][] layers, Dim extent) {
        /* initialize the node location with the symmetric algorithm */
        new SymmetricNodePlacement(adapter).layoutNodes(layers, extent);

        // The layers and extent are stored before the align passes, which read them through fields
        // rather than parameters.
        this.layers = layers;
        this.extent = extent;
        
        /* Try to set all parents to the position of their one child */
        this.alignNodeWithChildren(extent);
        
        /* Try to set all children to the position of their one parent */
        this.alignNodeWithParent(extent);

        
    }

    /**
     * Layer 0 is skipped because sweepNodes aligns parents with children, so only layers 1 and up
     * are swept. Three down-and-up passes let changes travel through the graph in both directions.
     */
    void alignNodeWithChildren(Dim extent2) {
        /* Try to set all parents to the position of their one child */
        for (int itera = 0; itera < 3; itera++) {
            /* i from top to bottom */
            for (int i = 1; i < this.layers.length; i++) {
                this.sweepNodes(extent2, i);
            }
            for (int i = this.layers.length - 1; i > 0; i--) {
                this.sweepNodes(extent2, i);
            }
        }
    }

    /**
     * Unlike the parent pass, this starts at layer 0, so every layer is visited.
     */
    private void alignNodeWithParent(Dim extent2) {
        /* Try to set all children to the position of their one parent */
        for (int itera = 0; itera < 3; itera++) {
            /* i from top to bottom */
            for (int i = 0; i < this.layers.length; i++) {
                this.sweepChildren(extent2, i);
            }
            for (int i = this.layers.length - 1; i >= 0; i--) {
                this.sweepChildren(extent2, i);
            }
        }
    }

    /**
     * The layer is swept left to right and then right to left. Each node's displacement is
     * recomputed from its neighbours' current positions, so a node moved early in the first sweep
     * frees or blocks room for the second.
     */
    void sweepChildren(Dim extent, int ii) {
        Node[] nodesInLayer = this.layers[ii];
        /* sort nodes on horizontal position */
        int[] sortedOrder = getLayerOrder(nodesInLayer);
        for (int le = 0; le < sortedOrder.length; le++) {
            alignChildren(extent, nodesInLayer, sortedOrder, le);
        }
        for (int le = sortedOrder.length-1; le >= 0; le--) {
            /* calculate the maxDisplacement interval for current node i */
            alignChildren(extent, nodesInLayer, sortedOrder, le);

        }

    }

    /**
     * The sortedOrder index i, not the array index, picks the neighbours. Neighbours are adjacent
     * by x, and the first and last nodes get an open bound of 0 or 1.
     */
    private void alignChildren(Dim extent, Node[] nodesInLayer, int[] sortedOrder, int i) {
        Node currentNode = nodesInLayer[sortedOrder[i]];
        Node left = null, right = null;
        if (i > 0) left = nodesInLayer[sortedOrder[i - 1]];
        if (i < sortedOrder.length - 1) right = nodesInLayer[sortedOrder[i + 1]];
        this.computeMaxDisplacement(currentNode, left, right);
        if (currentNode.isDummy()) {
        	this.alignDummyNodeWithParent(currentNode);
        } else if (currentNode.getOutLink().length == 0 ) { // current has no children
	        /*
	         * try to align current node with the parent node that has the
	         * maximal overlap
	         */
	        Node[] parents = getParentsInOrder(currentNode);
	        // execute may move currentNode to the x with the most parent overlaps before any
	        // alignment is tried.
	        int maximum = this.execute(currentNode, parents);
			// Alignment is only attempted with a single parent or a single overlapping parent. A
			// node with no parents would fail at inLink[0] if it reached the fallback.
			if (currentNode.inLink.length == 1 || maximum == 1) {
	            // When no parent overlaps, the first in-link's source is used as the fallback
	            // candidate.
	            Node nodeToAlign = this.findOverlappingNode(currentNode, parents);
				this.alignVerticallyWithNode(currentNode, nodeToAlign!=null?nodeToAlign:currentNode.inLink[0].getFrom() );
	        }
        }
    }

    /**
     * Assumes the dummy has at least one in-link; inLink[0] is its parent.
     */
    void alignDummyNodeWithParent(Node node) {
        Node parent = node.inLink[0].getFrom();
        // Same-layer dummies are positioned by their info object, not by the parent.
        if (node.getInfo() instanceof DAGNodeInfoSameLayer) {
            DAGNodeInfoSameLayer nodeInfo = (DAGNodeInfoSameLayer) node.getInfo();
             nodeInfo.updateBelongsToNodeX(node);
        } else if (parent.getX() == node.getX()) {
        	/* NOP */
        }  else if (parent.isDummy()) {
        	if (this.displacementContains(node, parent.getX())) {
        		node.setX(parent.getX());
        	} /* else  keep the old position */
		
        } else {
			// The parent's landing extent comes from an earlier overlapsNode call on that parent;
			// if none has run, this is null.
			Range parentLandingExtent = this.getLandingExtent(parent);
			/* try align with parent */
			if (this
			        .displacementContains(node, parentLandingExtent.getMin())) {
			    // The candidates are applied in increasing priority: landing min, then landing
			    // max, then the parent's exact x. The last one that fits wins.
			    node.setX(parentLandingExtent.getMin());
			}
			if (this
			        .displacementContains(node, parentLandingExtent.getMax())) {
			    node.setX(parentLandingExtent.getMax());
			}
			if (displacementContains(node, parent.getX())) {
			    node.setX(parent.getX());
			} /* else do nothing */
		}
    }

    /**
     * The same two-direction sweep as sweepChildren, applied to alignment with children.
     */
    private void sweepNodes(Dim extent, int ii) {

        Node[] nodesInLayer = this.layers[ii];
        /* sort nodes on horizontal position */
        int[] sortedOrder = getLayerOrder(nodesInLayer);

        for (int le = 0; le < sortedOrder.length; le++) {
            alignNode(extent, nodesInLayer, sortedOrder, le);
        }
        for (int le = sortedOrder.length-1; le >= 0; le--) {
            /* calculate the maxDisplacement interval for current node i */
            alignNode(extent, nodesInLayer, sortedOrder, le);

        }
    }

    private void alignNode(Dim extent, Node[] nodesInLayer, int[] sortedOrder, int i) {
        Node currentNode = nodesInLayer[sortedOrder[i]];
        Node left = null, right = null;
        if (i > 0) left = nodesInLayer[sortedOrder[i - 1]];
        if (i < sortedOrder.length - 1) right = nodesInLayer[sortedOrder[i + 1]];

        this.computeMaxDisplacement(currentNode, left, right);

        // A node with no children overlaps all of them vacuously, so it takes the else branch and
        // keeps its place.
        if ( ! this.overlapsAllChildren(currentNode)) {
            /* try to place the current node in another position */

            /*
             * try to compute the position of the current node which causes
             * the maximum overlap of the current node with its children
             */
            
            this.displaceNode(currentNode);
        } else {
            /* current node fits its position. */

            /*
             * could try to align current node with its child
             */
            
            if (currentNode.getOutLink().length == 1) {
                /*
                 * more children than one leads to no beautifying changes
                 * of alignment
                 */

                this
                        .alignVerticallyWithNode(currentNode, currentNode
                                .getOutLink()[0].getTo());
            }
        }
    }

    /**
     * This is not symmetric. Only b's ends are tested against a's extent, and both landing extents
     * are recomputed from current x on every call.
     */
    public boolean overlapsNode(Node a, Node b) {
        /*
         * a overlaps b if an end of the landing extent of b lies inside
         * the landing extent of a
         */
        computeLandingExtent(b);
        computeLandingExtent(a);

        Range aLand = this.getLandingExtent(a);
		return aLand.contains(this.getLandingExtent(b).getMin())
		        || aLand.contains(this.getLandingExtent(b).getMax());

    }

    boolean overlapsAllChildren(Node node) {

        /*
         * The node fits into all positions of its children if it
         * overlaps the landing extents of all its children
         */

        Link[] links = node.getOutLink();

        for (Link link : links) {
            if ( ! this.overlapsNode(node, link.getTo())) {
                /* does not fit the position of this child */
                return false;
            }
        }
        return true;
    }

    /**
     * The landing extent is the middle 80% of the node width. Example: x=0.5, width=0.1 gives
     * [0.46, 0.54].
     */
    private void computeLandingExtent(Node node) {
        double width = getNodeWidth(node);
        double start = node.getX() - width * 0.4;
        double end = node.getX() + width * 0.4;
        this.setLandingExtent(node, new Range(start, end));
    }

    private void displaceNode(Node currentNode) {

        /*
         * try to align the current node with the child node which has the
         * maximal total overlap
         */
		Node[] children = this.getChildrenInOrder(currentNode);

		int maximum = this.execute(currentNode, children);

		// With one child, or exactly one overlapping child, the node snaps onto that child when
		// the displacement allows it.
		if (currentNode.getOutLink().length == 1 || maximum == 1) {
			Node nodeToAlign = this.findOverlappingNode(currentNode, children);
			this.alignVerticallyWithNode(currentNode, nodeToAlign != null ? nodeToAlign : currentNode.getOutLink()[0].getTo());
        }
    }

    /**
     * The node ends at the first x reaching the highest count. If no scanned x beats the starting
     * count, it returns to its original x.
     */
    int execute(Node node, Node[] children) {
        /*
         * Move the node within its max displacement to the position with
         * the highest overlap count with the given nodes and return that
         * count
         */

        int overlap = this.calculateOverlapCount(node, children);
        double nodeWidth = getNodeWidth(node);


		// This converts the width back to pixels so that the step has a lower bound of 10 px.
		// Example: extent 1000 px, width 0.05 gives 50 px, so the step is 5 px = 0.005.
		double width = nodeWidth * this.extent.getWidth();
		
		double step = 0.1 * (width < 10 ? 10 : width) / this.extent.getWidth();
		// step grows with the node width, with a lower bound
		/*
		 * tick the node from left to the right displacement border and count
		 * maximum overlap
		 */
        double currentMax = node.getX();
        // The scan covers centre positions whose whole width fits inside the displacement range.
        // If the range is narrower than the node, the loop body never runs.
        node.setX(this.getMaxDisplacement(node).getMin() + nodeWidth / 2.0);
        while (node.getX() + nodeWidth / 2.0 <= this.getMaxDisplacement(node).getMax()) {
            int overlap2 = this.calculateOverlapCount(node, children);
            if (overlap2 > overlap) {
                currentMax = node.getX();
                overlap = overlap2;
            }
            node.setX(node.getX() + step);
        }

        node.setX(currentMax);

        return overlap;
    }

    private Node findOverlappingNode(Node currentNode, Node[] children) {
        for (Node child : children) {
            if (this.overlapsNode(currentNode, child)) {
                return child;
            }
        }
        return null;
    }

	/**
	 * Bounds are in [0,1] units. Each neighbour adds half its width plus a 10% width margin.
	 * Example: left at x=0.3 with width 0.1 gives start 0.36.
	 */
	private void computeMaxDisplacement(Node currentNode, Node left, Node right) {
		double leftOffset = this.getNodeWidth(left);
		double rightOffset = this.getNodeWidth(right);

		double leftOffsetWithMargin = leftOffset * 0.1;
		double rightOffsetWithMargin = rightOffset * 0.1;
		/*
		 * Compute the maximum/minimum interval that is allowed for the
		 * current node, bounded by the neighbours and their widths
		 */

		double start = 0;

		if (left != null) {
			start = left.getX() + leftOffset / 2.0 + leftOffsetWithMargin;
		}
		double end = 1;

		if (right != null) {
			end = right.getX() - rightOffset / 2.0 - rightOffsetWithMargin;
		}

		this.setMaxDisplacement(currentNode, new Range(start, end));

	}

	/**
	 * Widths are fractions of the extent width. A null neighbour counts as 0, and a dummy counts
	 * as a fixed 10 px.
	 */
	private double getNodeWidth(Node node) {
		if (node == null) {
			return 0;
		} else if (! node.isDummy()) {
			return node.getNodeWidth( this.extent.getWidth()) / extent.getWidth();
		} else {
			return 10.0 / extent.getWidth();
		}
		
	}

	/**
	 * Moves currentNode onto the candidate's x only if the relevant edges stay inside
	 * currentNode's max displacement. Otherwise x is unchanged.
	 */
	private void alignVerticallyWithNode(Node currentNode, Node alignCandidate) {
		/*
		 * align the current node with its alignCandidate horizontally in
		 * case that the alignCandidate fits into the allowed
		 * maximumExtend of the current node for alignments.
		 */
		double currentWidth = getNodeWidth(currentNode);
		double alignCandidateWidth = getNodeWidth(alignCandidate);

		if (!currentNode.isDummy() && !alignCandidate.isDummy()) {
			/* two nodes */
			if (currentWidth >= alignCandidateWidth) {
				// When the current node is wider, both candidate edges plus both of the current
				// node's edges must fit.
				if (this.displacementContains(currentNode, alignCandidate.getX()
		                - alignCandidateWidth / 2)
		                && this.displacementContains(currentNode, alignCandidate.getX()
		                        + alignCandidateWidth / 2)
		                && this.displacementContains(currentNode, alignCandidate.getX()
		                        - currentWidth / 2)
		                && this.displacementContains(currentNode, alignCandidate.getX()
		                        + currentWidth / 2)) {

					/* candidate fits current in horizontal extension */
					currentNode.setX(alignCandidate.getX());

				}
			} else {
				if (this.displacementContains(currentNode, alignCandidate.getX()
		                - currentWidth / 2)
				        && this.displacementContains(currentNode, alignCandidate.getX()
		                        + currentWidth / 2)) {
					/* candidate fits current in horizontal extension */
					currentNode.setX(alignCandidate.getX());

		        }
		        
		    }
		} else 
			if (!currentNode.isDummy() && alignCandidate.isDummy()) {
				if (this.displacementContains(currentNode, alignCandidate.getX()
						- currentWidth / 2)
						&& this.displacementContains(currentNode, alignCandidate.getX()
								+ currentWidth / 2)) {
					/* candidate fits current in horizontal extension */
					currentNode.setX(alignCandidate.getX());
				}
		} else 
			if (currentNode.isDummy() && !alignCandidate.isDummy()) {
				if (this.displacementContains(currentNode, alignCandidate.getX())) {
					/* candidate fits current in horizontal extension */
					currentNode.setX(alignCandidate.getX());
				}
		} else 
			if (currentNode.isDummy() && alignCandidate.isDummy()) {
				if (this.displacementContains(currentNode, alignCandidate.getX())) {
					/* candidate fits current in horizontal extension */
					currentNode.setX(alignCandidate.getX());
				}
		}
	}

	private int calculateOverlapCount(Node current, Node[] others) {
		int overlapCount = 0;
		for (Node sameLayer : others) {
			if (this.overlapsNode(current, sameLayer)) {
				overlapCount++;
			} 
		}
		return overlapCount;
	}

    private Node[] getChildrenInOrder(Node node) {
        Link[] lines = node.getOutLink();
        Node[] children = new Node[lines.length];
        for (int i = 0; i < lines.length; i++) {
            children[i] = lines[i].getTo();
        }
        int[] orderChildren = this.getLayerOrder(children);
        Node[] orderedChildren = new Node[children.length];
        for (int i = 0; i < orderChildren.length; i++) {
            orderedChildren[i] = children[orderChildren[i]];
        }
        return orderedChildren;
    }

    private Node[] getParentsInOrder(Node node) {
        Link[] lines = node.inLink;
        Node[] parents = new Node[lines.length];
        for (int i = 0; i < lines.length; i++) {
            parents[i] = lines[i].getFrom();
        }
        int[] orderParents = this.getLayerOrder(parents);
        Node[] orderedParents = new Node[parents.length];
        for (int i = 0; i < orderParents.length; i++) {
            orderedParents[i] = parents[orderParents[i]];
        }
        return orderedParents;
    }

    /**
     * Returns the indices of layerNodes sorted by x; callers use them to index the original array.
     */
    int[] getLayerOrder(Node[] layerNodes) {
        double[] nodeX = new double[layerNodes.length];
        for (int i = 0; i < layerNodes.length; i++) {
            nodeX[i] = layerNodes[i].getX();
        }
        return BasicFactory.makeSortOrder(nodeX);
    }
}
