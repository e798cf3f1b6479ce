/*
 * Builds a list of ever coarser graphs from a layout's nodes and links. Each round pairs nodes of
 * the newest graph into GroupedNodes, merges links between the same groups by summing weights, and
 * appends the result. Rounds stop once the newest graph has at most the desired node count, or
 * when a round shrinks it by less than a factor of 1.1. In that case the last graph is dropped.
 * The returned list starts with the input graph and ends with the coarsest.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress;

import com.ibm.vis.engine.internal.grammar.layout.graph.AbstractGraphLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class MultilevelCoarsener{
    /**
     * Index 0 is the input graph; each later entry is one matching round coarser.
     */
    private final List<LiteGraph> graphs;
    private final AbstractGraphLayout model;
    
    public MultilevelCoarsener( AbstractGraphLayout model ){
        this.model = model;
        graphs = new ArrayList<LiteGraph>();
        graphs.add( new LiteGraph( model.getNodes(), model.getLinks() ) );
    }

    public List<LiteGraph> run( int desiredNodes ){
        int curSize = peekTopGraph().getNodesCount();
        for (; curSize > desiredNodes; curSize = peekTopGraph().getNodesCount()) {
            final int prevSize = curSize;
            coarsen( peekTopGraph() );
            // E.g. 100 nodes becoming 95 gives about 1.05, so that graph is removed and the loop
            // stops; a graph with no links comes back unchanged, giving 1.0.
            final float ratioShrunk = (float) prevSize / peekTopGraph().getNodesCount();

            if (ratioShrunk < 1.1) {
                graphs.remove( graphs.size() - 1 );
                break;
            }
        }

        return graphs;
    }



    private void coarsen( LiteGraph toCoarsen ){
        LiteGraph nextGraph = createNodeMatching( toCoarsen );
        graphs.add( nextGraph );
    }

    private final LiteGraph peekTopGraph(){
        return graphs.get( graphs.size() - 1 );
    }   

    private void placeInCenterOfChildren( GroupedNode gn ){
        double totalX = 0;
        double totalY = 0;
        for( int i = 0; i < gn.getChildCount(); i++ ){
            final Node child = gn.getChild( i );         
            final Rect bounds = child.getCurrentBounds();
            totalX += bounds.getCenterX();
            totalY += bounds.getCenterY();
        }        
        gn.moveTo( totalX / gn.getChildCount(), totalY / gn.getChildCount() ); 
    }


    /**
     * Groups each node with its lightest still unmatched neighbour and joins
     * the links between the resulting groups. A graph without links is returned as is.
     */
    private LiteGraph createNodeMatching( LiteGraph toCoarsen ){
        if( toCoarsen.getLinksCount() == 0 ) return toCoarsen;

        // Presence as a key marks a node as still unmatched; the values are unused.
        Map<Node,Node> unmatched = new HashMap<Node,Node>();
        List<Node> toMatch = new ArrayList<Node>();

        LiteGraph next = new LiteGraph( null, null );

        for( Node node : toCoarsen.getNodes() ){
            unmatched.put( node, null );
            toMatch.add( node );
        }

        int groupId = 0;
        while( toMatch.size() > 0 ){

            // Takes the last unmatched node and picks its unmatched neighbour with the smallest
            // weight, if any.
            final Node tail = toMatch.get( toMatch.size() - 1 );
            Node match = null;
            double weight = Double.MAX_VALUE;
            for( Link outLink : tail.getLinks() ){
                final Node next2 = outLink.getOpposite( tail );
                if( unmatched.containsKey( next2 ) && next2.getWeight() < weight ){
                    weight = next2.getWeight();
                    match = next2;
                }
            }

            // Group ids count down from -1.
            final GroupedNode group = new GroupedNode( -- groupId );
            group.setOrientation( model.getAdapter().isSwapXY(), model.getAdapter().isReflectY() );
            next.addNode( group );
            group.addChild( tail );
            // The group weight is the sum of its children's weights.
            group.setWeight( tail.getWeight() + (match == null ? 0 : match.getWeight()) );
            
            // Removing both nodes from both collections keeps them out of later matches.
            toMatch.remove( tail );
            unmatched.remove( tail );
            if( match != null ){
                group.addChild( match );

                toMatch.remove( match );
                unmatched.remove( match );
            }
            placeInCenterOfChildren( group );
        }

        for( Link l : toCoarsen.getLinks() ){
            // The casts rely on the loop above having given every node a group as parent.
            final GroupedNode fromParent = (GroupedNode) l.getFrom().getParent();
            final GroupedNode toParent = (GroupedNode) l.getTo().getParent();
            // Links within one group vanish; links between the same two groups merge, e.g. weights
            // 1 and 2 become one link of weight 3.
            if( fromParent != toParent ){
                final Link prevL = next.getLinkBetween( fromParent, toParent );
                if( prevL == null ){
                    final Link next0 = new Link( fromParent, toParent );
                    next0.setWeight( l.getWeight() );
                    // Attaching the new link to both groups lets getLinkBetween find it for later
                    // links.
                    fromParent.addOutEdge( next0 );
                    toParent.addInEdge( next0 );
                    next.addLink( next0 );
                } else {
                    prevL.setWeight( prevL.getWeight() + l.getWeight() );
                }
            }
        }

        return next;
    }
}
