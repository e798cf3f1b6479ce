/*
 * Lays out a coarsening hierarchy from the coarsest graph down to the finest. The list is consumed
 * from its end, and run leaves it empty. Each graph in turn is removed and laid out by a copy of
 * the stress layout. If a finer graph remains, its nodes are first placed near their parents' new
 * positions.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress;

import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class MultiLevelUncoarsener{
    private List<LiteGraph> graphs;

    private StressLayout layout;
    /**
     * Radius of the nudge around the averaged position, so children of one parent do not land on
     * the same point.
     */
    private static final double OFFSET_RADIUS = 0.1f;

    private Dim extent;
    
    public MultiLevelUncoarsener(StressLayout layout, List<LiteGraph> graphs, Dim extent){
        this.graphs = graphs;
        this.layout = layout;
        this.extent = extent;
    }

    public void run(){
        while( graphs.size() > 0 ){
            final LiteGraph gr = graphs.get( graphs.size() - 1 );
            graphs.remove( gr );
            
            // The count of graphs still left is passed as the level argument, so the finest graph
            // gets 0.
            final StressLayout sl = layout.copy( gr.getNodes(), gr.getLinks(), graphs.size(), false );
            sl.doLayout( extent );  
            
            if( graphs.size() > 0 ){
                final LiteGraph next = graphs.get( graphs.size() - 1 );
                projectPositionsToChildren( next );
            }
        }    
    }

    private void projectPositionsToChildren( LiteGraph next ){
        final double multNodes = (2.0 * Math.PI) / next.getNodesCount();
        int up = 0;
        for( Node cur : next.getNodes() ){
            final Node parent = cur.getParent();
            if( parent == null ) continue;            
            
            //nudge cur
            double x = parent.getX();
            double y = parent.getY();
            int n = 1;

            for( Link l : cur.getLinks() ){
                final Node other = l.getOpposite( cur ).getParent();
                x += other.getX();
                y += other.getY(); 
                n ++ ;
            }
            x /= n; 
            y /= n;  
            
            final double angle = (double) up * multNodes;
            // Angles advance 37 slots of 2π/count at a time; with 10 nodes the slots visited are
            // 0, 7, 4, 1, 8 and so on.
            up = (( up + 37 ) % next.getNodesCount());
            x += OFFSET_RADIUS * Math.cos( angle );
            y += OFFSET_RADIUS * Math.sin( angle );
            cur.moveTo( x, y );
        }
    }
}
