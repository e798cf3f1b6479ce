package com.ibm.vis.engine.internal.grammar.layout.graph;

class LongestDistanceToTerminal implements DAGLayerAssignmentAlgorithm {

	@Override
	public int assignLayers(Graph grph) {
		int maxLayer = 0;
		// assign initial layers
		for (Node n : grph.nodes) {
			n.setInfo(null);
		}
		for (Node n : grph.nodes) {
			// Layer first holds the longest path to a sink, so sinks are layer 0 and sources are
			// highest; assumes an acyclic graph, or the recursion does not end.
			n.setLayer(distanceToFarthestSink(n));
			maxLayer = Math.max(maxLayer, n.getLayer());
		}

		// drop nodes into lowest possible places - everything sits on sink layer
		// and migrates towards the source
		int finalLayerCount = maxLayer + 1;
		// Working downward from just below the top, each node with sources moves up to sit one
		// layer below its lowest source, so a layer is final before nodes under it use it.
		for (int l = finalLayerCount - 2; l >= 0; l--) { // the top layer holds only sources and is already correct
			for (Node n : grph.nodes)
				// move toward the closest in-link source
				if ((n.getLayer() == l) && (n.inLink.length > 0)) {
					int minSlot = finalLayerCount;
					for (Link e : n.inLink)
						minSlot = Math.min(minSlot, e.getFrom().getLayer());
					n.setLayer(minSlot - 1); // place the node one layer next to its nearest in-link source
				}
		}
		return finalLayerCount;
	}

	private int distanceToFarthestSink(Node n) {
		// Info caches computed distances so shared descendants are computed once; it was cleared
		// first so stale values are not reused.
		if (n.getInfo() != null)
			return (Integer) n.getInfo(); // already computed 
		int currMax = 0;
		for (Link e : n.getOutLink())
			currMax = Math.max(currMax, distanceToFarthestSink(e.getTo()) + 1);
		n.setInfo(currMax);
		return currMax;
	}

}
