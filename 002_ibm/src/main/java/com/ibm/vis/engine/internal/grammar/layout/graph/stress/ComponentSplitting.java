/*
 * Splits a graph into connected components and can later move them apart. The constructor labels
 * each node with a component index in its info slot, found by a recursive walk over neighbours. It
 * then builds one LiteGraph per label holding that component's nodes and links. combine wraps each
 * component in a circle around the mean of its node centers and asks BubbleLayout to place circles
 * of those radii, each widened by half the padding. It then shifts every node of a component by
 * the offset from its old circle center to the placed one.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress;

import com.ibm.vis.engine.internal.grammar.layout.BubbleLayout;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.layout.graph.AbstractGraphLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class ComponentSplitting{
    /**
     * Nodes whose info slot is overwritten with their component index.
     */
    final Node[] nodes;

    /**
     * One graph per component, indexed by the label from markNodesWithComponent.
     */
    final LiteGraph[] components;


    public static ComponentSplitting fromLayout( AbstractGraphLayout model ){
        return new ComponentSplitting( model.getNodes(), model.getLinks() );
    }

    public static ComponentSplitting fromLiteGraph( LiteGraph graph ){
        // The lists are turned into arrays because the constructor takes arrays.
        final Node[] nodes = graph.getNodes().toArray( new Node[graph.getNodes().size()] );
        final Link[] links = graph.getLinks().toArray( new Link[graph.getLinks().size()] );
        return new ComponentSplitting( nodes, links );
    }

    ComponentSplitting( Node[] nodes, Link[] links ){
        this.nodes = nodes;

        final int componentsCount = markNodesWithComponent();
        components = new LiteGraph[componentsCount];
        for( int i = 0; i < componentsCount; i ++ )
            components[i] = new LiteGraph( null, null );
        for( Node n : nodes ){
            // The cast relies on the info slot holding the Integer label set above.
            final int componentIndex = (Integer) n.getInfo();
            components[componentIndex].addNode( n );
        }
        for( Link link : links ){
            // A link is filed under the component of its from node.
            final int componentIndex = (Integer) link.getFrom().getInfo();
            components[componentIndex].addLink( link );
        }
    }

    public final LiteGraph[] getComponents(){
        return components;
    }

    /**
     * Moves the components so that their spanning circles don't intersect.
     */
    public void combine( LayoutAdapter model, Dim extent, double padding ){
        // With zero or one component there is nothing to separate.
        if( components.length < 2 ) return;

        final Shape[] limitingShapes = new Shape[components.length];
        final double[] r = new double[components.length];
        for( int i = 0; i < components.length; i ++ ){
            limitingShapes[i] = getSpanningCircle( components[i], extent );
            // Adding half the padding to each radius adds a full padding between two circles that
            // just touch.
            r[i] = ((Circle) limitingShapes[i].getGeom()).getR() + padding / 2;
        }

        final BubbleLayout bubbleLayout = new BubbleLayout( model, true );
        final Point[] centers = bubbleLayout.placeSimpleCircles( r, extent );

        for( int i = 0; i < components.length; i ++ ){
            // Applying one offset to every node moves the component rigidly.
            final double dx = centers[i].getX() - limitingShapes[i].getX();
            final double dy = centers[i].getY() - limitingShapes[i].getY();
            for( Node n : components[i].getNodes() )
                n.moveBy( dx, dy );
        }
    }

    public Shape getSpanningCircle( LiteGraph component, Dim extent ){
        double X = 0;
        double Y = 0;
        for( Node node : component.getNodes() ){
            X += node.getCurrentBounds().getCenterX();
            Y += node.getCurrentBounds().getCenterY();
        }
        Point center = new Point( X / component.getNodesCount(), Y / component.getNodesCount() );

        double radius = getFurthest( center, component.getNodes(), extent );

        return ShapeFactory2.CreateCircle( center.getX(), center.getY(), radius );
    }


    public double getFurthest( Point center, List<Node> nodes, Dim extent ){
        double r = 0;
        for( Node node : nodes ){
            final Point cur = new Point( node.getX(), node.getY() );
            final Rect bounds = node.getCurrentBounds();
            // Distance to the node's point plus half its bounds diagonal; e.g. a node 3 away with
            // 6 by 8 bounds reaches 3 + 5 = 8.
            double curR = center.distance( cur ) + Math.sqrt( Math.pow( bounds.getWidth(), 2.0 ) + Math.pow( bounds
                    .getHeight(), 2.0 ) ) / 2.0;
            if( curR > r ){
                r = curR;
            }
        }
        return r;
    }

    private int markNodesWithComponent(){
        // Info slots are cleared first so that null means unvisited.
        for( Node n : nodes )
            n.setInfo( null );

        int currentLabel = 0;
        for( Node n : nodes ){
            if( n.getInfo() == null ){
                // Each node still unlabelled starts a new component; the returned count equals the
                // number of labels used.
                markConnected( n, currentLabel );
                currentLabel ++ ;
            }
        }
        return currentLabel;
    }

    private void markConnected( Node node, int currentLabel ){
        node.setInfo( currentLabel );

        for( Node neighboor : node.getNeighbors() )
            if( neighboor.getInfo() == null )
                markConnected( neighboor, currentLabel );
    }


}
