/*
 * Finds a node on the deepest breadth-first level reached from the starting nodes, together with
 * that level. Each markNode call overwrites result and distance, and levels are marked in rising
 * depth. So after execute they hold the last node marked on the deepest level.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.util;

import com.ibm.vis.engine.internal.grammar.layout.graph.AbstractGraphLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Graphics Library\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Farthest extends BFS {
	
    /**
     * result stays null, and distance 0, until a node has been marked.
     */
    private Node result = null;
    private int distance;

    public Node getResult() {
    	return this.result;
    }
    
    public int getDistance() {
    	return this.distance;
    }    
    public Farthest(AbstractGraphLayout graph, boolean directed) {
        super(graph, directed);
    }  
	@Override
	protected void markNode(Node node) {
		super.markNode(node);
        this.result = node;
        distance = this.depth;
	}
}
