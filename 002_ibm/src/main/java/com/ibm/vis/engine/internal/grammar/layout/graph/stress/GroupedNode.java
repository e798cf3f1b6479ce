/*
 * A node that stands for a group of child nodes in a coarsened graph. Adding a child makes this
 * group the child's parent and grows the group's real width and height by the child's bounds.
 * Links are added one at a time by copying the in or out array into one a slot longer. Each
 * addition also resets the inherited links and neighbors fields to null.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress;

import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class GroupedNode extends Node{
    private final List<Node> children;

    public GroupedNode( int id ){
        super( id );
        // Empty arrays rather than null let the edge adders copy them with no special case.
        outLink = inLink = new Link[0];
        children = new ArrayList<Node>();
    }

    public void addChild( Node node ){
        children.add( node );
        node.setParent( this );

        final Rect bounds = node.getCurrentBounds();
        realWidth += bounds.getWidth();
        realHeight += bounds.getHeight();
    }

    public int getChildCount(){
        return children.size();
    }

    public Node getChild( int i ){
        return children.get( i );
    }

    public void addOutEdge( Link link ){
        Link[] nlinks = new Link[outLink.length + 1];
        for( int i = 0; i < outLink.length; i ++ )
            nlinks[i] = outLink[i];
        nlinks[outLink.length] = link;
        outLink = nlinks;
        links = null;
        neighbors = null;
    }

    public void addInEdge( Link link ){
        Link[] nlinks = new Link[inLink.length + 1];
        for( int i = 0; i < inLink.length; i ++ )
            nlinks[i] = inLink[i];
        nlinks[inLink.length] = link;
        inLink = nlinks;
        links = null;
        neighbors = null;
    }
}
