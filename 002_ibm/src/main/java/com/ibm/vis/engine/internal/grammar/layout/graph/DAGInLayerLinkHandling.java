package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
final class DAGInLayerLinkHandling {
	public static final double DUMMY_NODES_X_OFFSET_FACTOR = 1.0 / 10;
	
	/**
	 * Searches for links within the same layer and inserts dummy nodes to handle
	 * them in a uniform way.  A layer is a row of nodes in the original graph, 
	 * and a row is a an equivalence class of ranks (where the rank is used in algorithms 
	 * to assign graph position in the Y axis).
	 * @param nodes The original graph nodes arranged by layer.
	 * @param links The original graph links.
	 * @return A list with two elements, the first element being an array of the existing
	 * nodes followed by the new dummy nodes, and the second being the new set
	 * of graph links.
	 */
	public static List<Object> insertDummyNodesForLinksInLayers(LayoutAdapter adapter, Node[][] nodes, Node[] extantNodes, Link[] links) {
		
		List<Node> insertedNodes = new ArrayList<Node>();
		
		// The returned node array starts with every existing node in its original order, so
		// dummies are appended after them.
		for (Node node : extantNodes) insertedNodes.add(node);
		
		List<Link>[] linksInLayers = new List[nodes.length];
		for (int ll = 0; ll < nodes.length; ll++) 
			linksInLayers[ll] = new ArrayList<Link>();
		
		List<Link> newLinks = new ArrayList<Link>(); // Links not within same layers
		
		for (Link link : links) {
			// A span of 0 means both endpoints are in the same layer; only these links are
			// candidates for splitting.
			if (link.getSpan() == 0) {
				linksInLayers[link.getFrom().getLayer()].add(link);
				// Checking the X value of the nodes of the same layer to see if there's any node 
				// in between
				Node[] sameLayerNodes = nodes[link.getFrom().getLayer()]; 			
				double xFrom = link.getFrom().getX();
				double xTo = link.getTo().getX();
				
				// Stays true only when no other node in the layer lies strictly between the two
				// endpoints on X.
				boolean linkInLayerCrossesNodes = true;
				
				for (int ii = 0; ii < sameLayerNodes.length; ii++) {
					Node n = sameLayerNodes[ii];
					if (n.getX() > xFrom && n.getX() < xTo ||
						n.getX() < xFrom && n.getX() > xTo) {
						
						
						linkInLayerCrossesNodes = false;
						break;
					} 
				}
				
				// Links with no node between their ends are kept whole; only links that pass over
				// a node are split into two dummies.
				if (linkInLayerCrossesNodes) {
					// considering these links as non-same layer to avoid link overlap
					if (true) {
						newLinks.add(link);
						continue;
					}
					divideLinkSameLayer(adapter, insertedNodes, newLinks, link);
				} else {
					divideLinkSameLayer(adapter, insertedNodes, newLinks, link);
				}
			} else
				newLinks.add(link);
		

		}
		
		List<Object> replacements = new ArrayList<Object>();
		
		replacements.add(insertedNodes.toArray(new Node[insertedNodes.size()]));
		
		// The link list is sorted after all the splitting, so callers get one ordering whatever
		// the insertion order was.
		BasicFactory.sortList(newLinks, new LinkComparator());
		replacements.add(newLinks.toArray(new Link[newLinks.size()]));
		
		return replacements;
	}
		
	/**
	 * Breaks two edges within the same layer in which there is a node in between the two links
	 * @param insertedNodes
	 * @param newLinks
	 * @param link
	 */
	private static void divideLinkSameLayer(LayoutAdapter adapter, List<Node> insertedNodes, List<Link> newLinks, Link link) {
		int layer = link.getFrom().getLayer();
		
		Node a = makeFirstLinkSameLayer(adapter, insertedNodes, newLinks, link);
		Node b = makeInteriorLinkSameLayer(adapter, insertedNodes, newLinks, link, a, layer);
		
		makeFinalLink(newLinks, link, b);		
	}

	/**
	 * @param newLinks
	 * @param link
	 * @param b
	 */
	private static void makeFinalLink(List<Link> newLinks, Link link, Node b) {
		Link newLink = new Link(b, link.getTo());
		newLink.setReversed(link.isReversed());
		
		newLinks.add(newLink);

		b.setOutLink(new Link[] { newLink });
		// The target's in-link is swapped last, so the original link ends up detached from both of
		// its endpoints.
		link.getTo().replaceInlink(link, newLink);		
				
		
	}

	/**
	 * Makes the first link in a link within the same layer
	 * @param insertedNodes
	 * @param newLinks
	 * @param link
	 * @return The new node to link to the other part further on.
	 */
	private static Node makeFirstLinkSameLayer(LayoutAdapter adapter, List<Node> insertedNodes, List<Link> newLinks, Link link) {
		// Dummy ids are negative and taken from the list size before the add, so each dummy gets a
		// distinct id below the existing ones; for example, with 5 extant nodes the first dummy is
		// -5 and the next is -6.
		Node dummy = new Node(-insertedNodes.size());
		dummy.setOrientation(adapter.isSwapXY(), adapter.isReflectY());
		dummy.setLayer(link.getFrom().getLayer());
		DAGNodeInfoSameLayer dagInfo = new DAGNodeInfoSameLayer();
		dagInfo.setOrigFrom(link.getFrom());
		dagInfo.setOrigTo(link.getTo());
		dagInfo.setBelongsTo(link.getFrom());
		dummy.setInfo(dagInfo);
		// Places the dummy one tenth of the way from source to target; for example, from x 2 to x
		// 12 gives x 3.
		dummy.setX(link.getFrom().getX() + (link.getTo().getX() - link.getFrom().getX()) * DUMMY_NODES_X_OFFSET_FACTOR);	
		insertedNodes.add(dummy);
		

		Link newLink = new Link(link.getFrom(), dummy);
		newLink.setReversed(link.isReversed());
		newLinks.add(newLink);
		// The source must point at the new first segment instead of the original link, or the
		// original link would still be traversed.
		link.getFrom().replaceOutlink(link, newLink);
		dummy.inLink = new Link[] { newLink };
		return dummy;
	}

	/**
	 * @param insertedNodes
	 * @param newLinks
	 * @param link
	 * @return
	 */
	private static Node makeInteriorLinkSameLayer(LayoutAdapter adapter, List<Node> insertedNodes, List<Link> newLinks, Link link, Node a, int layer) {
		Node dummy = new Node(-insertedNodes.size());
		dummy.setOrientation(adapter.isSwapXY(), adapter.isReflectY());
		dummy.setLayer(layer);
		DAGNodeInfoSameLayer dagInfo = new DAGNodeInfoSameLayer();
		dagInfo.setOrigFrom(link.getFrom());
		dagInfo.setOrigTo(link.getTo());
		dagInfo.setBelongsTo(link.getTo());
		dummy.setInfo(dagInfo);
		// The mirror of the first dummy, nine tenths of the way along; for example, from x 2 to x
		// 12 gives x 11.
		dummy.setX(link.getFrom().getX() + 
				(link.getTo().getX() - link.getFrom().getX()) * (1.0 - DUMMY_NODES_X_OFFSET_FACTOR));	
		insertedNodes.add(dummy);

		Link newLink = new Link(a, dummy);
		newLink.setReversed(link.isReversed());
		
		newLinks.add(newLink);
		a.outLink = new Link[] { newLink };
		dummy.inLink = new Link[] { newLink };
		return dummy;
	}
	
	/**
	 * Handles one layer.
	 * @param layerLinks
	 * @param layerNodes
	 */
	private static void handleLayer(List<Link> layerLinks, List<Node> layerNodes) {
		BasicFactory.sortList(layerLinks, new LinkComparator());
		BasicFactory.sortList(layerNodes, new NodeComparator());
		
		Map<Node, List<Node>> sourceToNodes = new HashMap<Node, List<Node>>();		
		
		for (Link link : layerLinks) {
			Node source = link.getFrom();
			// The casts need both endpoints to carry DAGNodeInfoSameLayer; the caller only passes
			// links between dummy nodes.
			DAGNodeInfoSameLayer infoSource = (DAGNodeInfoSameLayer) source.getInfo();
			Node target = link.getTo();
			DAGNodeInfoSameLayer infoDest = (DAGNodeInfoSameLayer) target.getInfo();
			
			// A link must sit above every same-layer link already placed at its endpoints or
			// between them, so it takes their maximum level plus one.
			int levelToAssign = Math.max(infoSource.getLevel(), infoDest.getLevel());
			
			for (Node n : getInnerNodes(link, layerNodes))
				levelToAssign = Math.max((
						(DAGNodeInfoSameLayer) n.getInfo()).getLevel(), levelToAssign);
			
			levelToAssign++;
			
			// The map is keyed by target; a second link from the same source into the same target
			// is bumped one level further so the two don't overlap.
			List<Node> nodesFromSource = sourceToNodes.get(target);
			
			if (nodesFromSource == null) {
				nodesFromSource = new ArrayList<Node>();
				nodesFromSource.add(source);
				sourceToNodes.put(target, nodesFromSource);
			}
			
			if (nodesFromSource.contains(source))
				levelToAssign++;

			nodesFromSource.add(source);
			
			infoSource.setLevel(levelToAssign);
			infoDest.setLevel(levelToAssign);

		}
	}
	
	/**
	 * Assigns levels to the dummy nodes reflecting when a link 
	 * within the same layer is going to be put in the same negative level
	 * if there is no overlap among same-layer links.  This information 
	 * will be used later when calculating the final position of the nodes.
	 * @param nodes All the nodes to work on arranged by layer.
	 * @param links All the links of the graph.
	 */
	public static void assignLevelToDummyNodesInSameLayer(Node[][] nodes, Link[] links) {
		List<Link>[] linksInLayers = new List[nodes.length];
		List<Node>[] dummyNodesInLayers = new List[nodes.length];
		for (int ll = 0; ll < nodes.length; ll++) {
			linksInLayers[ll] = new ArrayList<Link>();
			dummyNodesInLayers[ll] = new ArrayList<Node>();
		}
		
		
		for (Link link : links) {
			Node source = link.getFrom();
			int layerSource = source.getLayer();
			Node target = link.getTo();
			int layerTarget = target.getLayer();
			// Only dummy-to-dummy links inside one layer are levelled, and each dummy is recorded
			// once per layer.
			if (source.isDummy() && target.isDummy()) { 
				if (layerSource == layerTarget) {
					linksInLayers[layerSource].add(link);
					if (!dummyNodesInLayers[layerSource].contains(source))
						dummyNodesInLayers[layerSource].add(source);
					if (!dummyNodesInLayers[layerTarget].contains(target))
						dummyNodesInLayers[layerTarget].add(target);
				}
			}

		}
		
		for (int ll = 0; ll < nodes.length; ll++) {
			handleLayer(linksInLayers[ll], dummyNodesInLayers[ll]);
		}
		
	}

	/**
	 * @param link
	 * @param layerNodes
	 * @return
	 */
	private static List<Node> getInnerNodes(Link link, List<Node> layerNodes) {
		// Determining what nodes are between these ones in the graph
		Node source = link.getFrom();
		Node target = link.getTo();
		// Endpoints are ordered by X so the scan below runs left to right whatever the link
		// direction.
		if (source.getX() > target.getX()) {
			Node tmp = source;
			source = target;
			target = tmp;

		}
		
		int si = -1, ti = -1;
		for (int ii = 0; ii < layerNodes.size(); ii++) {
			if (layerNodes.get(ii).getX() >= source.getX()) {
				if (si == -1) si = ii;
				else if (layerNodes.get(ii).getX() >= target.getX() || 
					ii == layerNodes.size()) {
					ti = ii;
					break;
				}
			}
		}
		
		if (si == -1 || ti == -1 || Math.abs(ti - si) <= 0)
			return new ArrayList<Node>();
		
		
			
		return subList(layerNodes, si, ti);
	}
	
	/**
	 * @param layerNodes
	 * @param si
	 * @param ti
	 * @return
	 */
	private static List<Node> subList(List<Node> layerNodes, int si, int ti) {
		List<Node> list = new ArrayList<Node>();
		// Both bounds are inclusive.
		for (int ii = si; ii <= ti; ii++)
			list.add(layerNodes.get(ii));
		return list;
	}

}
