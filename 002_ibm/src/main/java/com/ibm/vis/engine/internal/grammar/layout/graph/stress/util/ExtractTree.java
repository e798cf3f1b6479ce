/*
 * Builds a spanning forest over the layout's nodes by running the inherited breadth-first search
 * once per connected part, each time starting from a central node. calculate walks every node, and
 * one not yet covered gets a center from findCenter. A search from that center fills the children
 * map through the markNode and discoverLink hooks, and markHandled then flags the whole tree so
 * none of its other nodes starts a new search. The returned roots and getChildren together
 * describe the forest.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.util;

import com.ibm.vis.engine.internal.grammar.layout.graph.AbstractGraphLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ExtractTree extends BFS {
	
	/**
	 * Maps each parent to its child list; a key being present means the node is already in some
	 * tree, which stops discoverLink from adding it twice. It is cleared only at the start of
	 * calculate, so it accumulates entries across all trees.
	 */
	private final Map<Node,List<Node>> children= new HashMap<Node,List<Node>>();
	
	
	public ExtractTree(AbstractGraphLayout graph,
			boolean considerLinkDirection) {
		super(graph, considerLinkDirection);
		// Only undirected traversal is supported.
		assert !considerLinkDirection;
		
	}
	
	public List<Node> calculate() {
		children.clear();
		List roots= new ArrayList();
		Map rootFlags = new HashMap();
		Iterator<Node> e = Arrays.asList(graph.getNodes()).iterator();
		while(e.hasNext()) {
			Node n = e.next();
			if(!rootFlags.containsKey(n)) {
				Node root = findCenter(n);
				List startNodes = new ArrayList();
				startNodes.add(root);
				execute(startNodes); // tree build
				roots.add(root);
				markHandled(root, rootFlags);
			}
		}
		return roots;
	}
	
	/**
	 * Returns null for a node that calculate has not placed in a tree.
	 */
	public List<Node> getChildren(Node node) {
		return children.get(node);
		
	}
	
	/**
	 * The recursion relies on every tree node having a list, which markNode and discoverLink both
	 * provide.
	 */
	private void markHandled(Node root, Map<Node,Object> visitedFlags) {
		visitedFlags.put(root, root);
		List childNodes = children.get(root);
		Iterator e = childNodes.iterator();
		while(e.hasNext()) {
			markHandled((Node) e.next(), visitedFlags);
			
		}
		
	}
	
	@Override
	protected void markNode(Node n) {
		super.markNode(n);
		children.put(n, new ArrayList<Node>());
	}

	@Override
	protected void discoverLink(Link l, Node e) {
		super.discoverLink(l, e);
		Node f= l.getOpposite(e);
		if(!children.containsKey(f)) {
			// The first link that reaches f makes it a child; later links to f are ignored, which
			// keeps the result a tree.
			children.get(e).add(f);
			children.put(f, new ArrayList<Node>());
			
		}
		
	}

	private Node findCenter(Node n) {
		// repeatedly jump to the farthest node until the distance stops growing,
		// then take the node farthest from both ends
		
		Farthest farthest1 = findFarthest(n);
		Node farthestNode1= farthest1.getResult();
		int distance1= farthest1.getDistance();
		Node currentNode= n;
		
		// Example: if the searches give distances 3, then 5, then 5, the loop stops on the third
		// round. The center then comes from that round's currentNode and farthestNode1.
		while(true) {
			Farthest farthest2= findFarthest(farthestNode1);
			Node farthestNode2= farthest2.getResult();
			int distance2= farthest2.getDistance();
			if(distance2 <= distance1) {
				Farthest farthest3= findFarthestPair(currentNode, farthestNode1);
				return farthest3.getResult();
			}
			currentNode = farthestNode1;
			farthestNode1= farthestNode2;
			distance1 = distance2;
		}
		
	}
	
	private Farthest findFarthest(Node n) {
		List args = new ArrayList();
		args.add(n);
		Farthest result= new Farthest(graph, false);
		result.execute(args);
		return result;
	}
	
	/**
	 * Both nodes are passed as start nodes of a single search.
	 */
	private Farthest findFarthestPair(Node n1, Node n2) {
		List args = new ArrayList();
		args.add(n1);
		args.add(n2);
		Farthest result = new Farthest(graph, false);
		result.execute(args);
		return result;
	}

}
