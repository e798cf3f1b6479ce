/*
 * Gives each graph node a layer read from the numeric field that the layout spec names as its
 * layer. Non-dummy nodes whose value is NaN are dropped from the graph, while dummy nodes are
 * always kept. The graph then tidies and reorients its links, and the layer count is taken from
 * the field's maximum.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
		+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
		+ "(C) Copyright IBM Corp. 2012,2013\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
class AssignLayerFromSpec implements DAGLayerAssignmentAlgorithm
{
	private final String layerField;
	private final LayoutAdapter adapter;

	public AssignLayerFromSpec(LayoutAdapter adapter)
	{
		this.adapter = adapter;
		// Stays null when the spec has no layer entry, and is passed to the adapter unchanged.
		this.layerField = 
			adapter.getSpec().layer == null ?
					null :
					adapter.getSpec().layer.$ref;
	}
	public int assignLayers(Graph graph)
	{
		double[] allFieldValuesAsNumeric = adapter.getAllFieldValuesAsNumeric(layerField);
		List<Node> nodes = new ArrayList<Node>();
		for (Node node : graph.nodes)
		{
			if (!node.isDummy())
			{
				// The node's row indexes the per-row value array, so rows and array positions must
				// line up.
				double layer = allFieldValuesAsNumeric[node.getRow()];
				if (!Double.isNaN(layer))
				{
					// Math.floor rounds toward negative infinity, so 2.7 gives layer 2 and -0.5
					// gives layer -1.
					node.setLayer((int) Math.floor(layer));
					nodes.add(node);
				}
			}
			else
			{
				nodes.add(node);
			}
		}
		// The order of the kept nodes is preserved.
		graph.nodes = nodes.toArray(new Node[nodes.size()]);
		// Both link passes run after the node array is replaced, so they see only the kept nodes.
		graph.removeUnwantedLinks();
		graph.reverseLinksIfNeeded();
		// The count comes from the field range rather than the kept nodes, so a maximum of 3.6
		// gives 1 + 3 = 4 layers.
		return 1 + (int) Math.floor(adapter.getFieldRange(layerField).getMax());
	}

}
