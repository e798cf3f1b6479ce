package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**Base class for 2D shapes.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public abstract class Geom 
{
    /**Epsilon for geometry operations.*/
    public static final double PIXEL_EPSILON = 0.001;

    /**Squared epsilon for geometry operations.*/
    public static final double PIXEL_EPSILON_SQ = 1e-06;
	
	/**Returns the object's type. */
	public abstract int type();
	
	/**Returns true if this object can be represented by BasicGeom. */
	public abstract boolean isBasic();
	
	/**Makes a copy of the object. */
	public abstract Geom copy();

	/**Returns the object's bounding box. */
	public abstract Rect getBounds();

	/**Returns the object's enclosing circle. */
	public abstract Circle getEnclosingCircle();

	/**Returns the object's center */
	public abstract Point getCenter();

	/**Returns this object as a BasicGeom. */
	public abstract BasicGeom asBasic();
	
	/**Returns true if this object contains other object. */
	public abstract boolean containsGeom(Geom obj);

	/**Returns the minimum distance from this object to another. */
	public abstract double distanceToGeom(Geom obj);
	
	/**Returns true if the enclosed area can be represented by a Fill. */
	public abstract boolean filled();
	
	/**Returns the object's enclosed area. */
	public abstract double area();

    /**Returns true if this geom contains a point.*/
	public abstract boolean containsPt(double x, double y);
	
    /**Returns true if this geom contains a point.*/
    public final boolean containsPoint(Point p) { return containsPt(p.getX(), p.getY()); }

	/**Returns the distance from this geom to a point.*/
	public abstract double distanceToPt(double x, double y);
	
    /**Returns the distance from this geom to a point.*/
    public final double distanceToPoint(Point p) { return distanceToPt(p.getX(), p.getY()); }

    /**Returns true if the two shapes are similar*/
    public abstract boolean similar(Geom obj);
    
    /**Transforms this shape: x = (x*sx) + tx; y = (y*sy) + ty. */
    public abstract void transform(double sx, double tx, double sy, double ty);
    
    /**Positions this geometry according to the provided arguments*/
    public abstract void affine(double xScale, double xShift, double yScale, double yShift, Rect context, int scaleDimensions);
    
    /**Transposes the geometry*/    
    public abstract int transpose(Dim foldDim, int scaleDimensions);
    
    /**Reflects the geometry in a direction defined by isHorizontal*/
    public abstract void reflect(Dim dim, boolean isHorizontal);
    
    /**Applies the given transform to this shape*/
    public abstract Geom applyPointTransform(PointTransform transform);
    
    /**Create a resized version of this shape inset by the value. Use a negative value to expand the size. 
     * Note the returned shape may not be the same type as the original.*/
    public abstract Geom inset(double value);
    
    /**Create a resized version of this shape expanded by the value. Note the returned shape may not be
     * the same type as the original */
    public final Geom expand(double value) { return inset(-value); }
	
    /**Returns a boundary point from (x, y) towards the shape defined by this geom.*/
    public Point boundaryPoint(double x, double y)
    {
        // For an unfilled shape the enclosing circle's boundary stands in for the shape's own
        // outline.
        Circle c = getEnclosingCircle();
        if (!filled())
            return c.boundaryPoint(x, y);
        
        //binary search along line from the point to the enclosing circle's center
        double lineLen = Point.distancePtPt(x, y, c.getX(), c.getY());
        // Unit direction from the circle center toward (x, y); if (x, y) is the center itself
        // lineLen is 0 and the components become NaN.
        double vx = (x - c.getX()) / lineLen;
        double vy = (y - c.getY()) / lineLen;
        
        // Search runs over distance from the center, from 0 to the circle radius, assuming the
        // shape is inside near the center and outside at the radius.
        double min = 0.0;
        double max = c.getR(); 
        // Halving stops once the interval is narrower than PIXEL_EPSILON; with radius 100 that
        // takes 17 steps.
        while (max - min > PIXEL_EPSILON)
        {
            double center = (min + max) / 2;
            // A point inside the shape moves the lower bound out, so min always stays inside and
            // max stays outside.
            if (containsPt(c.getX() + center * vx,
                        c.getY() + center * vy))
                min = center;
            else
                max = center;
        }
        
        // Returns the outer bound, so the point lies on or just outside the boundary, within
        // PIXEL_EPSILON of it.
        return new Point(c.getX() + max * vx, c.getY() + max * vy);
    }
}
