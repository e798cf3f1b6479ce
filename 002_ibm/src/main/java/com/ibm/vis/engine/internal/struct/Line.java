package com.ibm.vis.engine.internal.struct;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;

import java.util.ArrayList;

/**
 * This class represents a line geometry shape.
 *  
 */

@Copyright(value={"\r\n\r\n" +
        "Licensed Materials - Property of Sample Vendor\r\n" +
        "\r\n" +
        "Sample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
        "\r\n" + 
        "(C) Copyright Sample Vendor Ltd. 2011,2013\r\n" +
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n" + 
        "\r\n"})
public class Line extends PolyShape {
	
	/**
	 * The flag constant.
	 */
	public static final int LINE_FLAGS      = 0;

	/**
	 * Type name.
	 */
	public static final String LINE_NAME = "line"; 
	
	/**
	 * Whether this line is radial.
	 */
	private boolean isRadial = false;

	// This builds an open two-point line. The other Line methods read only indices 0 and 1.
	public static Line make(double x1, double y1, double x2, double y2) {
		return new Line(new double[] {x1, x2}, new double[] {y1, y2}, false);
	}
	
	/**
	 * @param x1 the first x
	 * @param y1 the first y
	 * @param x2 next x
	 * @param y2 next y
	 * @return a JSON shape descriptor for a Line with these coords.
	 */
	static public JSONObject makeLine(double x1, double y1, double x2, double y2)
	{
		Line line = Line.make(x1, y1, x2, y2);
		JSONObject asJSONObject = BasicFactory.createJSONObject();
		BasicFactory.put(asJSONObject, "type", line.getType());
		// The shape parameters are added after the type key on the same JSON object.
		line.setShapeParameters(asJSONObject);
		return asJSONObject;
	}
	
	/**
	 * 
	 * Constructor.
	 * 
	 * @param x
	 * 		the array of x coordinates.
	 * @param y
	 * 		the array of y coordinates.
	 * @param closed
	 * 		whether it is closed or not.
	 */
	public Line(double[] x, double[] y, boolean closed ){
		super( x, y, closed);
	}
	
	@Override
	public String getType() {
		return LINE_NAME;
	}

	@Override
	public boolean CheckFlag(int flag) {
		if ( (LINE_FLAGS & flag) != 0 )  {
			return true;
		}
		return false;		
	}


	@Override
	public boolean isTypeOf(String type) {
		
		if (LINE_NAME.equals(type)) {
			return true;
		}
		
		else {
			return false;
		}
	}

	/**
	 * 
	 * Collision detection is not implemented yet (and not required for a line)
	 */
	@Override
	public boolean contains(double inX, double inY) {
		return false;
	}

	@Override
	public Rect getBounds() {

		// The bounds are computed once from the first two points and then reused from the bounds
		// field.
		if ( bounds == null ) {

			bounds = new Rect(Math.min(x[0], x[1]),Math.min(y[0], y[1]),
					          Math.abs(x[0] - x[1]),Math.abs(y[0] - y[1]));
		}

		return bounds;
	}

	
	@Override
	public Shape makeGeometryClone() {
		Line clone = Line.make(x[0], y[0], x[1], y[1]);
		clone.setSnap(getSnap()); // propagate any snap
		// The clone is filled with the default stroke colour instead of copying this line's fill.
		clone.fill = Fill.makeSolid(ColorUtil.getDefaultStrokeColor()); // give the clone a fill
		return (Shape)clone;
	}
	
	/**
	 * Determine whether two line segments intersect.
	 * Line A is defined by start point x1,y1
	 * Line A?s End point: x2, y2
	 * Line B?s start point: x3, y3
	 * Line B?s end point: x4,y4
	 * @param x1
	 * 		the x coordinate of the first point of the first line
	 * @param y1
	 * 		the y coordinate of the first point of the first line
	 * @param x2
	 * 		the x coordinate of the last point of the first line
	 * @param y2
	 * 		the y coordinate of the last point of the first line
	 * @param x3
	 * 		the x coordinate of the first point of the second line
	 * @param y3
	 * 		the y coordinate of the first point of the second line
	 * @param x4
	 * 		the x coordinate of the last point of the second line
	 * @param y4
	 * 		the y coordinate of the last point of the second line
	 * @return true if they intersect, false otherwise.
	 */
	public static boolean intersects(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4)
	{
		// This is the cross product of the two direction vectors. Near zero the segments are
		// parallel or collinear, and false is returned even when collinear segments overlap.
		double bottom = (x2-x1) * (y4-y3) - (y2-y1) * (x4-x3);
		if (Math.abs(bottom) < 0.000001) {
			return false;
		}
		double ua = ((y1-y3) * (x4-x3) - (x1-x3) * (y4-y3)) / bottom;
		// ua and ub are the positions of the crossing along A and B, where 0 is the start and 1 is
		// the end. The 1e-6 slack counts touching endpoints as intersecting.
		if (ua < -0.000001 || ua > 1.000001) {
			return false;
		}
		double ub = ((y1-y3) * (x2-x1) - (x1-x3) * (y2-y1)) / bottom;
		return ub > -0.000001 && ub < 1.000001;
	}
	
	/**
	 * Determine whether two line segments intersect within tolerance.
	 * Line A is defined by start point x1,y1
	 * Line A?s End point: x2, y2
	 * Line B?s start point: x3, y3
	 * Line B?s end point: x4,y4
	 * 
	 * TODO: We should put the tolerance into the constants so that this code has less degrees of freedom. 
	 * @param x1 the x coordinate of the first point of the first line 
	 * @param y1 the y coordinate of the first point of the first line 
	 * @param x2 the x coordinate of the last point of the first line 
	 * @param y2 the y coordinate of the last point of the first line 
	 * @param x3 the x coordinate of the first point of the second line
	 * @param y3 the y coordinate of the first point of the second line
	 * @param x4 the x coordinate of the last point of the second line
	 * @param y4 the y coordinate of the last point of the second line
	 * @param tolerance a suitable separation
	 * @return true if they intersect, false otherwise.
	 */
	public static boolean intersectsWithinTolerance(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, double tolerance)
	{
		// early lock outs where the lines can't possibly intersect, with fudge factors
		double xmax = Math.max(x1, x2) + tolerance;
		double xmin = Math.min(x1, x2) - tolerance;
		// Quick reject when B lies wholly to one side of A's bounding box, widened by tolerance.
		if ((x3 < xmin && x4 < xmin) || (x3 > xmax && x4 > xmax)) {
			return false;
		}
		double ymax = Math.max(y1, y2) + tolerance;
		double ymin = Math.min(y1, y2) - tolerance;
		if ((y3 > ymax && y4 > ymax) || (y3 < ymin && y4 < ymin)) {
			return false;
		}
		
		// same as intersects(), but with tolerance
		double bottom = (x2-x1) * (y4-y3) - (y2-y1) * (x4-x3);
		if (Math.abs(bottom) < 0.000001) {
			return false;
		}
		double ua = ((y1-y3) * (x4-x3) - (x1-x3) * (y4-y3)) / bottom;
		// Here tolerance also widens the parametric range, so it is scaled by segment length
		// rather than being a fixed distance.
		if (ua < -0.000001 - tolerance || ua > 1.000001 + tolerance) {
			return false;
		}
		double ub = ((y1-y3) * (x2-x1) - (x1-x3) * (y2-y1)) / bottom;
		return ub > -0.000001 - tolerance  && ub < 1.000001 + tolerance;
	}
	
	
	/**
	 * Determine whether two line segments strictly intersect.
	 * Line A is defined by start point x1,y1
	 * Line A?s End point: x2, y2
	 * Line B?s start point: x3, y3
	 * Line B?s end point: x4,y4
	 * @param x1
	 *		the x coordinate of the first point of the first line
	 * @param y1
	 * 		the y coordinate of the first point of the first line
	 * @param x2
	 * 		the x coordinate of the last point of the first line
	 * @param y2
	 * 		the y coordinate of the last point of the first line
	 * @param x3
	 * 		the x coordinate of the first point of the second line
	 * @param y3
	 * 		the y coordinate of the first point of the second line
	 * @param x4
	 * 		the x coordinate of the last point of the second line
	 * @param y4
	 * 		the y coordinate of the last point of the second line
	 * @return true if they intersect, false otherwise.
	 */
	public static boolean strictlyIntersects(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4)
	{
		double bottom = (x2-x1) * (y4-y3) - (y2-y1) * (x4-x3);
		if (Math.abs(bottom) < 0.000001) {
			return false;
		}
		double ua = ((y1-y3) * (x4-x3) - (x1-x3) * (y4-y3)) / bottom;
		// The open interval excludes endpoints, so segments that only touch at an end, or share a
		// vertex, do not count as intersecting.
		if (ua < 0.000001 || ua > 0.999999) {
			return false;
		}
		double ub = ((y1-y3) * (x2-x1) - (x1-x3) * (y2-y1)) / bottom;
		return ub > 0.000001 && ub < 0.999999;
	}
	
		/** 
	     * Find the shortest distance between a point and a line segment.
	     * This method is checking the contains() of a Point and an XYLine so,
	     * This code could be moved to a point shape class.
	     * And TODO collision detection lines need a return parm which tells us which part of the line was matched
	     *       but this method cannot do that
		 * @param x1 the first x
		 * @param y1 the first y
		 * @param x2 next x
		 * @param y2 next y
		 * @param px the point x
		 * @param py the point y
		 * @return the distance to the line or -1 if closest point is beyond end points of the line
		 */
		public static double distanceToPoint(double x1, double y1, double x2, double y2, double px, double py) {
			double u;
			
			double d2ln = ((y2-y1)*(y2-y1) + (x2-x1)*(x2-x1));
			// A segment of near-zero length has no direction, so -1 is returned rather than
			// dividing by almost zero.
			if (d2ln < 0.000001) {
				return -1;
			}
			
			// u is the position of the point's projection along the segment (0 at start, 1 at end)
			u = ((px - x1) * (x2 - x1)
					+ (py - y1) * (y2 - y1))
					/ d2ln;
			
			// should this be  tolerance -ve
			if (u < 0.0 || u > 1.0) return -1;
			
			// This is the foot of the perpendicular. For example, for the segment (0,0) to (10,0)
			// and the point (5,3), u is 0.5, the foot is (5,0) and the distance is 3.
			double x = x1 + u * (x2 - x1);
			double y = y1 + u * (y2 - y1);
			
			return Math.sqrt((x - px) * (x - px) + (y - py) * (y - py));
		}
		
	

	/**
	 * Find the distance between a point and the infinite line through two points.
	 * @param x1 the first x
	 * @param y1 the first y
	 * @param x2 next x
	 * @param y2 next y
	 * @param px the point x
	 * @param py the point y
	 * @return the distance to the line
	 */
	public static double distanceToLine(double x1, double y1, double x2, double y2, double px, double py) {
		double u, x, y;
		
		// There is no guard for coincident points. They give 0/0, which is NaN, so the result is
		// NaN.
		u = ((px - x1) * (x2 - x1)
			+ (py - y1) * (y2 - y1))
			/ ((y2-y1)*(y2-y1) + (x2-x1)*(x2-x1));
		
		x = x1 + u * (x2 - x1);
		y = y1 + u * (y2 - y1);
		
		return (double) Math.sqrt((x - px) * (x - px) + (y - py) * (y - py));
	}

	
	/** 
    * Determine whether the point is on the line segment.
    * Chose not to call super.contains in spirit of not widening
    * the collision detector criteria

	 * @param point the point to check
	 * @param tolerance a suitable tolerance
	 * @return true if the point is on or within tolerance to the line segment 
	 */
	
	public boolean pointOnLineSegment(Point point, double tolerance){
		
		// A non-vertical segment is tested against its line equation y = m*x + b. A vertical one,
		// handled in the else branch, is tested only by the x distance.
		if ((x[1] - x[0]) != 0.0) {
			
			double m = (y[1] - y[0]) / (x[1] - x[0] );
			double b = y[1] - (m * x[1]);
			double pointY = (m * point.x) + b;
			
			// Being near the infinite line is not enough. pointInSegment also requires the point
			// to lie inside the tolerant extent of the segment.
			if ((new Range(point.y, pointY).range <= tolerance) && pointInSegment(point, tolerance)) {
			    return true;
			    }
		}		

			else {
				if((new Range(point.x, x[0] ) ).range <= tolerance  && pointInSegment(point, tolerance)) {
				return true; 
			}
			}

		return false;	
	}

	
	/** 
	 * Rotate this line so that it lies along the positive x axis.
	 * x0,y0 on the origin, x1,y1 returned on the positive x axis.
	 * Return the angle rotated through. 
	 * @return the angle (rotation)
	 */
	public double transformToXAxis() {
		// shift the origin to the start point
		this.affine(1.0,-this.x[0],1.0,-this.y[0],false);
		// rotate the line now anchored at the origin
		final double RotateAngle = Math.atan2(y[1], x[1]);
		// After the shift, start is at the origin. Rotating by -angle puts the end on the positive
		// x axis. For example, (1,1) to (4,5) becomes (0,0) to (5,0) with an angle of atan2(4,3).
		final double newX = Math.cos(-RotateAngle)*x[1]-Math.sin(-RotateAngle)*y[1];
		final double newY = Math.sin(-RotateAngle)*x[1]+Math.cos(-RotateAngle)*y[1];
		x[1] = newX;
		y[1] = newY;
		// The sign is flipped, so the value returned is the rotation applied to the line.
		return -RotateAngle;
	}
	
	
	
	/** 
	 * Private method for determining if the point is within x1,x2,y1,y2 coordinates.
	 * Should this be just lineseg contains()?
	 * 
	 * @param point the point to check
	 * @param tolerance a suitable tolerance
	 * @return true if the point is in the segment
	 */
	private boolean pointInSegment(Point point, double tolerance) {

		if((new Range(x[0], x[1])).containsTolerantly(point.x, tolerance) && (new Range(y[0], y[1])).containsTolerantly(point.y, tolerance)) {
			
			return true;
			
		}
		
		return false;
	}
	
	/** 
	 * Calculate the length of this line.
	 * 
	 * @return the length of this line
	 */
	public double getLength() {
		return Math.sqrt((x[0] - x[1])*(x[0] - x[1]) + (y[0] - y[1])*(y[0] - y[1]));
	}
	
	
	private ArrayList<Point> interpolatePoints() {
		// we're going to use a variant of Bresenham's line algorithm to find a set of points to either side of our line
		/*
			On integration:  I am not sure if this algorithm works well in all cases inside ClipRect
			If ClipRect is not great and we need an additional check of the intersection of the points generated
			by this algorithm being outside the clipping region.  
		*/		
		ArrayList<Point> points = new ArrayList<Point>();
		
		double x1 = x[0];
		double y1 = y[0];
		double x2 = x[1];
		double y2 = y[1];
		// Steep lines are walked along y by swapping axes, so the stepping axis is always the
		// longer one. The swap is undone when each Point is created.
		boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
	    if (steep) {
	        double t; 
	        t = x1; x1 = y1; y1 = t; // swap
	        t = x2; x2 = y2; y2 = t; // swap
	    }
	    // The points are ordered so that x increases. This means the output may run from the end
	    // point back to the start.
	    if (x1 > x2) {
	        double t;
	        t = x1; x1 = x2; x2 = t; // swap
	        t = y1; y1 = y2; y2 = t; // swap
	    }
		double dx = x2 - x1;
		double dy = Math.abs(y2 - y1);
		double error = dx / 2.0;
		double ystep = (y1 < y2) ? 0.5 : -0.5;
		double y = y1;
		double smallstep = 0.5;
		// Samples are taken every 0.5 units. The end point is excluded because of the strict <,
		// and a zero-length line yields an empty list.
		for (double x = x1; x < x2; x+=smallstep) {
			Point point = steep ? new Point(y, x) : new Point(x, y);
			points.add(point);
		    error -= dy;
		    if (error < 0) {
				y += ystep;
				error += dx;
	        }			
		}
		return points;
	}
	
	
	/** 
	 * Trim coordinates outside the given shape.
	 * 
	 * @return a trimmed line
	 */
	public Line clipOutside(Shape boundaryShape) {
		ArrayList<Point> interpolatedPoints = this.interpolatePoints();
		// loop thru the interpolated points and collect any that lie outside the shape
		
		DoublePrimitiveArrayList clipOutsidex = new DoublePrimitiveArrayList();
		DoublePrimitiveArrayList clipOutsidey = new DoublePrimitiveArrayList();
		
		for (int i = 0; i < interpolatedPoints.size(); ++i) {
			Point p = interpolatedPoints.get(i);
			// Only points that the boundary shape does not contain are kept, in walk order.
			if (!boundaryShape.contains(p.x, p.y)) {
				clipOutsidex.add(p.x);
				clipOutsidey.add(p.y);
			}	
		}
		// if empty then return the original line, for now (look at why later)
		Line xyLine = this;	
		// The first and last outside samples become the new end points, so any inside stretch
		// between them is spanned. When nothing lies outside, this same line is returned.
		if (!clipOutsidex.isEmpty() && !clipOutsidey.isEmpty()) {
			xyLine = Line.make(clipOutsidex.get(0), clipOutsidey.get(0),
				clipOutsidex.get(clipOutsidex.size() - 1), clipOutsidey.get(clipOutsidey.size() - 1));
		}
		return xyLine;
	}


	/**
	 * @return the isRadial
	 */
	public final boolean isLineRadial() {
		return this.isRadial;
	}

	/**
	 * @param isRadial the isRadial to set
	 */
	public final void setRadial(boolean isRadial) {
		this.isRadial = isRadial;
	}
	
}
