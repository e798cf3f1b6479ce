package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/** 2D point */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class Point 
{
	/**Coordinates.*/
	private double x, y;
	
	/**Returns the distance between two points.*/
	public static final double distancePtPt(double x1, double y1, double x2, double y2)
	{
		// hypot avoids overflow and underflow in squaring large or tiny differences.
		return Math.hypot(x1 - x2, y1 - y2);
	}
	
	/**Construct with initial coordinates.*/
	public Point(double x, double y) { this.x = x; this.y = y; }
	
	/**Returns the distance to a basic geom.*/
	public final double distanceToBasic(BasicGeom obj)
	{
		return obj.distanceToPt(x, y);
	}
	
	/**Returns the distance to another point.*/
	public final double distance(Point pt)
	{
		return Math.hypot(x - pt.x, y - pt.y);
	}
	
	/** Calculates the distance between this point and point (x,y).</br> */
	public final double distanceToPt(double x, double y)
	{
		return Math.hypot(this.x - x, this.y - y);
	}
	
	/**Transforms this point: x = (x*sx) + tx; y = (y*sy) + ty */
	public final Point transform(double sx, double tx, double sy, double ty)
	{
		return new Point(x*sx + tx, y*sy + ty);
	}
	
	/**Returns true if the two points are similar.*/
	public final boolean similar(Point pt)
	{
		// Each axis must differ by less than PIXEL_EPSILON, a box test rather than a distance
		// test.
		return Math.abs(x - pt.x) < Geom.PIXEL_EPSILON &&
			   Math.abs(y - pt.y) < Geom.PIXEL_EPSILON;
	}
	
	/**Adds offset to this point.*/
	public final Point add(double dx, double dy)
	{
		return new Point(x + dx, y + dy);
	}
	
	/**Transforms the point.*/
	public final void affine(double xScale, double xShift, double yScale, double yShift)
	{
		x = x*xScale + xShift;
		y = y*yScale + yShift;
	}

	/**Transposes the geometry*/	
	public final void transpose(Dim foldDim)
	{
		// Maps x and y through the fold dimensions, swapping axes with reversal; for a 100 by 50
		// dim, (20, 10) becomes (80, 40). A zero width or height gives NaN or infinity.
		double normX = x/foldDim.getWidth();
		x = foldDim.getWidth() - foldDim.getWidth()*y/foldDim.getHeight();
		y = foldDim.getHeight() - foldDim.getHeight()*normX;		
	}
	
    @Override
    public String toString()
    {
        return "(" + x + ", " + y + ")";
    }
    
    /**
     * Calculates the angle from this to another point
     * @param p
     * @return in radians
     */
    public final double angle(Point p)
    {
        return Math.atan2(p.y - this.y, p.x - this.x);
    }
    
    /**Returns a point interpolated between this and another point
     * @param p the other point
     * @param delta interpolation parameter between 0 and 1
     * @return interpolated point between the 2
     */
    public Point interpolateTo(Point p, double delta)
    {
        double newX = this.x + (p.x - this.x)*delta;
        double newY = this.y + (p.y - this.y)*delta;
        return new Point(newX, newY);
    }
    
    /**
     * Check if two points are exactly equal. 
     */
    @Override
    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        }
        else if(obj instanceof Point)
        {
            Point that = (Point) obj;
            // Exact comparison; use similar() for tolerance. hashCode agrees with this comparison.
            return (this.x == that.x && this.y == that.y);
        }
        else
        {
            return false;
        }
    
    }

    @Override
    public int hashCode()
    {
        // Adding 0.0 turns -0.0 into 0.0, which equals() treats as the same coordinate.
        return 31 * Double.valueOf(x + 0.0).hashCode() + Double.valueOf(y + 0.0).hashCode();
    }
    /**
     * Round the position of this point
     */
    public final void snapPosition()
    {
        // Math.round rounds halves up, so -2.5 becomes -2.
        x = Math.round(x);
        y = Math.round(y);
    }
    
    public final double getX() { return x; }
    public final void setX(double x) { this.x = x; }
    public final double getY() { return y; }
    public final void setY(double y) { this.y = y; }
    public final Point copy() { return new Point(x, y); }
    public Point negate() {return new Point(-this.getX(), -this.getY()); }
}
