/*
 * Places the nodes of each layer vertically by splitting the unit range into equal bands, one per
 * layer, and setting each node's y to the middle of its band. It sets y only, and only the layer
 * index decides the position. It then records the bands, each layer's maximum level and a map from
 * node id to layer in the adapter's shared layout info, so later steps can read them.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;

import java.util.HashMap;
import java.util.Map;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
		+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright IBM Corp. 2012\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
class CenteredInLayer implements DAGNodePlacementAlgorithm
{

	private final LayoutAdapter adapter;

	CenteredInLayer(LayoutAdapter adapter)
	{
		this.adapter = adapter;
	}
	public void layoutNodes(Node[][] layeredNodes, Dim nodeRadius)
	{
		int maxLevels[] = new int[layeredNodes.length];
		Range[] yRanges = new Range[layeredNodes.length];
		HashMap<Number, Integer> nodesLayers = new HashMap<Number, Integer>();
		// The array index i decides the band, so the array order of the layers is their
		// top-to-bottom order.
		for (int i = 0; i < layeredNodes.length; i++)
		{
			Node[] nodes = layeredNodes[i];
			// This stores each layer's value from DAG.getMaxLevel next to its band.
			maxLevels[i] = DAG.getMaxLevel(nodes);
			// With 4 layers, layer 1 covers [0.25, 0.5] and its nodes sit at y = 0.375.
			Range yRange = new Range(((double) i / (double) layeredNodes.length), ((double) (i + 1) / (double) layeredNodes.length));
			yRanges[i] = yRange;
			final double mid = yRange.mid();
			for (Node node : nodes)
			{
				node.setY(mid);
				// This records the node's own layer value, which is not necessarily the array
				// index i, and a repeated id keeps the last value.
				nodesLayers.put(node.getId(), node.getLayer());
			}
		}
		adapter.getSharedLayoutInfo().setLayerInfo(yRanges, maxLevels, nodesLayers);
	}
}
