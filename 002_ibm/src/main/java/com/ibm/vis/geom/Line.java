/*
 * Models a straight segment held as two mutable endpoints, plus static segment helpers used
 * elsewhere in the package. Transform, affine, transpose, reflect and a line-preserving point
 * transform rewrite the endpoints in place, while copy, inset and asPoly build new objects.
 * Distances come from projecting a point onto the segment as a parameter t, where 0 is the first
 * endpoint and 1 the second. A line is never filled, so Geom.boundaryPoint uses its enclosing
 * circle.
 */
package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**Represents a line segment.*/
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class Line extends BasicGeom
{
    /** Segment endpoints. */
    private double x1, y1;
    private double x2, y2;
    
    /**Construct with endpoints coordinates*/
    public Line(double x1, double y1, double x2, double y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
 
    /**Makes a copy of the line. */
    public Line copy() { return new Line(x1, y1, x2, y2); }
    
    @Override
    public final int type() { return GeomType.line; }
    
    @Override
    public final Rect getBounds() 
    { 
        // Uses the smaller coordinates and absolute extents, so the box is the same whichever
        // endpoint comes first.
        return new Rect(Math.min(x1, x2), Math.min(y1, y2), 
                Math.abs(x2 - x1), Math.abs(y2 - y1));
    }
    
    public final Circle getEnclosingCircle() 
    { 
        // Midpoint centre with half the length as radius, e.g. (0,0)-(6,8) gives centre (3,4),
        // radius 5.
        return new Circle((x1+x2)/2.0, (y1+y2)/2.0, Point.distancePtPt(x1, y1, x2, y2)/2.0);
    }

    @Override
    public final Point getCenter() 
    { 
        return new Point((x1+x2)/2.0, (y1+y2)/2.0);
    }
    
    @Override
    public final void transform(double sx, double tx, double sy, double ty) 
    { 
        x1 = (x1 * sx) + tx;
        y1 = (y1 * sy) + ty;
        x2 = (x2 * sx) + tx;
        y2 = (y2 * sy) + ty;
    }

    @Override
    public final boolean filled() { return false; }
    
    @Override
    public final double area() { return 0; }
    
    /**Returns this object as a Poly. */
    public final Poly asPoly() { return new Poly(new double[]{ x1, x2 }, new double[] { y1, y2}, false); }
    
    @Override
    public final boolean containsBasic(BasicGeom obj) 
    { 
        return false; //we never contain anything
    }
    
    @Override
    public final double distanceToBasic(BasicGeom geom)  //distance to a line or a circle -> poly is handled separately
    {
        int type = geom.type();
        if (type == GeomType.line)
        {
            Line other = (Line)geom;
            // Parallel or collinear segments report no crossing here and fall through to the
            // endpoint distances.
            if (segmentsIntersect(x1, y1, x2, y2,  other.getX1(), other.getY1(), other.getX2(), other.getY2(), false))
                return 0.0;
            
            // When segments do not cross, the closest pair includes an endpoint, so the least of
            // these four distances is the answer.
            return Math.min(
                               Math.min(distanceToPt(other.getX1(), other.getY1()),
                                        distanceToPt(other.getX2(), other.getY2())),
                            Math.min(other.distanceToPt(x1, y1), other.distanceToPt(x2, y2))
                           );        
        }
        else if (type == GeomType.circle)
        {
            Circle other = (Circle)geom;
            // Floored at zero so a line reaching into the circle gives 0; e.g. centre 5 away with
            // radius 2 gives 3.
            return Math.max(0.0, distanceToPt(other.getX(), other.getY()) - other.getR());
        }
        else
            return asPoly().distanceToBasic(geom); //generic but a little inefficient
    }

    @Override
    public final boolean containsPt(double x, double y) 
    { 
        return false; //we may intersect or be close to x, y but we never contain anything
    }
    
    @Override
    public double distanceToPt(double x, double y) 
    { 
        double lineLength2 = (y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1);
        // A segment shorter than 0.001 is measured as a single point, avoiding division by a
        // near-zero length.
        if (lineLength2 < Geom.PIXEL_EPSILON_SQ)
        {
            return Point.distancePtPt(x, y, x1, y1);
        }
        
        // E.g. segment (0,0)-(10,0) and point (5,3) give t = 0.5, foot (5,0), distance 3; point
        // (-4,3) gives t = -0.4 and distance 5 to the first endpoint.
        double t = ((x - x1) * (x2 - x1) + (y - y1) * (y2 - y1))/lineLength2;
        
        // Intersection point falls outside of line segment
        if (t < 0) {
            return Point.distancePtPt(x, y, x1, y1);
        }
        else if (t > 1) {
            return Point.distancePtPt(x, y, x2, y2);
        }

        double ix = x1 + t * (x2 - x1);
        double iy = y1 + t * (y2 - y1);  
        return Math.sqrt((ix - x)*(ix - x) + (iy - y)*(iy - y));
    }
    
    @Override
    public boolean similar(Geom obj)
    {
        if (obj == this)
            return true;
        // Endpoints are compared in order, so the same segment with swapped ends is not similar.
        if (obj.type() != this.type())
            return false;
        
        Line that = (Line)obj;        
        return 
            Math.abs(x1 - that.getX1()) < Geom.PIXEL_EPSILON &&
            Math.abs(y1 - that.getY1()) < Geom.PIXEL_EPSILON &&
            Math.abs(x2 - that.getX2()) < Geom.PIXEL_EPSILON &&
            Math.abs(y2 - that.getY2()) < Geom.PIXEL_EPSILON;
    }
    
    @Override
    public Geom applyPointTransform(PointTransform transform)
    {
        // Only a line-preserving transform can be applied to the endpoints alone; this line is
        // then changed and returned, while the other branch leaves its endpoints untouched.
        if (transform.preservesLines())
        {
            Point p = transform.transform(x1, y1);
            x1 = p.getX(); 
            y1 = p.getY();
            p = transform.transform(x2, y2);
            x2 = p.getX();
            y2 = p.getY();
            return this;
        }
        else //do it the hard way
        {
            return asPoly().applyPointTransform(transform);
        }        
    }
    
    /**Returns the distance squared from the point x,y to the given line segment*/
    public static final double segmentPerpendicularDistanceSquared(double x1, double y1, double x2, double y2, double x, double y)
    {
        double lineLength2 = (y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1);
        // Unlike distanceToPt, a degenerate segment or a foot outside it yields Double.MAX_VALUE,
        // and the result stays squared.
        if (lineLength2 < Geom.PIXEL_EPSILON_SQ)
            return Double.MAX_VALUE;
        
        double t = ((x - x1) * (x2 - x1) + (y - y1) * (y2 - y1))/lineLength2;
        
        // Perpendicular intersection point falls outside of line segment
        if (t < 0 || t > 1) 
            return Double.MAX_VALUE;

        double ix = x1 + t * (x2 - x1);
        double iy = y1 + t * (y2 - y1);   
        return (ix - x)*(ix - x) + (iy - y)*(iy - y);
    }

    /**Returns the distance from the point x,y to the infinite line through the two given points*/
    public static final double extendedLineDistanceToPoint(double x1, double y1, double x2, double y2, double x, double y)
    {
        double lineLength2 = (y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1);
        if (lineLength2 < Geom.PIXEL_EPSILON_SQ)
            return Point.distancePtPt(x1, y1, x, y);
        
        // t is not clamped, so points beyond either end are measured to the infinite line;
        // PointTransform uses this to measure a transformed midpoint's distance from the chord.
        double t = ((x - x1) * (x2 - x1) + (y - y1) * (y2 - y1))/lineLength2;
        
        // No need to check for falling off segment
        
        double ix = x1 + t * (x2 - x1);
        double iy = y1 + t * (y2 - y1);   
        return Math.sqrt((ix - x)*(ix - x) + (iy - y)*(iy - y));
    }
    
    /**Returns true if the two line segments intersect*/
    public static final boolean segmentsIntersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, boolean inclusive)
    {
        // det is the cross product of the two directions; near zero means parallel or collinear,
        // which returns false even for overlapping segments.
        double det = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
        if (Math.abs(det) < PIXEL_EPSILON_SQ)
            return false;
        
        // Positive eps with inclusive true rejects t within 1e-6 of either end, so touching
        // endpoints do not count; inclusive false widens the range slightly past both ends.
        double eps =  inclusive ? PIXEL_EPSILON_SQ : -PIXEL_EPSILON_SQ;
        double t1 = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / det;
        if (t1 < eps || t1 > (1.0 - eps))
            return false;

        double t2 = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / det;
        return t2 > eps && t2 < (1.0 - eps);
    }

    @Override
    public void affine(double xScale, double xShift, double yScale, double yShift, Rect context, int scaleDimensions) 
    {
        // context and scaleDimensions play no part for a line.
        x1 = x1 * xScale + xShift;
        x2 = x2 * xScale + xShift;
        y1 = y1 * yScale + yShift;
        y2 = y2 * yScale + yShift;
    }
    
    @Override
    public int transpose(Dim foldDim, int scaleDimensions)
    {
        // Each endpoint maps as x' = W - W*y/H and y' = H - H*x/W; e.g. in a 100 by 50 box,
        // (20,10) becomes (80,40).
        Point p1 = new Point(x1, y1);
        p1.transpose(foldDim);
        
        Point p2 = new Point(x2, y2);
        p2.transpose(foldDim);

        x1 = p1.getX();
        y1 = p1.getY();
        x2 = p2.getX();
        y2 = p2.getY(); 
        
        return scaleDimensions;
    }
    
    @Override
    public void reflect(Dim dim, boolean isHorizontal)
    {
        // isHorizontal mirrors about the height; otherwise about the width, e.g. width 100 maps x
        // 30 to 70.
        if (isHorizontal)
        {
            y1 = dim.getHeight() - y1;
            y2 = dim.getHeight() - y2;
        }
        else
        {
            x1 = dim.getWidth() - x1;
            x2 = dim.getWidth() - x2;
        }        
    }
    
    @Override
    public Geom inset(double value)
    {
        double curLength = this.getLength();
        // Near-zero length or amount returns this same object, not a copy.
        if (curLength < PIXEL_EPSILON || Math.abs(value) < PIXEL_EPSILON)
            return this;
        
        //inset each end by at most half the line length
        double newLength = Math.min(value, curLength / 2);
        // Positive amounts are capped at half the length, so the line at most collapses to its
        // midpoint; negative ones lengthen it. E.g. (0,0)-(10,0) inset 2 gives (2,0)-(8,0), inset
        // 7 gives (5,0)-(5,0), inset -3 gives (-3,0)-(13,0).
        double dx = newLength * (x2 - x1) /curLength;
        double dy = newLength * (y2 - y1) /curLength;
        return new Line(x1 + dx, y1 + dy, x2 - dx, y2 - dy);
    }
    
    public final double getX1() { return x1; }
    public final double getY1() { return y1; }
    public final double getX2() { return x2; }
    public final double getY2() { return y2; }
    public final double getLength() { return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)); }
    public boolean intersects(Rect other)
    {
        if (segmentsIntersect(x1, y1, x2,  y2, other.getMinX(), other.getMinY(), other.getMaxX(), other.getMinY(), false))
            return true;
        if (segmentsIntersect(x1, y1, x2,  y2, other.getMinX(), other.getMinY(), other.getMinX(), other.getMaxY(), false))
            return true;
        
        if (segmentsIntersect(x1, y1, x2,  y2, other.getMinX(), other.getMaxY(), other.getMaxX(), other.getMaxY(), false))
            return true;
        if (segmentsIntersect(x1, y1, x2,  y2, other.getMaxX(), other.getMinY(), other.getMaxX(), other.getMaxY(), false))
            return true;
        
        // A segment wholly inside crosses no edge, so the first endpoint's containment decides.
        if (other.containsPt(x1,  y1))
            return true;
        
        return false;
    }
}
