/*
 * Spreads the nodes of each layer along the width, keeping the order given by their current x
 * values and centering each layer in the extent. A single node gap serves every layer: the gap
 * that lets the widest layer fill the width when spread over the largest node count. It also sets
 * the shared self-link radius to half the smaller of that gap and the vertical gap between layers.
 * X values are stored as fractions of the width.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
class SymmetricNodePlacement implements DAGNodePlacementAlgorithm{

    protected LayoutAdapter model;

    SymmetricNodePlacement( final LayoutAdapter model ) {
        super();
        this.model = model;
    }

    /**
     * @param levels the nodes grouped per layer.
     */
    @Override
    public void layoutNodes( Node[][] levels, Dim extent ){
        // E.g. width 100, greatest layer width 40 and at most 4 nodes in a layer give (100 - 40) /
        // 3 = 20.
        final double nodeGap = computeHorizontalNodeGap( extent, levels );
        final double vertGap = computeVerticalLayerGap( extent, levels );
        model.getSharedLayoutInfo().setSelfLinkRadius( Math.min( nodeGap, vertGap ) / 2.0 );

        //decide where to set xCoord of nodes left to right.
        for( final Node[] levelNodes : levels ){
            final int[] nodeOrder = getLayerOrder( levelNodes );
            // Layer span is the node widths plus one gap between each pair of neighbours; 4 nodes
            // of width 10 with gap 20 span 100, so curX starts at (100 - 100) / 2 = 0.
            final double totalLayerWidth = nodeGap * (levelNodes.length - 1) + computeLayerWidth( extent, levelNodes );
            double curX = (extent.getWidth() - totalLayerWidth) / 2.0;

            for( int no : nodeOrder ){
                final Node node = levelNodes[no];
                final double w = node.getNodeWidth( extent.getWidth() );
                // The node's center becomes its x; curX then moves past the node and one gap.
                node.setX( (curX + w / 2.0) / extent.getWidth() );
                curX += nodeGap + w;
            }
        }
    }

    private double computeVerticalLayerGap( Dim extent, Node[][] levels ){
        double totalHeight = 0;

        for( Node[] levelNodes : levels )
            totalHeight += computeMaxNodeHeight( extent, levelNodes );
        final double avail = extent.getHeight() - totalHeight;
        // Vertical space left after each layer's tallest node, shared among the gaps between
        // layers.
        return avail / (levels.length - 1);
    }

    private double computeMaxNodeHeight( Dim extent, Node[] levelNodes ){
        double maxNode = 0;
        for( Node node : levelNodes ){
            maxNode = Math.max( maxNode, node.getNodeHeight( extent.getHeight() ) );
        }
        return maxNode;
    }

    private double computeHorizontalNodeGap( Dim extent, Node[][] levels ){
        double totalLayerWidth = 0;
        int maxLayer = 0;

        for( Node[] levelNodes : levels ){
            totalLayerWidth = Math.max( totalLayerWidth, computeLayerWidth( extent, levelNodes ) );
            maxLayer = Math.max( maxLayer, levelNodes.length );
        }
        final double avail = extent.getWidth() - totalLayerWidth;

        // With at most one node per layer no gap lies between nodes, so this value affects only
        // the self-link radius.
        if( maxLayer == 1 ) return avail / 2.0;

        return avail / (maxLayer - 1);
    }


    private double computeLayerWidth( Dim extent, Node[] levelNodes ){
        double res = 0.0;
        for( final Node node : levelNodes ){
            res += node.getNodeWidth( extent.getWidth() );
        }
        return res;
    }


    /**
     * Returns the permutation that BasicFactory.makeSortOrder computes over the current x values;
     * placement walks it from left to right, and subclasses may override it.
     */
    protected int[] getLayerOrder( Node[] levelNodes ){
        //order the nodes by their current x coordinate.
        double[] xCoords = new double[levelNodes.length];
        for( int i = 0; i < levelNodes.length; i ++ )
            xCoords[i] = levelNodes[i].getX();
        return BasicFactory.makeSortOrder( xCoords );
    }
}
