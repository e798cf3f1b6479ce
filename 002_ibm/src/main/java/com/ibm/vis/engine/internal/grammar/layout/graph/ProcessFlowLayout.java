/*
 * Lays out a process-flow graph on an integer grid, then turns the grid into pixel positions for
 * the node shapes. makeElementShapes builds the graph and splits it into components. For each
 * component, layout reduces the links to a tree by direction priority, places the nodes on grid
 * cells by walking that tree, and packs columns and rows using node sizes. Components are placed
 * left to right, and the result is shifted to start at 0,0. The shape list and total size stay
 * cached until prepareForNewRows clears them.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.grammar.layout.Layout;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.ComponentSplitting;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.LiteGraph;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.LevelsSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright(	"\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" +
			"(C) Copyright IBM Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\n" +
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n" )
@OnDemandLoad("com/ibm/vis/layers/graphLayoutsLayer")
public class ProcessFlowLayout extends Layout
{
    /**
     * Field refs of the first and second levels; when set, a row's numeric value for them fixes
     * its grid column or row, overriding the cell derived from links.
     */
    private final String xID;
    private final String yID;
    /**
     * Cached result of makeElementShapes; null means the layout must be rebuilt, which
     * prepareForNewRows forces.
     */
    private ArrayList<Shape> shapes;
    /**
     * Padded total size computed by makeShapes and returned by getPreferredSize.
     */
    private Dim size;
    /**
     * Gap between grid columns (width) and rows (height); layout recomputes it for each component,
     * so the gap after a component and the final padding use the most recently laid out one.
     */
    private Dim spacing;
    
    
    public ProcessFlowLayout(LayoutAdapter specLayout)
    {
        super(specLayout);
        
        LevelsSpec[] levels = specLayout.getSpec().levels;
        
        this.xID = (levels != null && levels.length > 0) ? levels[0].field.$ref : null;
        this.yID = (levels != null && levels.length > 1) ? levels[1].field.$ref : null;
    }
    
    
    /**
     * The 600x600 target is ignored; makeElementShapes fills size as a side effect, and a cached
     * layout is reused unchanged.
     */
    @Override 
    public Dim getPreferredSize(int index)
    {
        // Do the hard work and cache.
        makeElementShapes(index, new Dim(600,600));
        return size;
    }


    /**
     * The layout reads each node's shape bounds for spacing and column sizes, so shapes must exist
     * before it runs.
     */
    @Override
    public boolean needsAestheticsPreApplied()
    {
        return true;
    }


    @Override
    public void prepareForNewRows(int index)
    {
        // Clear out cached info.
        shapes = null;
    }
    
    
    @Override
    public List<Shape> makeElementShapes(int index, Dim target)
    {
        // We don't care about changing target size.
        if ( shapes == null )
        {
            // Initially assign nodes and put them through an initial layout.
            LiteGraph graph = new GraphBuilder( adapter ).build( false );
            
            // Break into components
            ComponentSplitting splitting = ComponentSplitting.fromLiteGraph( graph );
            
            // X offset for the next component: each component is translated right so it starts at
            // the previous one's right edge plus the horizontal spacing.
            double left = 0;
            
            // Lay out each component and place it to the right of the previous one
            for ( LiteGraph comp : splitting.getComponents() )
            {
                layout(comp);
                
                double max = 0;
                
                for ( Node node : comp.getNodes() )
                {
                    // Shifts along X only; distribute has already positioned this component
                    // starting from pos 0.
                    node.getShape().affine(1, left, 1, 0, false);

                    max = Math.max( max, node.getShape().getBounds().getX2() );
                }

                // Example: a rightmost edge of 250 and a spacing width of 40 shift the next
                // component by 290.
                left = max + spacing.getWidth();
            }
            
            // Now shift the combined shapes so they start at 0,0
            makeShapes( graph.getNodes() );
        }
        return shapes;
    }
    
    
    /**
     * Collects the node shapes and shifts them so that their padded
     * combined bounds start at 0,0.
     * 
     * @param nodes
     */
    private void makeShapes(List<Node> nodes)
    {
        this.shapes = new ArrayList<Shape>();
        
        Rect allBounds = null;
        
        for ( Node node : nodes )
        {
            Shape shape = node.getShape();
            this.shapes.add(shape);
            // The first shape's bounds are copied, so extending the union leaves that shape's own
            // bounds untouched.
            if ( allBounds == null )
            {
                allBounds = shape.getBounds().copy();
            }
            else
            {
                allBounds.extendToRect( shape.getBounds() );
            }
        }
        
        // Add a bit of padding
        double amount = Math.min( spacing.getWidth(), spacing.getHeight() ); 
        // Grows the union by the smaller spacing dimension; example, spacing 40x30 gives a margin
        // of 30.
        allBounds = (Rect) allBounds.expand( amount );
        
        // The same margin is published as the minimal node separation in the shared layout info.
        adapter.getSharedLayoutInfo().setMinimalNodeSeparation( amount );
        
        // Adjust to start 0,0
        for ( Shape shape : shapes )
        {
            // Translating by the negated origin puts the padded box's top-left corner at 0,0.
            shape.affine( 1, -allBounds.getX(), 1, -allBounds.getY(), false );
        }
        
        // Store the current dimensions
        this.size = new Dim( allBounds.getWidth(), allBounds.getHeight() );
    }

    
    /**
     * Runs the per-component steps in a fixed order: merge links into a tree of proxy nodes, pick
     * spacing, assign grid cells, then convert columns and rows to pixels. The proxies share
     * shapes with the component nodes, so moving a proxy's shape moves the real shape.
     */
    private void layout(LiteGraph comp)
    {
        // Denest (or merge nodes) if the link has a grouping type
        LiteGraph graph = makeMaximalSubgraph( comp ); 
        
        // Spacing is derived from the node sizes of the component
        spacing = getGoodSpacing( comp.getNodes() );
        
        // Sort the nodes into the best grid row, column based on their groups
        placeOnGrid( graph.getNodes() );
        
        // Only shape bounds change in distribute, so the row pass still groups by the untouched
        // grid Y coordinates.
        distribute(graph, spacing.getWidth(), false);
        distribute(graph, spacing.getHeight(), true);
    }
    
    
    /**
     * Groups the nodes into columns (or rows) by grid position; each gets the size
     * of its largest node and its nodes are centered within it.
     * 
     * @param step gap between consecutive columns (or rows)
     * @param rows true to distribute along Y, false along X
     */
    
    private void distribute(LiteGraph g, double step, boolean rows)
    {
        final Map<Integer, List<Node>> columns = new HashMap<Integer, List<Node>>();
        IntPrimitiveArrayList numbers = new IntPrimitiveArrayList();
        
        for ( Node node : g.getNodes() )
        {
            // Grid coordinates are whole numbers after placeOnGrid, so the cast keeps each cell
            // index exact.
            int key = (int) (rows ? node.getY() : node.getX());
            List<Node> list = columns.get(key);
            if ( list == null )
            {
                list = new ArrayList<Node>();
                columns.put( key, list );
                numbers.add( key );
            }
            list.add(node);
        }
        
        int[] arr = numbers.toArray( new int[ numbers.size() ]);
        // Sorting the keys lays columns out in ascending grid order, whatever the hash map's
        // iteration order.
        BasicFactory.sortArray( arr );
        
        double pos = 0;
        
        for ( int key :  arr )
        {
            List<Node> column = columns.get(key);
            
            double aSize = getSize(column, rows);
            
            for ( Node node : column )
            {
                Shape shape = node.getShape();
                                
                Rect bounds = shape.getBounds();
                
                if ( rows ) {                
                    // Moves the shape so its top (or left) edge lands at pos plus half the spare
                    // space, rounded. Example: aSize 60, node width 20 and pos 70 give a left edge
                    // of 70 + 10 = 80.
                    shape.affine(1, 0,  1, pos - bounds.getY() + Math.round((aSize - bounds.getHeight()) / 2),  false);
                } else {
                    shape.affine(1, pos - bounds.getX() + Math.round((aSize - bounds.getWidth()) / 2), 1, 0, false);
                }
                
            }
    
            // The next column starts after this column's size plus the gap.
            pos += aSize + step;
        }        
    }

    /**
     * Returns the largest width (or height) in the group, rounded to whole pixels; an empty list
     * gives 0.
     */
    private double getSize(List<Node> column, boolean rows)
    {
        double size = 0.0;
        
        for (Node node: column)
        {
            Rect bounds = node.getShape().getBounds();
            size = Math.max( size, rows ? bounds.getHeight() : bounds.getWidth() );
        }

        return Math.round(size);
    }

    
    
    /**
     * Derives spacing from the lower-quartile node size: widths and heights are sorted separately,
     * and the entry at index size/4 is taken at two thirds, with a floor of 30. Example: widths
     * 30, 45, 60, 90 give index 1 and 45 * 2/3 = 30.
     */
    private Dim getGoodSpacing( List<Node> nodes )
    {
        double[] widths = new double[ nodes.size() ];
        double[] heights = new double[ nodes.size() ];
        
        for ( int i = 0; i< nodes.size(); i++)
        {
            Node n = nodes.get(i);
            
            Rect bounds = n.getShape().getBounds();
            
            widths[i] = bounds.getWidth();
            heights[i] = bounds.getHeight();
        }
        
        BasicFactory.sortArray(widths);
        BasicFactory.sortArray(heights);
        
        // nodes.size() / 4 is integer division, so with fewer than 4 nodes the smallest size is
        // used.
        int index = (int)Math.floor( nodes.size() / 4 );
        
        Dim dim = new Dim( Math.max(30, (widths[index] * 2.0/3.0)), Math.max(30, (heights[index] * 2.0/3.0)) );
        
        // If the style defines padding, use it for the spacing
        if (adapter.getStyle() != null && adapter.getStyle().padding != null )
        {
            Insets insets = adapter.getPadding(ShapeFactory2.CreateRect(0, 0, dim.getWidth(), dim.getHeight()), dim);
            
            // With style padding, the padding for a rect of the derived size replaces it; half the
            // horizontal and vertical insets become the gaps.
            return new Dim( insets.getHorizontal() / 2, insets.getVertical() / 2 );
        }
        
        return dim;
    }
    
    
    /**
     * Builds a graph of fresh proxy nodes, one per original node. Each original's info points to
     * its proxy, each proxy's parent points back to the original, and each proxy's info holds the
     * list of proxies in its group. Links are added in four passes by direction priority, keeping
     * only those that join two different groups. Earlier passes therefore win, and the result has
     * no cycles. This overwrites the original nodes' info.
     */
    private LiteGraph makeMaximalSubgraph(LiteGraph graph)
    {
        LiteGraph out = new LiteGraph(null, null);
        
        for (Node node : graph.getNodes())
        {
            Node nestNode = new Node(node.getRow());
            out.addNode(nestNode);
            
            // Establish (r/w) mappings between nodes
            node.setInfo( nestNode );
            nestNode.setParent( node );
            nestNode.setShape( node.getShape() );
            
            // List of aliases of this node
            ArrayList<Node> aliases = new ArrayList<Node>();
            aliases.add( nestNode );
            nestNode.setInfo( aliases );
        }
        
        // link data (in priority order)
        //
        // East 0, South and North 1, West 2, not set last
        //
        for (int pass = 0; pass < 4; pass++)
        {
            // Each pass rescans every link; getPass selects the one pass that handles a given
            // link.
            for (Link link : graph.getLinks())
            {
                // Only do the links with a particular direction.
                int p  = getPass(link.getGroupType());
                if (p != pass)
                {
                    continue;
                }
                checkLinkForMerge(link, out);
            }
        }
        
        out.attachLinksToNodes();
        
        return out;
    }

    /**
     * Looks up both endpoints' group lists through original.info and then proxy.info; identical
     * lists mean the endpoints are already connected, and the link is dropped.
     */
    private void checkLinkForMerge(Link link, LiteGraph out)
    {
        Node fromNode = ((Node) link.getFrom().getInfo());
        Node toNode = ((Node) link.getTo().getInfo());
        ArrayList<Node> list0 = (ArrayList<Node>) fromNode.getInfo();
        ArrayList<Node> list1 = (ArrayList<Node>) toNode.getInfo();
        if (list0 != list1)
        {
            // The new link joins the two proxies and copies the original link's info.
            Link link2 = new Link(fromNode, toNode);
            link2.copyInfoFrom(link);
            out.addLink(link2);
    
            // Combine lists
            list0.addAll(list1);
            
            // Reassign since we might have done a merge for grouping
            for (Node moved: list1)
            {
                // Each proxy from the absorbed list now refers to the merged list, so later
                // lookups through any member see the whole group.
                moved.setInfo(list0);
            }
        }
    }

    /**
     * @param groupNumber
     * @return The merge pass for the link direction
     */
    private int getPass(Number groupNumber)
    {
        // Lower pass numbers have higher priority. Values are compared exactly, so fractional or
        // unknown group types fall to pass 3, whereas getDirection rounds them.
        if (groupNumber == null)
        {
            return 3;
        }
        else if (groupNumber.doubleValue() == Direction.WEST.getIndex())
        {
            return 2;
        }
        else if (groupNumber.doubleValue() == Direction.NORTH.getIndex() || groupNumber.doubleValue() == Direction.SOUTH.getIndex())
        {
            return 1;
        }
        else if (groupNumber.doubleValue() == Direction.EAST.getIndex())
        {
            return 0;
        }
        return 3;
    }


    /**
     * @param nodes
     * @return The number of columns used
     */
    private int placeOnGrid(List<Node> nodes)
    {
        // Occupied cells, encoded as column + 100 * row.
        HashSet<Integer> mask = new HashSet<Integer>();

        // The walk starts from the first proxy at cell 0,0.
        placeOnGridRecursively(nodes.get(0), null, 0, 0, mask);
        
        // Minimums start at 0, so only negative coordinates cause a shift; example, cells at x -2
        // and 1 become 0 and 3.
        double minX = 0;
        double minY = 0;
        
        for ( Node node : nodes )
        {
            minX = Math.min( minX, node.getX() );
            minY = Math.min( minY, node.getY() );
        }
        
        double maxX = 0;
        double maxY = 0;
        
        for ( Node node : nodes )
        {
            node.setX( node.getX() - minX );
            node.setY( node.getY() - minY );
            
            maxX = Math.max( maxX, node.getX() );
            maxY = Math.max( maxY, node.getY() );
        }
        
        // The number of columns used is the largest shifted X plus one.
        return (int) Math.round(maxX) + 1;
    }

    /**
     * Returns the grid value of the given field for the row, or the current
     * value if there is no field or the value is not a number.
     */
    private int modifyForSetGridValue(int current, String key, int index)
    {
        if ( key == null )
        {
            return current;
        }
        
        double gridValue = adapter.getFieldNumericValue(key, index);
        if ( Double.isNaN(gridValue) )
        {
            return current;
        }
        
        // Example: a field value of 2.6 puts the node in grid cell 3.
        return (int) Math.round(gridValue);
    }
    
    
    /**
     * Gives the node a grid cell, then recurses along its links: an out-link's target goes one
     * cell in the link's direction, and an in-link's source one cell opposite. checkLinkForMerge
     * adds only links that join separate groups, so the proxy graph has no cycles. Skipping
     * previous, the node just came from, therefore stops the walk from turning back.
     */
    private void placeOnGridRecursively(Node node, Node previous, int horizontalIndex, int verticalIndex, Set<Integer> mask)
    {
        int index = node.getRow();
        
        horizontalIndex = modifyForSetGridValue(horizontalIndex, xID, index);
        verticalIndex = modifyForSetGridValue(verticalIndex, yID, index);
        
        // If the cell is taken, look for the nearest free cell in the same column
        int hash = horizontalIndex + (100 * verticalIndex);
        // Probes the same column at growing distances, first toward dir and then the other side.
        // Example: cell 2,0 is taken and dir is -1, so rows -1, 1, -2, 2 are tried in that order.
        if (mask.contains( hash ))
        {
            for (int offset = 1; offset < 100; offset++)
            {
                // dir depends only on the column: positive columns try lower row indices first,
                // other columns higher ones.
                int dir = horizontalIndex > 0 ? -1 : 1;
                hash = horizontalIndex + (100 * (verticalIndex + (offset * dir)));

                if (!mask.contains(hash))
                {
                    verticalIndex = verticalIndex + (offset * dir);
                    break;
                }

                hash = horizontalIndex + (100 * (verticalIndex - (offset * dir)));
                if (!mask.contains(hash))
                {
                    verticalIndex = verticalIndex - (offset * dir);
                    break;
                }
            }
        }
        mask.add(hash);

        // moveTo ignores the position lock; the original node receives the same cell.
        node.moveTo( horizontalIndex, verticalIndex );
        
        if (node.getParent () != null)
        {
            node.getParent ().moveTo(horizontalIndex, verticalIndex);
        }
        
        for (Link link : node.getInLink())
        {
            if (link.getFrom() != previous)
            {
                double groupDirection = getDirection(link.getGroupType());

                // Adding PI reverses the direction: for an east link, cos(PI) rounds to -1 and
                // sin(PI) to 0, so the source lands one column left.
                int groupIndex_x = (int) Math.round(Math.cos(Math.PI + groupDirection));
                int groupIndex_y = (int) Math.round(Math.sin(Math.PI + groupDirection));

                placeOnGridRecursively(link.getFrom(), node, horizontalIndex + groupIndex_x, verticalIndex + groupIndex_y, mask);
            }
        }

        for (Link link : node.getOutLink())
        {
            if (link.getTo() != previous)
            {
                double groupDirection = getDirection(link.getGroupType());

                // Example: a north link gives angle -PI/2, so cos rounds to 0 and sin to -1,
                // putting the target one row index lower.
                int groupIndex_x = (int) Math.round(Math.cos(groupDirection));
                int groupIndex_y = (int) Math.round(Math.sin(groupDirection));

                placeOnGridRecursively(link.getTo(), node, horizontalIndex + groupIndex_x, verticalIndex + groupIndex_y, mask);
            }
        }

    }


    /**
     * @param groupType
     * @return The angle in radians for the link direction
     */
    private double getDirection(Number groupType)
    {
        // The group type is rounded before matching; a null or unmatched value is treated as east,
        // angle 0.
        if (groupType != null)
        {
            int direction = (int) Math.round(groupType.doubleValue());

            if (direction == Direction.EAST.getIndex()) {
                return 0;
            } else if (direction == Direction.NORTH.getIndex()) {
                return -Math.PI / 2;
            } else if (direction == Direction.SOUTH.getIndex()) {
                return Math.PI / 2;
            } else if (direction == Direction.WEST.getIndex()) { 
                return Math.PI;
            }
        }
        return 0;
    }

}
