/*
 * Writes each node's breadth-first level from the foci into its info field, and uses that field in
 * place of the visited map as the marker. execute first sets every node's info to
 * Integer.MAX_VALUE, which isMarkedNode reads as unvisited. Nodes that are never reached, or that
 * lie beyond bound, keep that value.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.util;

import com.ibm.vis.engine.internal.grammar.layout.graph.AbstractGraphLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Graphics Library\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DepthAssignation extends BFS{

    public DepthAssignation(AbstractGraphLayout graph, boolean directed) {
		super(graph, directed);
	}

	public void execute( List<Node> foci)  { 
        Node[] nodes = graph.getNodes();
        for (Node node : nodes) {
            node.setInfo( Integer.MAX_VALUE);
        }
        super.execute(foci);
	}        
		
	@Override
	protected void markNode(Node node) {
		node.setInfo(depth);
	}
	
	@Override
	protected boolean isMarkedNode(Node node) {
		// The cast depends on execute having stored an Integer in the info of every node.
		return (Integer)node.getInfo() < Integer.MAX_VALUE;
	}
}
