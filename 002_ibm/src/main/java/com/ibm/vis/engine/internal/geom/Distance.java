package com.ibm.vis.engine.internal.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Circle;
import com.ibm.vis.engine.internal.struct.GeomShape;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.PolyGeom;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.struct.Shape;

/**
 * Use like this:
 * <UL>
 * <LI>distance < 0 : the shapes overlap
 * <LI>distance == 0 : the shapes touch at their boundaries
 * <LI>distance > 0 : the shapes are separated
 * </UL> 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Contoso\r\n\r\nContoso Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Contoso Ltd. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\r\n\r\n")
public class Distance {
	
    /**
     * Used both on plain distances and on squared distances, so its effective scale varies by call
     * site.
     */
    private final static double EFFECTIVELY_ZERO = 1e-6;
	
    /**
     * Get the distance between the two given shapes like described at the top of this class. This calculation can be expensive.
     *
     * @param a  The first shape to test for distance.
     * @param b  The second shape to test for distance.
     *
     * @return distance, as described at the top of this class.
     */
    public static double distance(Shape a, Shape b) {
    	// NaN makes every comparison false, so callers testing <0, ==0 or >0 all see "no result".
    	if (a == null || b == null)
    		return Double.NaN;
    	
        GeomShape gA = a.asBasic();
        GeomShape gB = b.asBasic();

        // Dispatch is by type string; any type other than "rect" or "circle" is cast to PolyShape.
        if ("rect".equals(gA.getType())) {
            if ("rect".equals(gB.getType())) {
                return rectRectDistance((Rect)gA, (Rect)gB);
            } else if ("circle".equals(gB.getType())) {
                return rectCircleDistance((Rect)gA, (Circle)gB);
            } else {
                return rectPolygonDistance((Rect)gA, (PolyShape)gB);
            }
        } else if ("circle".equals(gA.getType())) {
            if ("circle".equals(gB.getType())) {
                return circleCircleDistance((Circle)gA, (Circle)gB);
            } else if ("rect".equals(gB.getType())) {
                // Arguments are swapped because only rect-circle orderings are implemented;
                // distance stays symmetric.
                return rectCircleDistance((Rect)gB, (Circle)gA);
            } else {
                return circlePolygonDistance((Circle)gA, (PolyShape)gB);
            }
        } else { //gA is a polygon
            if ("circle".equals(gB.getType())) {
            	return circlePolygonDistance((Circle)gB, (PolyShape)gA);
            } else if ("rect".equals(gB.getType())) {
                return rectPolygonDistance((Rect)gB, (PolyShape)gA);
            } else {
                return polygonPolygonDistance((PolyShape)gA, (PolyShape)gB);
            }
        }
    }

    /**
     * Get the bounding cicle for this shape. This calculation can be expensive.
     *
     * @param shape  The shape whose bounding circle should be calculated.
     *
     * @return bounding circle for the shape.
     */
    public static Circle getBoundingCircle(Shape shape) {
    	if (shape == null)
    		return null;
    	
    	GeomShape gShape = shape.asBasic();
        
        if ("rect".equals(gShape.getType())) {
            Rect r = (Rect) gShape;
            
            // For a 6x8 rect the radius is sqrt(36+64)/2 = 5 around the centre.
            double r1 = Math.sqrt(r.width*r.width + r.height*r.height)/2.0; //half the diagonal, around the center
            return new Circle(r.getCenter().x, r.getCenter().y, r1);
        } else if ("circle".equals(gShape.getType())) {
            // The shape's own circle is returned, not a copy.
            return (Circle)gShape;
        } else { //polygon
            PolyShape ps = (PolyShape) gShape;
            Point c = ps.centroid();
            // Centred on the centroid, not on the minimal enclosing circle, so the result can be
            // larger than needed.
            double r2 = furthestDistance(c, ps.x, ps.y);
            return new Circle(c.x, c.y, r2);
        }
    }
    
    public static boolean contains(Shape shape, double x, double y) {
    	if (shape == null)
    		return false;
    	
    	GeomShape gShape = shape.asBasic();
        
        if ("rect".equals(gShape.getType())) {
            return ((Rect) gShape).contains(x, y);
        } else if ("circle".equals(gShape.getType())) {
            return ((Circle) gShape).contains(x, y);
        } else { //polygon
            PolyShape ps = (PolyShape)gShape;
            if (ps.filled) //open polygon shapes never contain anything
            	return isInside(x, y, ps.x, ps.y);
        }
        
        // Open polygons never report containing a point.
        return false;
    }
    
    private static double rectCircleDistance(Rect r, Circle c) {
    	// Corners in order (x,y), (x,y+h), (x+w,y+h), (x+w,y) form a closed ring for the filled
    	// test.
    	return pointDistanceToCircleDistance(c, pointToPolygonDistance(c.x, c.y, new double[] { r.x, r.x, r.x+r.width, r.x+r.width },  new double[] { r.y, r.y+r.height, r.y+r.height, r.y }, true));
    }
    
    private static double rectRectDistance(Rect a, Rect b) {
    	//first check if they are disjoint
    	boolean disjoint = b.x > a.x + a.width  ||  b.x + b.width < a.x  ||  b.y > a.y + a.height  ||  b.y + b.height < a.y;
   
    	//smallest distance from the corners of each rectangle to the sides of the other
    	double distance = Math.min(Math.min(Math.min(pointToRectangleDistance(b.x, b.y, a), pointToRectangleDistance(b.x+b.width, b.y, a)), pointToRectangleDistance(b.x, b.y+b.height, a)), pointToRectangleDistance(b.x+b.width, b.y+b.height, a));
    	distance = Math.min(distance, Math.min(Math.min(Math.min(pointToRectangleDistance(a.x, a.y, b), pointToRectangleDistance(a.x+a.width, a.y, b)), pointToRectangleDistance(a.x, a.y+a.height, b)), pointToRectangleDistance(a.x+a.width, a.y+a.height, b)));
    	
    	if (disjoint) {
    		return distance;
    	}
    	
    	//they intersect somehow
    	
    	//see if either of them is contained in the other one
    	boolean contained = (a.x >= b.x && a.x+a.width <= b.x+b.width &&
    			a.y >= b.y && a.y+a.height <= b.y+b.height);
    	boolean contains = (b.x >= a.x && b.x+b.width <= a.x+a.width &&
    			b.y >= a.y && b.y+b.height <= a.y+a.height);
    	if (contained || contains) {
    		// Containment keeps the value at or below -1, so it sorts deeper than any partial
    		// overlap.
    		return -1 - distance;
    	}
    	
    	//the rectangles intersect, scale by the intersection rectangle so matching overlaps produce the same result
    	double themX = Math.max(a.x, b.x);
    	double themY = Math.max(a.y, b.y);
    	double intersectArea = (Math.min(a.x+a.width, b.x+b.width) - themX)*(Math.min(a.y+a.height, b.y+b.height) - themY);
    	double smallerArea = Math.min(a.width*a.height, b.width*b.height);
    	// Partial overlap gives a value in (-1, 0). Example: a 2x2 square overlapping another by a
    	// 1x2 strip gives -sqrt(2/4), about -0.707.
    	return -Math.sqrt(intersectArea / smallerArea);
    }
    
    private static double pointToRectangleDistance(double x, double y, Rect r) {
    	return pointToPolygonBoundaryDistance(x, y, new double[] { r.x, r.x, r.x+r.width, r.x+r.width },  new double[] { r.y, r.y+r.height, r.y+r.height, r.y }, true);
    }

    private static double circleCircleDistance(Circle a, Circle b) {
    	double distance = Math.sqrt((a.x - b.x)*(a.x - b.x) + (a.y - b.y)*(a.y - b.y));
    	double radititSum = a.r + b.r;
    	
    	if (distance >= radititSum) {
    		return distance - (radititSum);
    	}
    	
    	//the circles intersect; if one lies within the other, keep the result below -1
    	double intersect = Math.max(a.r, b.r) - Math.min(a.r, b.r);
    	if (distance <= intersect) {
    		// One circle lies fully inside the other. The result is at most -1 and falls further
    		// as the inner circle moves away from touching. Example: radii 5 and 2 with centres 1
    		// apart give (1-3)-1 = -3.
    		return (distance - intersect) - 1;
    	}
    	
    	// Partial overlap is scaled into (-1, 0). With radii 5 and 2 and centres 5 apart:
    	// (5-7)/(7-3) = -0.5.
    	return (distance - radititSum) / (radititSum - intersect);
    }
    
    private static double polygonPolygonDistance(PolyShape a, PolyShape b) {
    	return polyPolyDistance(a.x, a.y, a.filled, b.x, b.y, b.filled);
    }

    private static double circlePolygonDistance(Circle c, PolyShape poly) {
    	return pointDistanceToCircleDistance(c, pointToPolygonDistance(c.x, c.y, poly.x, poly.y, poly.filled));
    }
    
    private static double pointDistanceToCircleDistance(Circle c, double distance) {
    	if (distance > c.r) { //outside the circle
    		return distance - c.r;
    	} else if (distance > -c.r) { //inside the circle
    		// For a point inside the circle this maps onto the range (-1, 0]. With r=10 and point
    		// distance 4: (4-10)/20 = -0.3. A point on the boundary at -r gives -1.
    		return (distance - c.r) / (2*c.r);
    	} else { //inside the circle deep enough that the point is only this distance from touching
    		// Centre lies within a filled polygon by more than r, so the circle is fully
    		// contained; the result is kept below -1.
    		return (distance + c.r) - 1;
    	}
    }
    
    private static double rectPolygonDistance(Rect rect, PolyShape poly) {
    	return polyPolyDistance(new double[] { rect.x, rect.x, rect.x+rect.width, rect.x+rect.width },  new double[] { rect.y, rect.y+rect.height, rect.y+rect.height, rect.y }, true,
    			poly.x, poly.y, poly.filled);
    }

    private static double polyPolyDistance(double[] x1, double[] y1, boolean filled1, double[] x2, double[] y2, boolean filled2) {
    	//first do the worst possibly needed edge checks: check the poly's points against the edges (the edge's nearest point might be a poly vertex)
    	double distance = pointToPolygonBoundaryDistance(x1[0], y1[0], x2, y2, filled2);
    	for (int x1i = 1; x1i < x1.length; x1i++) {
    		distance = Math.min(distance, pointToPolygonBoundaryDistance(x1[x1i], y1[x1i], x2, y2, filled2));
    	}

    	//now do the opposite direction of the worst possibly needed edge checks: check the other poly's points against the edges
    	for (int x2i = 0; x2i < x2.length; x2i++) {
    		distance = Math.min(distance, pointToPolygonBoundaryDistance(x2[x2i], y2[x2i], x1, y1, filled1));
    	}

    	// Only vertex 0 is tested. Full containment puts every vertex inside, while partial
    	// overlaps are also caught by the edge test.
    	boolean oneInside = false; //testing a single vertex of each is enough, partial overlaps are found by the edge test
    	if (filled2 && isInside(x1[0], y1[0], x2, y2)) {
    		oneInside = true;
    	} else if (filled1 && isInside(x2[0], y2[0], x1, y1)) {
    		oneInside = true;
    	}
    		
    	boolean edgeIntersect = polygonBoundariesIntersect(x1, y1, filled1, x2, y2, filled2);
    	if (oneInside || edgeIntersect) { //if one is contained in the other or the edges intersect anywhere then the distance is defined to be negative
    		if (oneInside && edgeIntersect) { //partial overlap, scale by the size of the polygons
    			// Scaling by roughSize makes partial overlaps comparable across shapes of
    			// different size; a zero size here would divide by zero.
    			return -distance / Math.max(roughSize(x1, y1), roughSize(x2, y2));
    		} else if (oneInside) { //one completely contains the other, keep very deep containment less than any edge trimming
    			return -distance - 1;
    		} else {
    			// Boundaries cross but neither vertex 0 lies inside. The result is a fixed small
    			// negative value regardless of depth.
    			return -0.01; //just something less than 0 for weak intersections
    		}
    	} else {
    		return distance;
    	}
    }
    
    private static boolean polygonBoundariesIntersect(double[] x1, double[] y1, boolean filled1, double[] x2, double[] y2, boolean filled2) {
    	//first the non-wrapping sides
    	for (int x1i = 1; x1i < x1.length; x1i++) {
    		if (lineIntersectsPolygonBoundary(x1[x1i-1], y1[x1i-1], x1[x1i], y1[x1i], x2, y2, filled2)) {
    			return true;
    		}
    	}

    	//now the wrapping side
    	if (filled1 && lineIntersectsPolygonBoundary(x1[x1.length-1], y1[x1.length-1], x1[0], y1[0], x2, y2, filled2)) {
    		return true;
    	}
    	
    	return false;
    }
    
    private static double pointToPolygonDistance(double pX, double pY, double[] x2, double[] y2, boolean filled2) {
    	double distance = pointToPolygonBoundaryDistance(pX, pY, x2, y2, filled2);
    	// A point on or within tolerance of the boundary counts as touching (0), even for a filled
    	// polygon.
    	if (distance < EFFECTIVELY_ZERO) {
    		return 0;
    	} else if (filled2 && isInside(pX, pY, x2, y2)) {
    		return -distance;
    	}

    	return distance;
    }
    
    /**
     * Compute the distance between a point and the edge of a polygon. The result is never negative.
     *
     * @param pX  The x-coordinate of the point to check.
     * @param pY  The y-coordinate of the point to check.
     * @param edgeX  The list of x-coordinates that will be used to perform the test.
     * @param edgeY  The list of y-coordinates that will be used to perform the test.
     * @param endsMeet  Set this value to true if the first and last vertices meet. This effectively
     * adds the closing side to the set of sides that will be tested.
     *
     * @return The smallest distance from the given point to the edge of the polygon.
     */
    private static double pointToPolygonBoundaryDistance(double pX, double pY, double[] edgeX, double[] edgeY, boolean endsMeet) {
        //start with the squared distance to the nearest vertex
        double distance = (pX - edgeX[0])*(pX - edgeX[0]) + (pY - edgeY[0])*(pY - edgeY[0]);

        for (int dxi = 1; dxi < edgeX.length; dxi++) {
            distance = Math.min(distance, (pX - edgeX[dxi])*(pX - edgeX[dxi]) + (pY - edgeY[dxi])*(pY - edgeY[dxi]));
        }
        // The vertex minimum is still squared here, so the comparison is against the squared
        // tolerance; a vertex within about 0.001 of the point returns at once.
        if (distance < EFFECTIVELY_ZERO) { //simple point contains check suffices
            return distance;
        }
        
        //look for the cases where the point is closer to any polygon side than one of the vertices.
        for (int dxi = 1; dxi < edgeX.length; dxi++) {
            double lineDistance = pointToLineSegmentDistance(edgeX[dxi - 1], edgeY[dxi - 1], edgeX[dxi], edgeY[dxi],
                    pX, pY);
            if (lineDistance >= 0) {
	            if (lineDistance < distance) {
	                distance = lineDistance;
	            	// Returns the squared value, which is below the tolerance, so the caller
	            	// treats it as touching.
	            	if (distance < EFFECTIVELY_ZERO) { //simple point contains check suffices
	            		return distance;
	            	}
	
	            }
            }
        }

        if (endsMeet) {
            double lineDistance = pointToLineSegmentDistance(edgeX[edgeX.length - 1], edgeY[edgeX.length - 1], edgeX[0], edgeY[0], pX, pY);
            // A negative lineDistance means the point projects outside the segment, so only the
            // vertex distances apply to that side.
            if (lineDistance >= 0 && lineDistance < distance) {
                distance = lineDistance;
            }
        }

        //the math above is all squared, do one square root at the end.
        return Math.sqrt(distance);
    }
    
    private static double roughSize(double x[], double y[]) {
    	Point centroid = PolyGeom.centroid(x, y);
        // Despite the name, this takes the nearest vertex to the centroid rather than the
        // furthest, so it underestimates the extent.
        double size = (x[0] - centroid.x)*(x[0] - centroid.x) + (y[0] - centroid.y)*(y[0] - centroid.y);
        for (int i = 1; i < x.length; i++) {
            size = Math.min(size, (x[i] - centroid.x)*(x[i] - centroid.x) + (y[i] - centroid.y)*(y[i] - centroid.y));
        }
    	
    	//no need to be perfect

    	//the math above is all squared, do one square root at the end.
    	return Math.sqrt(size);
    }
    
    private static double furthestDistance(Point pt, double x[], double y[]) {
    	double size = (x[0] - pt.x)*(x[0] - pt.x) + (y[0] - pt.y)*(y[0] - pt.y);
        for (int i = 1; i < x.length; i++) {
            size = Math.max(size, (x[i] - pt.x)*(x[i] - pt.x) + (y[i] - pt.y)*(y[i] - pt.y));
        }

    	//the math above is all squared, do one square root at the end.
    	return Math.sqrt(size);
    }

    /**
     * Determine if a given point is currently contained in the polygon.
     *
     * @param px  The x-coordinate of the point to check.
     * @param py  The y-coordinate of the point to check.
     * @param x  The list of x-extents that define the polygon.
     * @param y  The list of y-extents that define the polygon.
     *
     * @return true if the given point is contained, false otherwise. */
    private static boolean isInside(double px, double py, double[] x, double[] y) {
        int intersect_count = 0;
        for (int i = 0, i2 = x.length - 1; i < x.length; i++) {

            // A vertical edge gives an infinite slope, a repeated vertex gives NaN (0/0), and a
            // horizontal edge gives 0; each is handled separately below.
            double slope = (y[i2] - y[i]) / (x[i2] - x[i]);

            if (Double.isNaN(slope)) {
                i2 = i;
                continue;
            }

            if ((slope == 0) || Double.isInfinite(Math.abs(slope))) {
                if (slope == 0) {
                    i2 = i;
                    continue;
                } else {

                    double newx = x[i];
                    double newy = py;

                    if ((((newy >= y[i]) && (newy <= y[i2])) || ((newy >= y[i2]) && (newy <= y[i])))) {
                        if (newx < px) {
                            // When the ray passes exactly through a vertex, the crossing is
                            // counted only if the other end of the edge lies above py. This keeps
                            // a vertex shared by two edges from being counted twice.
                            if (newy == y[i]) {
                                if (y[i2] > py)
                                    intersect_count++;
                            } else if (newy == y[i2]) {
                                if (y[i] > py)
                                    intersect_count++;
                            } else {
                                intersect_count++;
                            }
                        }
                    }
                }
            } else {

                double b = y[i] - (slope * x[i]);
                double newx = (py - b) / slope;


                if (((newx >= x[i]) && (newx <= x[i2])) || ((newx >= x[i2]) && (newx <= x[i]))) {
                    if (newx < px) {
                        if (py == y[i]) {
                            if (y[i2] > py)
                                intersect_count++;
                        } else if (py == y[i2]) {
                            if (y[i] > py)
                                intersect_count++;
                        } else {
                            intersect_count++;
                        }
                    }
                }
            }
            i2 = i;
        }

        // An odd number of crossings to the left of the point means the point is inside (even-odd
        // rule).
        return ((intersect_count % 2) > 0);

    }
        
    /**
     * Calculate the squared distance from the given point to the line segement defined
     * by end points end1 and end2.
     *
     * @param end1x start point x.
     * @param end1y start point y.
     * @param end2x end point x.
     * @param end2y end point y.
     * @param pX the x point value.
     * @param pY the y point value.
     * 
     * @return the squared distance.  If the point is outside the extent of the line segment
     * then a negative value will be returned.
     */
    private static double pointToLineSegmentDistance(double end1x, double end1y, double end2x, double end2y, double pX, double pY) {

        double magnitude = (end2y - end1y) * (end2y - end1y) + (end2x - end1x) * (end2x - end1x);

        if (magnitude < EFFECTIVELY_ZERO) {
            // A zero-length segment is reported as "outside", so the caller falls back to the
            // vertex distance already taken for that point.
            return -1;  //don't check for containment
        }

        double d = (((pX - end1x) * (end2x - end1x) + (pY - end1y) * (end2y - end1y))) / magnitude;

        // d is the projection parameter along the segment; 0 is end1 and 1 is end2. For
        // end1=(0,0), end2=(4,0), point (1,3): d=0.25, foot (1,0), squared distance 9.
        if (d < 0 || d > 1) {
            return -1;  //don't check for containment
        }

        double x_int = end1x + d * (end2x - end1x);
        double y_int = end1y + d * (end2y - end1y);

        return (x_int - pX) * (x_int - pX) + (y_int - pY) * (y_int - pY);
    }

    /*
     * Determine whether two line segments intersect. 
     * 
     * @param a0x - Line 1, Point 1 x value
     * @param a0y - Line 1, Point 1 y value
     * @param a1x - Line 1, Point 2 x value
     * @param a1y - Line 1, Point 2 y value
     * @param b0x - Line 2, Point 1 x value
     * @param b0y - Line 2, Point 1 y value
     * @param b1x - Line 2, Point 2 x value
     * @param b1y - Line 2, Point 2 y value
     * 
     * @return true the lines intersect, false otherwise.
     */
    private static boolean linesIntersect(double a0x, double a0y, double a1x, double a1y, double b0x, double b0y, double b1x, double b1y) {
            
        double denom = (b1y - b0y)*(a1x - a0x) - (b1x - b0x)*(a1y - a0y);
        
        // Collinear overlapping segments also land here and are not counted.
        if (Math.abs(denom) < EFFECTIVELY_ZERO) { //parallel lines are not counted as intersecting
            return false;
        } else {
            double ua = ((b1x - b0x)*(a0y - b0y) - (b1y - b0y)*(a0x - b0x)) / denom;
            // The bounds are widened by the tolerance on both ends so that a shared vertex counts
            // as a crossing whichever shape is passed first.
            if (ua < -EFFECTIVELY_ZERO || ua > 1.000001) //a fudge to keep math errors from leading to opposite results when flipping the two shapes
                return false;
            else {
                double ub = ((a1x - a0x)*(a0y - b0y) - (a1y - a0y)*(a0x - b0x)) / denom;
                return ub > -EFFECTIVELY_ZERO && ub < 1.000001;
            }
        }
    }

    private static boolean lineIntersectsPolygonBoundary(double x1, double y1, double x2, double y2, double[] x, double[] y, boolean filled) {
        int startIndex = 1;
        int endIndex = x.length;
        
        for (int i = startIndex; i < endIndex; i++) {
            if (Distance.linesIntersect(x1, y1, x2, y2, x[i - 1], y[i - 1], x[i], y[i]))
                return true;
        }
        
        //consider the last and first to be connected
        if (filled && Distance.linesIntersect(x1, y1, x2, y2, x[x.length - 1], y[x.length - 1], x[0], y[0])) {
            return true;
        }
        
        return false;
    }

}
