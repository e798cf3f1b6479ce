/*
 * Gives each layer of a layered graph a coordinate across the layering axis, stored as a fraction
 * of the span: the extent width when the adapter swaps axes, otherwise its height. The first layer
 * touches the 0 edge, the last touches the far edge, and equal gaps separate them, with each layer
 * as thick as its tallest node. It then passes a contiguous band, a max level per layer and a
 * node-id-to-layer map to the adapter's shared layout info.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;

import java.util.HashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
class SpreadLayersToEdge implements DAGNodePlacementAlgorithm{

    private final LayoutAdapter model;

    SpreadLayersToEdge( final LayoutAdapter model ) {
        super();
        this.model = model;
    }

    /**
     * @param nodesByLevel the nodes grouped per layer.
     */
    @Override
    public void layoutNodes( Node[][] nodesByLevel, Dim extent ){
        final int layersCount = nodesByLevel.length;
        // With no layers nothing is placed or published.
        if( layersCount == 0 ) return;

        Range[] ranges  = new Range[layersCount];
        int[]   levels  = new int[layersCount];
        HashMap<Number,Integer> nodeIdToLayer = new HashMap<Number,Integer>();
        double span;

        // A single layer is centered at 0.5 and owns the whole band, which keeps the division by
        // layersCount - 1 below from running.
        if( layersCount == 1 ){
            levels[0] = DAG.getMaxLevel( nodesByLevel[0] );
            ranges[0] = new Range( 0.0, 1.0 );
            setLayerY( nodesByLevel[0], 0.5, nodeIdToLayer );
        } else {
            span = model.isSwapXY() ? extent.getWidth() : extent.getHeight();

            final double[] nodeHeights = new double[layersCount];
            final double totalNodeHeight = computeNodeHeights( nodesByLevel, nodeHeights, span );

            // Free space is split evenly between the layersCount - 1 gaps; e.g. span 100 and
            // thicknesses 10, 20, 10 give a gap of 30.
            final double gap = (span - totalNodeHeight) / (layersCount - 1);
            double runningY = 0;

            for( int i = 0; i < layersCount; i ++ ){
                final double h = nodeHeights[i];
                final double centerY = runningY + h / 2.0;

                // In that example the centers fall at 5, 50 and 95, stored as 0.05, 0.5 and 0.95.
                setLayerY( nodesByLevel[i], centerY / span, nodeIdToLayer );
                final double maxY = centerY + h / 2.0; //just keep in screen coordinates
                levels[i] = DAG.getMaxLevel( nodesByLevel[i] );

                // Each band starts where the previous one ended, the first at 0 and the last
                // stretched to 1, giving [0, 0.1], [0.1, 0.6], [0.6, 1] in the example.
                if( i == 0 ) ranges[i] = new Range( 0.0, maxY / span );
                else if( i < nodesByLevel.length - 1 ) ranges[i] = new Range( ranges[i-1].getMax(), maxY / span );
                else ranges[i] = new Range( ranges[i-1].getMax(), 1.0 );

                // The next layer's near edge sits one gap past this layer's far edge.
                runningY = maxY + gap;
            }
        }
        model.getSharedLayoutInfo().setLayerInfo( ranges, levels, nodeIdToLayer );
    }

    private static void setLayerY( Node[] nodes, double val, HashMap<Number, Integer> nodeIdToLayer ){
        for( Node n : nodes ){
            n.setY( val );
            nodeIdToLayer.put( n.getId(), n.getLayer() );
        }
    }

    private static double computeNodeHeights( Node[][] nodes, double[] nodeHeights, double span ){
        final int levels = nodes.length;
        double totalNodeHeight = 0;

        for( int l = 0; l < levels; l ++ ){
            double nodeHeight = 0;
            // Thickness is the largest node height measured against the span; an empty layer
            // counts as 0.
            for( Node n : nodes[l] )
                nodeHeight = Math.max( nodeHeight, n.getNodeHeight( span ));

            nodeHeights[l] = nodeHeight;
            totalNodeHeight += nodeHeight;
        }
        return totalNodeHeight;
    }


}
