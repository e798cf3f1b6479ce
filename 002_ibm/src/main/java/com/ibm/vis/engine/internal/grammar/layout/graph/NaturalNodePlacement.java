package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;

import java.util.ArrayList;
import java.util.List;

/**
 * Natural placement algorithm for the nodes in a layer. Try to place nodes in
 * their ideal position.
 * 
 * Each node wants to be at the average of its connection partners (dummy is
 * less important)
 */
@Copyright("\r\n"
        +"\r\n"
        +"Licensed Materials - Property of Acme\r\n"
        +"\r\n"
        +"Acme Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
        +"\r\n"
        +"(C) Copyright Acme Ltd. 2011,2013\r\n"
        +"\r\n"
        +"US Government Users Restricted Rights - Use, duplication or\r\n"
        +"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\r\n"
        +"\r\n")
class NaturalNodePlacement extends SymmetricNodePlacement {

	/**
	 * Desired moves of this size or smaller count as no move, so floating-point noise does not
	 * keep the loop alive.
	 */
	private static final double			MIN_MOVE			= 0.00000001;
	/** minimum gap between nodes, as a fraction of [0,1] */
	private static final double			MIN_GAP				= 0.01;
    private Node[][] layers;

	private List<Node>					all;


	NaturalNodePlacement(LayoutAdapter adapter) {
		super(adapter);
	}



	@Override
	public void layoutNodes(Node[][] layers, Dim extent) {
        // improveLocations and move treat index neighbours as spatial neighbours, so layers must
        // be sorted by x first.
        this.layers = sort(layers);
		this.all = new ArrayList<Node>();
		for (Node[] nodes : this.layers) {
			for (Node node : nodes) {
				this.all.add(node);
			}
		}

        super.layoutNodes(this.layers, extent);

		// There are at most one round per layer. A round with zero effective moves stops early,
		// and positions are renormalised after each round.
		for (int i = 0; i < this.layers.length ; i++) {
			int improveScore = 0;
            for (Node[] layer2 : this.layers) {
                improveScore += this.improveLocations(layer2, true) + this.improveLocations(layer2, false);
            }
            this.placeInExtent();
            if (improveScore == 0) {
                break;
            }
        }
    }

    private Node[][] sort(Node[][] layers) {
        Node[][] sortedLayer = new Node[layers.length][];
        for (int i = 0; i < sortedLayer.length; i++) {
            int[] orderedNodes = this.getLayerOrder(layers[i]);
            sortedLayer[i] = new Node[orderedNodes.length];
            for (int k = 0; k < orderedNodes.length; k++) {
                sortedLayer[i][k] = layers[i][orderedNodes[k]];
            }
        }
        return sortedLayer;
    }

    public int improveLocations(Node[] nodes, boolean connectUp) {
        /*
         * Improve the location of the given layer by shifting nodes to
         * where they want to be.
         */
        /*
         * return the number of moves. all nodes must be sorted in their
         * layer
         */
        int numEffectiveMoves = 0;
        // Repeats up to nodes.length times. It stops as soon as a pass moves nothing.
        for (int i = 0; i < nodes.length; i++) {

            int totMove = this.improveLocationsForLayer(nodes, connectUp);

            if (totMove == 0) {
                break;
            }
            numEffectiveMoves += totMove;
        }

        return numEffectiveMoves;
    }

    public int improveLocationsForLayer(Node[] nodes, boolean connectUp) {

        int totMove = 0;
        /*
         * The node movements are scheduled by the farness from their
         * desired position. At the moment the farness is the absolute
         * horizontal displacement
         */
        double[] nodeMoves = this.makeNodeDesiredMoves(nodes, connectUp);
        double[] negation = new double[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            negation[i] = -Math.abs(nodeMoves[i]);
        }
        // Sorting the negated distances orders nodes farthest-first, so the largest corrections
        // claim space before smaller ones.
        int[] sortedNodes = BasicFactory.makeSortOrder(negation);

        /*
         * starting from the nodes which are the farthest away from their
         * desired position do a first step to the desired position.
         */
        for (int n = 0; n < sortedNodes.length; n++) {
            int currentNode = sortedNodes[n];

            if (nodeMoves[currentNode] > NaturalNodePlacement.MIN_MOVE) {

                // The blocking neighbour is the next index in the move direction, which relies on
                // the layer being sorted by x.
                if (this.move(currentNode, currentNode + 1, nodeMoves[currentNode], nodes)) {
                    totMove++;
                }
            } else if (nodeMoves[currentNode] < -NaturalNodePlacement.MIN_MOVE) {
                if (this.move(currentNode, currentNode - 1, nodeMoves[currentNode], nodes)) {
                    totMove++;
                }
            } 

        }
        return totMove;

    }

    /**
     * Returns true whenever a move was applied, even a partial one. With no neighbour, the move is
     * capped at 1 either way.
     */
    private boolean move(int currentNode, int j, double move, Node[] nodes) {
        /*
         * for the node at currentNode try to move it towards j.
         * compute if there is enough space between the origin and the
         * destination and only then execute the move.
         */

        Node node1 = nodes[currentNode];

        double space = 1;
        if (j >= 0 && j < nodes.length) {
            Node node2 = nodes[j];
            /* there is a neighbour in the way */
            space = Math.abs(node2.getX() - node1.getX())
                    - (node1.getWidth() / 2 + node2.getWidth() / 2) - NaturalNodePlacement.MIN_GAP;
            // The move is refused when the gap to the neighbour, minus half widths and MIN_GAP, is
            // already used up.
            if (space <= 0) return false;

        }
        

        // Clamps the move to the free space. Example: desired move 0.2 with space 0.05 moves the
        // node by 0.05.
        double realMove = Math.max(-space, Math.min(move, space));
        node1.setX(node1.getX() + realMove);

        return true;
    }

    private double[] makeNodeDesiredMoves(Node[] nodes, boolean connectUp) {
        double[] nodeDesiredMoves = new double[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            /*
             * the weighted average of the connected nodes gives the ideal
             * position of the node
             */
            Link[] links;
            if (connectUp) {
                links = nodes[i].getInLink();
            } else {
                links = nodes[i].getOutLink();
            }
            double currentX = nodes[i].getX();
            double desiredX = 0;
            double total = 0;
            for (Link link : links) {
                Node opposite = link.getOpposite(nodes[i]);
                double weight;
                // Dummy partners weigh 0.01, so a real partner at 0.8 and a dummy at 0.2 give
                // about 0.794.
                if (opposite.isDummy()) {
                    /* dummy nodes are less important */
                    weight = 0.01;
                } else {
                    /* real nodes have full importance */
                    weight = 1;
                }
                desiredX += weight * opposite.getX();
                total += weight;
            }
            /*
             * no desired position when the node has no connections
             */
            if (total == 0) {
                nodeDesiredMoves[i] = 0;
            } else {
                nodeDesiredMoves[i] = desiredX / total - currentX;
            }
        }
        return nodeDesiredMoves;
    }

    /*
     * keep all nodes in the extent window.
     * 
     * Is executed after every pass.
     */
    protected void placeInExtent() {
        Range rangeX = Range.EMPTY;
        Range rangeY = Range.EMPTY;
        Node n;
        for (int p = 0; p < this.all.size(); p++) {
            n = this.all.get(p);
            double width = n.getWidth() / 2;
            double height = n.getHeight() / 2;
            // Width and height are swapped when the adapter swaps x and y, so each span is
            // measured on the right axis.
            if (this.model.isSwapXY()) {
                /* swap width and height */
                double dummy = width;
                width = height;
                height = dummy;
            }
			// Both axes are rescaled so that the bounding box of all nodes, including their half
			// sizes, maps onto [0,1].
			rangeX = rangeX.unionValue(n.getX() - width).unionValue(
							n.getX() + width);
			rangeY = rangeY.unionValue(n.getY() - height).unionValue(
					n.getY() + height);
        }
        for (int p = 0; p < this.all.size(); p++) {
            n = this.all.get(p);
            n.setX(rangeX.toZeroOne(n.getX()));
            n.setY(rangeY.toZeroOne(n.getY()));
        }

    }

}
