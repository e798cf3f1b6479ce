package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.layout.LinkLayout;
import com.ibm.vis.engine.internal.grammar.layout.SharedLayoutInfo;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;

import java.util.HashMap;

@Copyright(
		"\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class AdaptiveLayerVerticalPlacement implements DAGNodePlacementAlgorithm
{
	private final LayoutAdapter adapter;

	AdaptiveLayerVerticalPlacement(LayoutAdapter adapter)
	{
		this.adapter = adapter;
	}

	/**
	 * Lay out the nodes layer by layer. Each layer gets a height made of the
	 * space its intra-layer links need plus the height of its tallest node,
	 * but no less than half of the smallest node height. The heights are then
	 * normalized to sum to one and every node is placed at the center of its
	 * layer.
	 * 
	 * @param nodes
	 *            the nodes of each layer which are laid out
	 * @param dim
	 *            the extent the layout is fitted into
	 */
	@Override
	public void layoutNodes(Node[][] nodes, Dim dim)
	{
		// create an array of nominal layer sizes as defined above.
		double[] layerHeightPercent = new double[nodes.length];
		int[] layerCardinality = new int[nodes.length];
		// The floor is half the smallest nonzero node height, and never more than 0.5.
		double minimumNodeSize = getNodeMinSize(nodes) / 2;
		double layerHeightSum = 0;
		for (int i = 0; i < nodes.length; i++)
		{
			// The cardinality is also published as the layer order in setLayerInfo below.
			layerCardinality[i] = DAG.getMaxLevel(nodes[i]);
			double intraLayerLinkExtent = getIntraLayerLinkExtent(layerCardinality[i],
					getHeightOfExtent(dim));
			double nodeSize = getNodeSize(nodes[i]);
			layerHeightPercent[i] = Math.max(minimumNodeSize, intraLayerLinkExtent + nodeSize);
			layerHeightSum += layerHeightPercent[i];
		}

		for (int i = 0; i < layerHeightPercent.length; i++)
		{
			// Example: raw heights 0.2, 0.3 and 0.5 sum to 1.0 and stay the same. Raw heights 0.4
			// and 0.4 become 0.5 each. A layer set with zero total height would give NaN.
			layerHeightPercent[i] = layerHeightPercent[i] / layerHeightSum;
		}

		double[] layerCenters = createLayerCenters(layerHeightPercent);

		Range[] layout = new Range[nodes.length];
		HashMap<Number, Integer> layoutInfo = new HashMap<Number, Integer>();

		// place the nodes for the current layer.
		for (int layer = 0; layer < nodes.length; layer++)
		{
			layout[layer] = new Range((layerCenters[layer] - layerHeightPercent[layer] / 2),
					(layerCenters[layer] + layerHeightPercent[layer] / 2));

			for (Node node : nodes[layer])
			{
				// place the node at the center of its layer
				node.setY(layerCenters[layer]);

				layoutInfo.put(node.getId(), node.getLayer());
			}
		}

		//Save layer info for user interactions
		SharedLayoutInfo sli = adapter.getSharedLayoutInfo();
		sli.setLayerInfo(layout, layerCardinality, layoutInfo);
	}

	private double[] createLayerCenters(double[] layerHeightPercent)
	{
		double[] layerCenters = new double[layerHeightPercent.length];
		double currentCeiling = 0;
		for (int layer = 0; layer < layerHeightPercent.length; layer++)
		{
			// Layers stack from 0 upward with no gaps. Each center sits at its ceiling plus half
			// its height.
			layerCenters[layer] = currentCeiling + layerHeightPercent[layer] / 2;
			currentCeiling += layerHeightPercent[layer];
		}
		return layerCenters;
	}

	private double getNodeSize(Node[] nodes)
	{
		double maxSize = 0;
		for (Node node : nodes)
		{
			maxSize = Math.max(maxSize, getHeight(node));
		}
		return maxSize;
	}

	private double getNodeMinSize(Node[][] nodes)
	{
		double minSize = 1;
		for (Node[] layer : nodes)
		{
			for (Node node : layer)
			{
				double nodeHeight = getHeight(node);
				// Zero-height nodes, such as dummies, are ignored so they do not collapse the
				// minimum.
				if (nodeHeight > 0.000001)
					minSize = Math.min(minSize, nodeHeight);
			}
		}
		return minSize;
	}

	private double getIntraLayerLinkExtent(int linksBetweenLayers, double domainHeight)
	{
		return (LinkLayout.getGoodSpaceToFit(linksBetweenLayers, domainHeight,
				DAG.getStrokeWidthFromStyle(adapter.getLinkStyle())));
	}

	private double getHeightOfExtent(Dim dim)
	{
		return adapter.isSwapXY() ? dim.getWidth() : dim.getHeight();
	}

	private double getHeight(Node node)
	{
		return adapter.isSwapXY() ? node.getWidth() : node.getHeight();
	}
}
