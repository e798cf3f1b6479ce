/*
 * Keeps a graph's nodes and links, can flip links so none points to a higher layer, and can drop
 * links whose ends are not in its node array.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import java.util.ArrayList;

class Graph {
	public Node[] nodes;
	public Link[] links;

	Graph(final Node[] nodes, final Link[] links) {
		this.nodes = nodes;
		this.links = links;
	}
	
	public void reverseLinksIfNeeded() {
		for (Link link : links) {
			// Only a strictly higher target layer triggers a flip, so links between equal layers
			// keep their direction.
			if (link.getTo().getLayer() > link.getFrom().getLayer())
				link.reverse();
		}
	}

	public void removeUnwantedLinks() {
		ArrayList<Link> usefullLinks = new ArrayList<Link>();
		for (int i = 0; i < links.length; i++) {
			Node from = links[i].getFrom();
			Node to = links[i].getTo();
			if (isNodeAvailable(from) && isNodeAvailable(to))
				usefullLinks.add(links[i]);
		}
		links = usefullLinks.toArray(new Link[usefullLinks.size()]);
	}

	/**
	 * Matches by reference rather than equals, so a distinct but equal Node counts as absent.
	 */
	private boolean isNodeAvailable(Node node) {
		for (Node n : nodes) {
			if (n == node)
				return true;
		}
		return false;
	}
}
