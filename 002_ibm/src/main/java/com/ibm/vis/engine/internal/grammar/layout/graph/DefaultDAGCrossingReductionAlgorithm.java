package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
class DefaultDAGCrossingReductionAlgorithm implements DAGCrossingReductionAlgorithm
{
	/**
	 * Weight of a node's current x when it is pulled to the mean of its neighbours: with a mean of
	 * 2.0 and a current x of 5.0 the result is (2.0 + 5e-6) / 1.000001, so the current position
	 * only breaks near-ties.
	 */
	private static final double BIAS_FACTOR = 1.0e-6;

	private final LayoutAdapter adapter;

	private Crossings crossings;

	public DefaultDAGCrossingReductionAlgorithm(LayoutAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void layout(Graph g, Node[][] layers)
	{
		// Coordinates must be set before Crossings is built and counted, since every crossing
		// count reads the node x values.
		setupLayers(g, layers);

		// do crossings reduction
		this.crossings = new Crossings(g.nodes, g.links);

		doWithinLayerSwaps(g, layers);
		doReflectionInX(g);

		// The final count is computed only for logging, so it is skipped when nobody listens.
		if (adapter.hasListeners())
		{
			crossings.calculateCounts();
			adapter.logDetail("Finished DAG layout", "crossings", crossings.total);
		}
	}

	/**
	 * Routine initializes state and the x coordinates.
	 */
	@Override
	public void setupLayers(Graph g, Node[][] layers)
	{
		assignCoordinates(g, layers);
		foldScale(g, layers);

		// first initialization
		if (layers.length == 1)
			distributeLayer(layers[0]);
		else
		{
			// alignment
			for (int i = 0; i < 3; i++)
			{
				// Three rounds of alternating passes, each followed by distributeLayer, so x
				// values end as evenly spaced ranks rather than raw means.
				alignDaughters(g, layers);
				alignParents(g, layers);
			}

			// finish with the representative link
			if (isTree(g))
				alignDaughters(g, layers);
		}
	}

	static boolean isTree(Graph g)
	{
		for (Node n2 : g.nodes)
		{
			if (n2.getInLink().length > 1)
				return false;
		}

		return true;
	}

	/**
	 * Pass through all the nodes and see if nodes can be swapped in each layer to reduce the number of crossings.
	 * @param g
	 * @param layers
	 */
	private void doWithinLayerSwaps(Graph g, Node[][] layers)
	{
		crossings.calculateCounts();
		// only do swaps if there are crossings
		if (crossings.total > 0)
		{
			int swapCount = 0;

			for (Node[] layerNodes : layers)
			{
				for (int i1 = 0; i1 < layerNodes.length - 1; i1++)
				{
					Node n1 = layerNodes[i1];

					for (int i2 = i1 + 1; i2 < layerNodes.length; i2++)
					{
						Node n2 = layerNodes[i2];

						// Only nodes with the same explicit order, or two unordered nodes, may be
						// swapped; a swap never breaks a user-given order.
						if (((n1.isOrdered() && n2.isOrdered() && n1.getOrder() == n2.getOrder()) || (!n1.isOrdered() && !n2.isOrdered()))
						    && crossings.swapNodes(n1, n2))
						{
							swapCount++;
						}
					}
				}
			}
		}
	}

	/**
	   * Alternative Approach: Take the <i>whole mess</i>
	   * and try a reflection in the X axis.
	   */
	  private void doReflectionInX (Graph g)
	  {
		  crossings.calculateCounts();
		  int crossCount = crossings.total;

		for (Node n : g.nodes)
		{
			// Negating every x mirrors the layout; the mirror is kept only when it strictly lowers
			// the crossing total, otherwise it is undone.
			n.setX(-n.getX());
		}
		crossings.calculateCounts();

		if (crossings.total < crossCount)
			return;

		// reverse back
		for (Node n : g.nodes)
		{
			n.setX(-n.getX());
		}
	}

	/*
	 * Assuming that the daughters position is determined by their parents,
	 * do the inverse assignment from the deepest layers,
	 * i.e. move the parents to a new position determined
	 * by the position of their daughters.
	 */
	private void alignDaughters (Graph g, Node[][] layers)
	{
		// iterate over layers, bottom to top
		for (int layer = layers.length - 2; layer >= 0; --layer)
		{
			Node[] layerNodes = layers[layer];

			// iterate over nodes in the layer
			for (Node current : layerNodes)
			{
				if (current.inLink.length > 0)
				{
					// just the mean
					double newX = 0.0;
					for (Link inL : current.inLink)
					{
						// Uses the position of the connecting part of the source node, not the
						// node centre.
						newX += inL.getFrom().getPartXY(inL.getFromPart()).getX();
					}

					newX = newX / current.inLink.length;

					// ...and that with a bias toward its current position
					newX += BIAS_FACTOR * current.getX();
					newX = newX / (1 + BIAS_FACTOR);

					current.setX(newX);
				}
			}

			distributeLayer(layerNodes);
		}
	}

	/*
	 * Assuming that a node's position is determined by the position its
	 * daughters (those it "points to"),
	 * iterate "downwards"
	 */
	private void alignParents (Graph g, Node[][] layers)
	{
		int sz = layers.length;

		// iterate over layers, top to bottom
		for (int layer = 1; layer < sz; ++layer)
		{
			Node[] layerNodes = layers[layer];

			// iterate over nodes in the layer
			for (Node current : layerNodes)
			{
				if (current.getOutLink().length > 0)
				{
					// just the mean
					double newX = 0.0;
					for (Link outL : current.getOutLink())
					{
						newX += outL.getTo().getPartXY(outL.getToPart()).getX();
					}

					newX = newX / current.getOutLink().length;

					// ...and that with a bias toward its current position
					newX += BIAS_FACTOR * current.getX();
					newX = newX / (1 + BIAS_FACTOR);

					current.setX(newX);
				}
			}

			distributeLayer(layerNodes);
		}
	}

	private void assignCoordinates (Graph g, Node[][] layers)
	{
		int sz = layers.length;

		// first pass
		for (int ll = 0; ll < sz; ++ll)
		{
			Node[] lyr = layers[ll];

			for (int i = 0; i < lyr.length; i++)
			{
				Node n = lyr[i];

				// Initial x is the node degree plus a tenth of each neighbour's degree, so
				// better-connected nodes sort further right.
				double val = n.degree();
				for (Link L : n.inLink)
				{
					val += 0.1 * L.getFrom().degree();
				}
				for (Link L : n.getOutLink())
				{
					val += 0.1 * L.getTo().degree();
				}

				double diff = 0.0;
				// Tiny offset that rises to the middle of the layer and falls after it, so nodes
				// with equal degree scores still sort apart.
				if (i < (lyr.length / 2.0))
				{
					diff = 1.0e-8 * i;
				}
				else
				{
					diff = 1.0e-8 * (1.0 + lyr.length / 2.0 - i);
				}

				n.setX(val + diff);
				n.setY(ll);
			}
		}
	}

	private void foldScale (Graph g, Node[][] layers)
	{
		// find the widest set of layers...
		int numberLayers = layers.length;
		int maxWidth = 0;
		for (int ii = 0; ii < numberLayers; ++ii)
		{
			maxWidth = Math.max(maxWidth, layers[ii].length);
		}

		// ...and arrange the sub-layers relative to it
		double centerX = 0.5 * (maxWidth - 1);

		// we will arrange things so that layer 0 is top from "top -> bottom" representation

		// second pass
		for (int ll = 0; ll < numberLayers; ++ll)
		{
			// be careful that no sublayers start the same place, otherwise
			// there can be oscillation in the coordinates upon reordering
			double bias = 0.01 * Math.sqrt(ll);

			Node[] lyr = layers[ll];
			int sz = lyr.length;
			int endL = 0;
			int endR = sz - 1;

			// order the layers
			int[] order = getLayerOrder(lyr);

			// Nodes are taken in sorted pairs and placed from both ends inward; for 5 nodes the
			// slots are 0 and 4, 1 and 3, then 2 alone.
			for (int jj = 0; jj < sz; jj += 2)
			{
				Node n = lyr[order[jj]];
				Node next = n;
				// With an odd count the last node pairs with itself and is only placed on the left
				// side.
				if (jj < (sz - 1))
				{
					next = lyr[order[jj + 1]];
				}

				// where should it go?
				if (n.getOutLink().length > 0)
				{
					// -- assume only 1 link
					// -- there is a question of whether we should wrap around
					// the long way
					if (n.getOutLink()[0].getTo().getX() > centerX)
					{
						Node K = n;
						n = next;
						next = K;
					}
				}
				else if (next.getOutLink().length > 0)
				{
					// -- assume only 1 link
					// -- there is a question of whether we should wrap around
					// the long way
					if (next.getOutLink()[0].getTo().getX() < centerX)
					{
						Node K = n;
						n = next;
						next = K;
					}
				}

				n.setX(endL - bias);
				if (jj < (sz - 1))
				{
					next.setX(endR + bias);
				}

				endL++;
				endR--;
			}
		}
	}

	/*
	 * sort nodes in the layer by their order or,
	 * if it doesn't exist, by their X positions
	 * note -- we need the ranges to be only slightly different in each case
	 */
	private void distributeLayer (Node[] nodes)
	{
		int[] o = getLayerOrder(nodes);

		// assign new X values
		for (int ii = 0; ii < o.length; ++ii)
		{
			// Positions become ranks centred on zero; 4 nodes get -2, -1, 0, 1.
			nodes[o[ii]].setX(ii - o.length / 2.0); // note it won't do to
			// have layers of different sizes all start at 0
		}
	}

	private int[] getLayerOrder(Node[] nodes)
	{
		double[] values = new double[nodes.length];
		// Ordered nodes sort by their order and unordered ones by x, so both kinds are mixed in
		// one sort.
		Range rng = Range.EMPTY;

		for (int i = 0; i < nodes.length; i++)
		{
			if (nodes[i].isOrdered())
			{
				values[i] = nodes[i].getOrder().doubleValue();
				rng = rng.unionValue(values[i]);
			}
			else
			{
				values[i] = nodes[i].getX();
			}
		}

		if (!rng.isEmpty())
		{
			// If all ordered nodes share one order they all map to 0; otherwise the orders are
			// scaled into 0 to 1.
			if (rng.getRange() == 0)
			{
				for (int i = 0; i < nodes.length; i++)
				{
					if (nodes[i].isOrdered())
					{
						values[i] = 0;
					}
				}
			}
			else
			{
				for (int i = 0; i < nodes.length; i++)
				{
					if (nodes[i].isOrdered())
					{
						values[i] = rng.toZeroOne(values[i]);
					}
				}
			}
		}

		return BasicFactory.makeSortOrder(values);
	}

}
