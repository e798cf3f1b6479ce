package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.List;

@Copyright( "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" +
            "(C) Copyright IBM Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\n" +
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n" )
public class Node
{
    // Row number in data.  -1 if this is a dummy node.
    private final int row;
    // The node's center position.
    private final Point position;
    // True if the node's position should not be changed
    private boolean lockPosition;
    // Optional specified position, used for layout calculations
    private double specifiedX, specifiedY;
    // True if the node's specified position should be used
    private boolean specPosition;
    // The width and height of the node's bounding box in pixels.
    private double width, height;
    // Width and height of the real shape bounds, recorded when the shape is set.
    protected double realWidth, realHeight;
    // The shape of this node.
    private Shape shape;
    // If we should present part coordinates scaled relative to the shape bounds
    // instead of as absolute offsets. Defaults to true.
    private boolean relativePartCoordinates;
    // True if the shape swaps width and height
    // False if it retains the same orientation
    private boolean swapXY;
    // True if the shape reflects the Y-axis
    // False if it retains the same Y axis direction
    private boolean reflectY;
    // Attached data
    private Object info;
    private Number id;
    // Node's parent in spanning tree
    private Node parent;
    // Level in the graph
    private int layer;
    // Identifies node order along a "scanning" axis
    private Number order;
    // Weight
    private int weight;
    // True if node is shown faded
    private boolean nodePruned;
    // Links going away from this node
    protected Link[] outLink;
    // Links coming into this node
    protected Link[] inLink;
    // cached array of neighbor nodes
    protected Node[] neighbors;
    // cached array of links
    protected Link[] links;
    // workspace, used by layout algorithms
    public int increment;

    
    // Constructs a node.
    public Node(int row)
    {
        this.row = row;
        order = null;
        specPosition = false;
        lockPosition = false;
        nodePruned = false;
        
        swapXY = false;
        reflectY = false;
        relativePartCoordinates = true;
        
        position = new Point(0.0, 0.0);
    }

    
    /**
     * Creates a row -1 node at the given point. One shared empty array serves as both in and out
     * links, so degree() is 0 and getNeighbors() and getLinks() give empty arrays.
     */
    public static Node makeDummyNode(Point point)
    {
        Node node = new Node(-1);
        node.setX(point.getX());
        node.setY(point.getY());
        node.setOutLink(new Link[0]);
        node.inLink = node.getOutLink();
        return node;
    }

    
    // Returns the row number associated with this node.
    public final int getRow()
    {
        return row;
    }
    
    
    // Returns true if this is a dummy (abstract) node.
    public final boolean isDummy()
    {
        // Any negative row counts as a dummy; makeDummyNode always uses -1.
        return row < 0;
    }

    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override 
    public final String toString()
    {
        return "[" + row + "]";
    }
    
    
    // Returns the position.
    public final Point getPosition()
    {
        return position;
    }
    
    
    public final double getX()
    {
        return position.getX();
    }
    
    
    /**
     * Ignored while the position is locked; only moveTo and moveBy bypass the lock.
     */
    public final void setX(double x)
    {
        if ( !lockPosition )
        {
            position.setX( x );
        }
    }
    
    
    public final double getY()
    {
        return position.getY();
    }

    
    public final void setY(double y)
    {
        if ( !lockPosition )
        {
            position.setY( y );
        }
    }
    
    
    /**
     * Bypasses lockPosition, unlike setX and setY, so locked nodes can still be placed by layout
     * code that calls this.
     */
    public final void moveTo(double x, double y)
    {
        position.setX( x );
        position.setY( y );
    }
    
    
    /**
     * Also bypasses lockPosition. Example: a node at (10,5) moved by (3,-2) ends at (13,3).
     */
    public void moveBy(double x, double y) {
        position.setX( position.getX() + x );
        position.setY( position.getY() + y );
    }
    
    
    /**
     * Goes through setX and setY, so a locked node keeps its position while the other node still
     * takes the old coordinates; the swap is then one-sided.
     */
    void swapWith(Node other) {
        double tmpX = getX();
        double tmpY = getY();
        setX(other.getX ());
        setY(other.getY());
        other.setX(tmpX);
        other.setY(tmpY);
    }


    final double distance(Node node)
    {
        return Math.sqrt(
            (node.getX() - this.getX()) * (node.getX() - this.getX())
            + (node.getY() - this.getY()) * (node.getY() - this.getY())
        );
    }
    
    
    /**
     * Records the target and clears the lock so the node can still move until
     * moveToSpecifiedPosition locks it there.
     */
    public void specifyPosition(double x, double y)
    {
        specifiedX = x;
        specifiedY = y;
        specPosition = true;
        lockPosition = false;
    }
    
    
    public boolean positionSpecified()
    {
        return specPosition;
    }
    
    
    /**
     * Unlocks first so the setters take effect, then locks, so later setX and setY calls leave the
     * node at the specified position.
     */
    public void moveToSpecifiedPosition()
    {
        lockPosition = false;
        setX(specifiedX);
        setY(specifiedY);
        lockPosition = true;
    }
    
    
    // Returns the bounding box's width in pixels.
    public final double getWidth()
    {
        return width;
    }
    
    
    // Sets the bounding box's width in pixels.
    public final void setWidth(double w)
    {
        width = w;
    }
    
    
    // Returns the bounding box's height in pixels.
    public final double getHeight()
    {
        return height;
    }
    
    
    // Sets the bounding box's height in pixels.
    public final void setHeight(double h)
    {
        height = h;
    }
    
    
    /**
     * Uses the height when swapXY is set, because the shape is rotated 90 degrees in the layout.
     * Example: width 40, height 20, ratio 0.5 gives 10 when swapped and 20 otherwise.
     */
    public double getNodeWidth(double aspectRatio)
    {
        if (swapXY) {
            return getHeight() * aspectRatio;
        }
        return getWidth() * aspectRatio;
    }
    
    
    public double getNodeHeight(double aspectRatio)
    {
        if (swapXY) {
            return getWidth() * aspectRatio;
        }
        return getHeight() * aspectRatio;
    }
    
    
    public final Shape getShape()
    {
        return shape;
    }
    
    
    // Sets the shape and records the width and height of its real bounds.
    public void setShape(Shape shape)
    {
        this.shape = shape;
        Rect bounds = shape.getBounds();
        realWidth = bounds.getWidth();
        realHeight = bounds.getHeight();
    }
    

    /**
     * Centered on the node position using the real shape size, not width and height. Example:
     * position (50,50), real size 20x10 gives a rect at (40,45) of size 20x10.
     */
    public final Rect getCurrentBounds()
    {
        return new Rect(
            position.getX() - realWidth/2,
            position.getY() - realHeight/2,
            realWidth,
            realHeight
        );
    }
    
    
    public final void setPartRelativeCoordinates(boolean onOff)
    {
        relativePartCoordinates = onOff;
    }
    

    // Returns the absolute position of the specified part. 
    public final Point getPartXY(String part)
    {
        if (part == null) {
            // Uses the center as default
            return position;
        }
        
        if (shape == null) {
            throw new EngineException("Part coordinates used in layout before shape is set, contact the RAVE team", 
                ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);
        }
        
        Shape node = shape.getPartByName( part );
        if ( node == null ) {
            throw new SpecException("Part '" + part + "' not found in node shape", ErrorCode.SPEC_INVALID_VALUE, null);
        }

        Rect bounds = shape.getBounds();

        // Finds direction from this position to the part center.
        double shiftX = node.getCenter().getX() - bounds.getCenterX();
        // Flips Y axis direction.
        double shiftY = node.getCenter().getY() - bounds.getCenterY();
        // Negated so that up in shape space maps to up in layout space.
        shiftY = -shiftY;
        
        // Example in relative mode: a part 10 right of center in a 40-wide shape gives 10/40*0.25
        // = 0.0625. The shift is then a small fraction, not pixels.
        if (relativePartCoordinates) {
	        // Normalizes direction
	        // Don't normalize direction if the bounds are zero, use the
	        // absolute shift directly.
	        if ( bounds.getWidth() > 0 ) {
	            shiftX /= bounds.getWidth();
	        }
	        if ( bounds.getHeight() > 0 ) {
	            shiftY /= bounds.getHeight();
	        }
	        // Scales the shift down to a quarter
	        shiftX *= 0.25;
	        shiftY *= 0.25;
        }
        // Considers swapXY (without this, nodes would be rotated 90 deg before 
        // links are attached.
        if (swapXY) {
            double temp = shiftX;
            shiftX = shiftY;
            shiftY = temp;
        }
        // Considers reflectY (without this, in left to right layout, 
        // nodes will be drawn to the left of the links).
        if (reflectY) {
            shiftY = -shiftY;
        }
        return new Point( position.getX() + shiftX, position.getY() + shiftY );
    }
    
    
    public final void setOrientation(boolean swapXY, boolean reflectY) {
        this.swapXY = swapXY;
        this.reflectY = reflectY;
    }
    

    public final boolean isSwapXY() {
        return swapXY;
    }
    
    
    public final boolean isReflectY() {
        return reflectY;
    }

    
    // Returns attached data item.
    public final Object getInfo()
    {
        return info;
    }
    
    
    // Sets attached data item.
    public final void setInfo( Object info )
    {
        this.info = info;
    }
    
    
    // Returns attached data item ID.
    public final Number getId()
    {
        return id;
    }
    
    
    // Sets attached data item ID.
    public final void setId( Number id )
    {
        this.id = id;
    }

    
    // Returns node's parent in spanning tree.
    public final Node getParent()
    {
        return parent;
    }
    
    
    // Sets node's parent in spanning tree.
    public final void setParent( Node node )
    {
        parent = node;
    }
    
    
    // Returns node weight.
    public final int getWeight() {
        return weight;
    }
    
    
    // Sets node weight.
    public final void setWeight(int w) {
        weight = w;
    }
    
    
    // Returns order.
    public final Number getOrder()
    {
        return order;
    }
    
    
    // Sets order.
    public final void setOrder( Number order )
    {
        this.order = order;
    }
    
    
    /**
     * A NaN order counts as unordered, the same as null.
     */
    public boolean isOrdered()
    {
        return order != null && !Double.isNaN(order.doubleValue());
    }
    
    
    // Returns layer.
    public final int getLayer()
    {
        return layer;
    }

    
    // Sets layer.
    public final void setLayer(int layer)
    {
        this.layer = layer;
    }

    
    // Returns the flag to be used for fading.
    public boolean isNodePruned()
    {
        return nodePruned;
    }
    

    // Sets the flag to be used for fading.
    public void setNodePruned(boolean flag)
    {
        nodePruned = flag;
    }
    

    // Returns array of links going away from this node.
    public final Link[] getOutLink()
    {
        return outLink;
    }

    
    // Sets array of links going away from this node.
    public final void setOutLink(Link[] link)
    {
        outLink = link;
        // Setting links clears the neighbor and link caches so they are rebuilt on the next call.
        neighbors = null;
        links = null;
    }

    
    // Returns array of links coming into this node.
    public final Link[] getInLink()
    {
        return inLink;
    }
    
    
    // Sets array of links coming into this node.
    public final void setInLink(Link[] link)
    {
        inLink = link;
        neighbors = null;
        links = null;
    }
    
    
    // Returns node degree.
    public final int degree()
    {
        // Throws if either link array has not been set; getChildren is the only method that checks
        // for null.
        return inLink.length + outLink.length;
    }
    

    // Returns array of neighbor nodes (cached).
    public Node[] getNeighbors()
    {
        // In-link neighbors come first, then out-link neighbors, matching the order in getLinks. A
        // node linked twice appears twice.
        if ( neighbors == null )
        {
            neighbors = new Node[degree()];
            for ( int i=0; i<inLink.length; ++i )
            {
                neighbors[i] = inLink[i].getFrom();
            }
            for ( int i=0; i<outLink.length; ++i )
            {
                neighbors[i+inLink.length] =
                    outLink[i].getTo();
            }
        }
        return neighbors;
    }

    
    // Returns array of neighbor links (cached).
    public Link[] getLinks()
    {
        if ( links == null )
        {
            links = new Link[degree()];
            for ( int i=0; i<inLink.length; ++i )
            {
                links[i] = inLink[i];
            }
            for ( int i=0; i<outLink.length; ++i )
            {
                links[i+inLink.length] = outLink[i];
            }
        }
        return links;
    }
    
    
    /**
     * Replaces only the first identical (==) link in the array itself, which callers holding the
     * array also see. If none matches, nothing changes and the caches are kept.
     */
    public void replaceOutlink(Link originalLink, Link newLink)
    {
        for (int i = 0; i < getOutLink().length; i++)
        {
            if (getOutLink()[i] == originalLink)
            {
                getOutLink()[i] = newLink;
                neighbors = null;
                links = null;
                break;
            }
        }
    }
    
    
    public void replaceInlink(Link originalLink, Link newLink)
    {
        for (int i = 0; i < inLink.length; i++)
        {
            if (inLink[i] == originalLink)
            {
                inLink[i] = newLink;
                neighbors = null;
                links = null;
                break;
            }
        }
    }
    
    
    // Returns the Manhattan distance to another node.
    public double orthogonalDistance(Node other)
    {
        return Math.abs( position.getX() - other.position.getX() ) +
               Math.abs( position.getY() - other.position.getY() );
    }
    
    
    /**
     * @return The list of child nodes, if any 
     */
    public List<Node> getChildren()
    {
        List<Node> children = new ArrayList<Node>();
        
        Link[] links = getOutLink();
        if (links != null)
        {
            for (Link link: links)
            {
                children.add(link.getTo());
            }
        }
        
        return children;
    }
    
    
}
