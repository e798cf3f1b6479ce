/*
 * Walks graph nodes breadth-first, one level at a time, from a set of starting nodes, with hooks
 * for subclasses. execute clears the visited map and calls bfsVisit. bfsVisit marks the current
 * level and collects the unmarked neighbours into the next level. processNextLevel then raises
 * depth and recurses on that level, until a level is empty or depth reaches bound. Subclasses
 * override markNode and isMarkedNode to keep visited state elsewhere, and override discoverLink to
 * act on the links they traverse.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.util;

import com.ibm.vis.engine.internal.grammar.layout.graph.AbstractGraphLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Graphics Library\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
abstract public class BFS {
    
	protected final AbstractGraphLayout graph;
	protected final Map<Node,Object> visitedItems;
    protected final boolean directed;
    protected int depth = 0;
    /**
     * This is the last level whose nodes get marked; their neighbours are not queued. For example,
     * on the chain A-B-C starting at A with bound 1, only A and B are marked.
     */
    public int bound = Integer.MAX_VALUE;
    
    public BFS(AbstractGraphLayout graph, boolean directed) {
        this.graph = graph;
        this.directed = directed;
        visitedItems = new HashMap<Node,Object>();
    }
	
    public void execute(List<Node> startingNodes) {
        // Clearing before and after lets one instance run again and drops node references once the
        // walk ends.
        visitedItems.clear();
        bfsVisit(startingNodes);
        visitedItems.clear();
    }   
    
    protected void bfsVisit(List<Node> foci) {
    	if (foci.isEmpty()) return;            
    	
    	Map<Node,Object> nextLevel = new HashMap<Node,Object>( );            
    	Map<Object,Node> processedFoci = new HashMap<Object,Node>();
    	for (Node item : foci){
    		processedFoci.put(item, item);
    		// The whole level is marked before any links are scanned, so nodes on the same level
    		// never queue each other as neighbours.
    		markNode(item);
    	}
        if (depth == bound) {
            return;
        }
    	
    	Link[] links; 
    	ArrayList<Node> next = new ArrayList<Node>();
    	for (Node node : foci) {
    		// A directed walk follows only outgoing links; an undirected walk follows every link.
    		links = directed ? node.getOutLink() : node.getLinks();
    		for (Link child : links) {
    			Node childNode = child.getOpposite( node ); 
    			if (!isMarkedNode(childNode)) {
    				// This fires for each link that reaches an unmarked node. A child reached from
    				// two parents gets two discoverLink calls but is queued once.
    				discoverLink( child, node );
    				if (!nextLevel.containsKey(childNode)){
    					nextLevel.put(childNode, childNode);
    					next.add(childNode);
    				}
    			}
    		}
    	}
    	// The recursion gets one frame deeper for each level of the graph.
    	processNextLevel( next);
    }    	
    

    protected boolean isMarkedNode(Node node) {
    	return this.visitedItems.containsKey(node);
    }
    
    protected void markNode(Node node) {
    	 this.visitedItems.put(node, node);
    	 return;
    }

    protected void discoverLink(Link link, Node from) {
    	// hook for subclasses
    }    
    
    protected void processNextLevel(List<Node> nextNodes) {           
        depth++;
        bfsVisit(nextNodes);
    }    
}
