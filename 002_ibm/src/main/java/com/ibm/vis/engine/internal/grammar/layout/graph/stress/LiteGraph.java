/*
 * Holds one graph as plain lists of nodes and links. The constructor copies the given arrays into
 * new lists, treating null as empty. The getters hand out those live lists, so adding to them
 * changes the graph. attachLinksToNodes rewrites each node's in and out arrays from the link list,
 * while getLinkBetween searches the links already attached to the from node.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress;

import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class LiteGraph {
    private final List<Node> nodes;
    private final List<Link> links;
    
    public LiteGraph( Node[] n, Link[] l ) {
        super();
        nodes = new ArrayList<Node>();
        links = new ArrayList<Link>();
        if (n != null) {
            for (Node node : n) {
                nodes.add(node);
            }
        }
        if (l != null) {
            for (Link link : l) {
                links.add(link);
            }
        }
    }

    public final int getLinksCount() {
        return links.size();
    }

    public final int getNodesCount() {
        return nodes.size();
    }

    public final List<Link> getLinks() {
        return links;
    }

    public final List<Node> getNodes() {
        return nodes;
    }
    
    public final void addNode( Node node ) {
        nodes.add( node );
    }

    public final void addLink( Link link ) {
        links.add( link );
    }

    public Link getLinkBetween( Node from, Node to ){
        // Matches on the far end of each link that from.getLinks() reports and returns the first
        // hit, or null.
        for( Link out : from.getLinks() ){
            if( out.getOpposite( from ) == to )
                return out;
        }
        return null;
    }

    public void attachLinksToNodes(){
        Map<Node,List<Link>> inLinks = new HashMap<Node,List<Link>>();
        Map<Node,List<Link>> outLinks = new HashMap<Node,List<Link>>();
        for( Node n : nodes ){
            inLinks.put( n, new ArrayList<Link>() );
            outLinks.put( n, new ArrayList<Link>() );
        }
        for( Link l : links ){
            // Requires both ends of every link to be in this graph's node list, or get returns
            // null.
            inLinks.get( l.getTo() ).add( l );
            outLinks.get( l.getFrom() ).add( l );
        }
        for( Node n : nodes ){
            final List<Link> ins = inLinks.get( n );
            final List<Link> outs = outLinks.get( n );
            // Nodes without links receive empty arrays.
            n.setInLink( ins.toArray( new Link[ins.size()] ) );
            n.setOutLink( outs.toArray( new Link[outs.size()] ) );        
        }
    }
}
