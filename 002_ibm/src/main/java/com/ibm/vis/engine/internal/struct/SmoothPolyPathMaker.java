package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.geom.GeomBuilder;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Point;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r" +
		"\nLicensed Materials - Property of Sample Vendor" +
		"\r\n\r" +
		"\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine" +
		"\r\n\r" +
		"\n(C) Copyright Sample Vendor Corp. 2011,2014" +
		"\r\n\r" +
		"\nUS Government Users Restricted Rights - Use, duplication or" +
		"\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Corp." +
		"\r\n\r" +
		"\n")
public class SmoothPolyPathMaker extends PolyPathMaker {

	@Override
	public Geom makeGeom (ShapePoly shape){
	    
	    // An empty shape yields no geometry. A single point still goes on to produce a path
	    // holding only a moveTo.
	    int xLen = shape.getXArray().length;
		if (xLen == 0)
			return null;
		double[] xArray;
		double[] yArray;
		// With an arrow at either end, the arrays handed to setupArrowLocation are copies.
		// Anything written into them there does not reach the shape's own coordinate arrays.
		if (shape.getStartArrowGeom()==null && shape.getEndArrowGeom()==null){
			xArray = shape.getXArray();
			yArray = shape.getYArray();		
		} else {
			double[] orgXArray = shape.getXArray();
			double[] orgYArray = shape.getYArray();
			xArray = new double[xLen];
			yArray = new double[xLen];
			for (int i=0; i<xLen; i++){
				xArray[i]= orgXArray[i];
				yArray[i] = orgYArray[i]; 
			}
		}
		GeomBuilder builder = new GeomBuilder();
		
		if (!makeSmoothGeom(builder, false, xArray, yArray, shape.getStartArrowGeom(), shape.getEndArrowGeom()))
			return null;
		
		return builder.getGeom();
	}
	
	/**
	 * Builds a smooth path through the given points. When noMoveTo is true, the path continues
	 * from the builder's current point with a lineTo, and arrow placement is skipped. Returns
	 * false when interpolation produced no points.
	 */
	protected boolean makeSmoothGeom (GeomBuilder builder, boolean noMoveTo,
			double[] xArray, double[] yArray, ArrowGeom startArrowGeom, ArrowGeom endArrowGeom){

		if (!noMoveTo) {
			int pointCnt = xArray.length;
			PolyShape.setupArrowLocation(startArrowGeom, xArray, yArray, 0, +1);
			PolyShape.setupArrowLocation(endArrowGeom, xArray, yArray, pointCnt - 1, -1);
		}
		
		DoublePrimitiveArrayList xCPoints = new DoublePrimitiveArrayList ();
		DoublePrimitiveArrayList yCPoints = new DoublePrimitiveArrayList (); 
		
		// Output is four entries per interval: start, first control, second control, end. A single
		// input point gives exactly one entry.
		interpolateSmoothPath(xArray, yArray, xCPoints, yCPoints);
		
		// Empty when the input has no points, or when the x array is longer than the y array.
		if (xCPoints.size()==0 || yCPoints.size() ==0)
			return false;
		
		if (noMoveTo){
			builder.lineTo(xCPoints.get(0), yCPoints.get(0));
		} else {
			builder.moveTo(xCPoints.get(0), yCPoints.get(0));
		}
		
		// Each group of four contributes one cubic. Its start entry (offset) is skipped because
		// the previous curve, or the moveTo/lineTo, already ended there. With one entry, quotient
		// is 0 and only the moveTo/lineTo is emitted.
		int quotient = (int)Math.floor((xCPoints.size()/4));
	    for(int i = 0;i< quotient; i++) {
	        int offset = 4*i;
	        builder.curveTo(xCPoints.get(offset+1),yCPoints.get(offset+1),xCPoints.get(offset+2),yCPoints.get(offset+2),
	        xCPoints.get(offset+3),yCPoints.get(offset+3));
	    }
		return true;
	}
	
	@Override 
	public List<Point> getControlPoints(ShapePoly shape) {
	 return findControlPoints(shape.getXArray(), shape.getYArray());
	}

	protected List<Point> findControlPoints(double[] xArray, double[] yArray) {
		
		DoublePrimitiveArrayList xCPoints = new DoublePrimitiveArrayList ();
		DoublePrimitiveArrayList yCPoints = new DoublePrimitiveArrayList (); 
		
		interpolateSmoothPath(xArray, yArray, xCPoints, yCPoints);//calculating all control points.
		
		List<Point> controlPoints = new ArrayList<Point>();
		// Takes entries 1 and 2 of each four-entry group. These are the two inner Bezier points,
		// so every interval adds two points and its endpoints are left out.
		for(int i = 1;i < (xCPoints.size()-1); i=i+4){
			controlPoints.add(new Point(xCPoints.get(i),yCPoints.get(i)));
		    controlPoints.add(new Point(xCPoints.get(i+1),yCPoints.get(i+1)));
		}
		
		return controlPoints;
	}

	/**
	 * This method calculates four points (start, two control points, end) for each pair of adjacent points to interpolate a smooth path.
	 * @param xvalues : array of x points
	 * @param yvalues : array of y points
	 * @param xControlpoints : receives the x coordinates of all the points needed to draw the bezier curves
	 * @param yControlpoints : receives the y coordinates of all the points needed to draw the bezier curves
	 */
	public static void interpolateSmoothPath(double[] xvalues, double[] yvalues,  DoublePrimitiveArrayList xControlpoints, DoublePrimitiveArrayList yControlpoints ){
		
		// A y array longer than x is accepted and its extra values are ignored. The reverse
		// produces no output at all.
		if (xvalues.length > yvalues.length) {
			return;
		}

		int sizeofXdata = xvalues.length;
		 
		if (sizeofXdata == 1) { // we cannot return empty data. 
			xControlpoints.add(xvalues[0]);
			yControlpoints.add(yvalues[0]);
			return ;
		}

		// Each interval is modelled as y as a cubic in x. So the points must not double back in x
		// within an interval. Intervals whose x values match after delta become straight lines
		// instead.
		for (int z = 0; z < sizeofXdata - 1; z++) {
			// Calculate By subscripting over an interval [x(n),x(n+1)], which is from index 0 to len-1
			
			double fod = 0; // first order derivative for initial point in an interval
			double sod = 0; // second order derivative in an interval
			double fodEnd = 0; // first order derivative for end point in an interval

			double xStartPoint, xEndPoint, yStartPoint, yEndPoint;
			double prevX = 0, prevY = 0, nextX = 0, nextY = 0;
			
			double cubicCoeff, quadraticCoeff, linearCoeff, constCoeff; //coefficient values for starting piece of curve
			
			// With only two points, this first-interval branch handles the single interval, and
			// fod stays 0.
			if (z == 0) {

				xStartPoint = xvalues[z];
				xEndPoint = xvalues[z + 1];
				yStartPoint = yvalues[z];
				yEndPoint = yvalues[z + 1];

				if (delta(xEndPoint, xStartPoint)==0) {
					
					calVerticalLineControlPoints(xStartPoint, yStartPoint, xEndPoint, yEndPoint, xControlpoints, yControlpoints);
						
				} else {

					if (z < sizeofXdata - 2) { // a point after the interval exists
						nextX = xvalues[z + 2];
						nextY = yvalues[z + 2];
					}

					fod = 0;
					
					// fod is the slope at the interval's end point, taken from its neighbours. The
					// start slope is then derived from it. sod/sodEnd receive (fodEnd, fod), so
					// the derived value is used as the start slope. Keep that argument order.
					if (z != sizeofXdata - 2) {// not the last interval
						fod = fodAtIntermediatePoints(xStartPoint, yStartPoint, xEndPoint, yEndPoint, nextX, nextY);
					}
					
					fodEnd = fodAtStartPoint(xStartPoint, yStartPoint, xEndPoint, yEndPoint, fod);
					
					// second order derivative at starting point of an interval(s)
					sod = sodAtIntervalStartPoint(xStartPoint, yStartPoint, xEndPoint, yEndPoint, fodEnd, fod);

					double sodEnd = sodAtIntervalEndPoint(xStartPoint, yStartPoint, xEndPoint, yEndPoint, fodEnd, fod);
				
					cubicCoeff = cubicCoefficient(xStartPoint, xEndPoint, sod, sodEnd);
	
					quadraticCoeff = quadraticCoefficient(xStartPoint, xEndPoint, sod, sodEnd);
				
					linearCoeff = linearCoefficient(xStartPoint, yStartPoint, xEndPoint, yEndPoint, quadraticCoeff,
							cubicCoeff);
	
					constCoeff = constantTerm(xStartPoint, yStartPoint, linearCoeff, quadraticCoeff, cubicCoeff);
				
					addControlPoints(constCoeff,linearCoeff,quadraticCoeff,cubicCoeff,
							xStartPoint,	yStartPoint,xEndPoint,yEndPoint, xControlpoints, yControlpoints);
				}

			} else if (z == sizeofXdata - 2) {// ending interval

				xStartPoint = xvalues[z];
				yStartPoint = yvalues[z];
				xEndPoint = xvalues[z + 1];
				yEndPoint = yvalues[z + 1];
				
				if (delta(xEndPoint, xStartPoint)==0) {
					calVerticalLineControlPoints(xStartPoint, yStartPoint, xEndPoint, yEndPoint, xControlpoints, yControlpoints);
				} else {

					// z is always > 0 here, because z == 0 was caught by the first branch.
					if (z > 0) {
						prevX = xvalues[z - 1];
						prevY = yvalues[z - 1];
					}
					
					fod = fodAtIntermediatePoints(prevX, prevY, xStartPoint, yStartPoint, xEndPoint,
							yEndPoint);
				
					fodEnd = fodAtEndPoint(xStartPoint, yStartPoint, xEndPoint, yEndPoint, fod);
					
					// second order derivative at starting point of an interval(s)
					sod = sodAtIntervalStartPoint(xStartPoint, yStartPoint, xEndPoint, yEndPoint, fod, fodEnd);
					
					double sodEnd = sodAtIntervalEndPoint(xStartPoint, yStartPoint, xEndPoint, yEndPoint, fod, fodEnd);

					cubicCoeff = cubicCoefficient(xStartPoint, xEndPoint, sod, sodEnd);
				
					quadraticCoeff = quadraticCoefficient(xStartPoint, xEndPoint, sod, sodEnd);
				
					linearCoeff = linearCoefficient(xStartPoint, yStartPoint, xEndPoint, yEndPoint,
							quadraticCoeff, cubicCoeff);
				
					constCoeff = constantTerm(xStartPoint, yStartPoint, linearCoeff, quadraticCoeff, cubicCoeff);

					addControlPoints(constCoeff,linearCoeff,quadraticCoeff,cubicCoeff,
							xStartPoint,	yStartPoint,xEndPoint,yEndPoint, xControlpoints, yControlpoints);

				}
			} else {
				// Interior interval: both end slopes come from neighbouring points, so consecutive
				// cubics share the slope at each common point.
				prevX = xvalues[z - 1];
				prevY = yvalues[z - 1];
				xStartPoint = xvalues[z];
				yStartPoint = yvalues[z];
				xEndPoint = xvalues[z + 1];
				yEndPoint = yvalues[z + 1];

				nextX = xvalues[z + 2];
				nextY = yvalues[z + 2];

				if (delta(xEndPoint, xStartPoint)==0) { 
	
					calVerticalLineControlPoints(xStartPoint, yStartPoint, xEndPoint, yEndPoint, xControlpoints, yControlpoints);
					
				} else {

					// first order derivative for starting point of an interval
					// as well as end point for previous interval whose derivative has already calculated.
					fod = fodAtIntermediatePoints(prevX, prevY, xStartPoint, yStartPoint, xEndPoint,
							yEndPoint);
					// first order derivative for end point of an interval
					fodEnd = fodAtIntermediatePoints(xStartPoint, yStartPoint, xEndPoint,
							yEndPoint, nextX, nextY);
		
					// second order derivative at starting and end point of an
					// interval
					
					double sodStart = sodAtIntervalStartPoint(xStartPoint, yStartPoint, xEndPoint, yEndPoint, fod, fodEnd);
					double sodEnd = sodAtIntervalEndPoint(xStartPoint, yStartPoint, xEndPoint, yEndPoint, fod, fodEnd);

					cubicCoeff = cubicCoefficient(xStartPoint, xEndPoint, sodStart, sodEnd);
								
					quadraticCoeff = quadraticCoefficient(xStartPoint, xEndPoint, sodStart, sodEnd);
					
					linearCoeff = linearCoefficient(xStartPoint, yStartPoint, xEndPoint, yEndPoint, quadraticCoeff,
							cubicCoeff);
					
					constCoeff = constantTerm(xStartPoint, yStartPoint, linearCoeff, quadraticCoeff, cubicCoeff);
					
					addControlPoints(constCoeff,linearCoeff,quadraticCoeff,cubicCoeff,
							xStartPoint,	yStartPoint,xEndPoint,yEndPoint, xControlpoints, yControlpoints);
				    			
				}
			}
		}
	}
	
	private static void addControlPoints(double constCoeff, double linearCoeff, double quadraticCoeff, double cubicCoeff, double xStartPoint, double yStartPoint, double xEndPoint, double yEndPoint, 
			DoublePrimitiveArrayList xControlpoints, DoublePrimitiveArrayList yControlpoints) {
	// The samples sit at one quarter and three quarters of the interval's x range, and the cubic
	// is evaluated there. The same fractions are then used as the Bezier parameters the curve must
	// pass through.
	double t0 = 0.25; //T value of the first sample point in an interval
	double t1 = 0.75; //T value of the second sample point in an interval
	

	double xCS = xStartPoint + (xEndPoint - xStartPoint)*t0;
	double yCS = constCoeff + linearCoeff * (xCS) + quadraticCoeff * pow(xCS,2) +cubicCoeff * pow(xCS,3);
	
	double xCE = xStartPoint + (xEndPoint - xStartPoint)*t1;
	double yCE = constCoeff + linearCoeff * (xCE) + quadraticCoeff * Math.pow(xCE,2.0) +cubicCoeff * Math.pow(xCE,3.0);
	
	double[] xControlpoint = new double[2]; 
	double[] yControlpoint = new double[2]; 
	
	calculateControlPoints(xStartPoint, yStartPoint, xCS, yCS, xCE, yCE, xEndPoint, yEndPoint, t0, t1, xControlpoint, yControlpoint);//Bezier
	
	xControlpoints.add(xStartPoint);
	yControlpoints.add(yStartPoint);
	
	for (int ii = 0; ii < 2; ii++) {
		xControlpoints.add(xControlpoint[ii]);
		yControlpoints.add(yControlpoint[ii]);
	}
	
	xControlpoints.add(xEndPoint);
	yControlpoints.add(yEndPoint);	
	}
	
	// Vertical line: delta (xStartPoint - xEndPoint) = 0
	private static void calVerticalLineControlPoints(double xStartPoint, double yStartPoint, double xEndPoint, double yEndPoint, DoublePrimitiveArrayList xControlPoints,DoublePrimitiveArrayList yControlPoints) {
	double t0 = 0.25; //T value of the first sample point in an interval
	double t1 = 0.75; //T value of the second sample point in an interval

	
	// Samples are evenly spaced along the segment, so the solved control points land at 1/3 and
	// 2/3 of it. The result draws a straight line.
	double xCS = xStartPoint + (xEndPoint - xStartPoint)*t0;
	double yCS = yStartPoint + (yEndPoint - yStartPoint)*t0;
	
	double xCE = xStartPoint + (xEndPoint - xStartPoint)*t1;
	double yCE = yStartPoint + (yEndPoint - yStartPoint)*t1;
	
	double[] xControlpoint = new double[2]; 
	double[] yControlpoint = new double[2]; 

	calculateControlPoints(xStartPoint, yStartPoint, xCS, yCS, xCE, yCE, xEndPoint, yEndPoint, t0, t1, xControlpoint, yControlpoint);
	
	xControlPoints.add(xStartPoint);
	yControlPoints.add(yStartPoint);
	
	for (int zz = 0; zz < 2; zz++) {
		xControlPoints.add(xControlpoint[zz]);
		yControlPoints.add(yControlpoint[zz]);		
	}
	xControlPoints.add(xEndPoint);
	yControlPoints.add(yEndPoint);
	}
	
	// Solves for the two inner bezier control points so that the curve passes through (xCS, yCS) at t0 and (xCE, yCE) at t1.
	private static void calculateControlPoints(double xStartPoint, double yStartPoint, double xCS,
			double yCS, double xCE, double yCE, double xEndPoint, double yEndPoint, double t0,
			double t1, double[] xControlpoint, double[] yControlpoint) {
		
		// The Bezier is B(t) = (1-t)^3 P0 + 3(1-t)^2 t P1 + 3(1-t) t^2 P2 + t^3 P3. Subtracting
		// the P0 and P3 terms leaves R = R4*P1 + R3*P2 at t0 and R2*P1 + R1*P2 at t1.
		double R1x =  xCS - (pow((1-t0),3) * xStartPoint + pow(t0,3) * xEndPoint) ;
		double R1y =  yCS - (pow((1-t0),3) * yStartPoint + pow(t0,3) * yEndPoint) ;
		double R2x =  xCE - (pow((1-t1),3) * xStartPoint + pow(t1,3) * xEndPoint) ;
		double R2y =  yCE - (pow((1-t1),3) * yStartPoint + pow(t1,3) * yEndPoint) ;
		
		double R1 = 3*(1-t1)*pow(t1,2);
		double R2 = 3*pow((1-t1),2)*t1;
		double R3 = 3*(1-t0)*pow(t0,2);
		double R4 = 3*pow((1-t0),2)*t0;
		// Cramer's rule on that 2x2 system. For t0 = 0.25 and t1 = 0.75: R1 = R4 = 0.421875, R2 =
		// R3 = 0.140625, D = 0.158203125. So D is nonzero for the fixed parameters used here.
		double D = R1 * R4-  R3 * R2;
				
		xControlpoint[0] = 1 / D * ( R1 * R1x - R3 * R2x );
		yControlpoint[0] = 1 / D * ( R1 * R1y - R3 * R2y );
		xControlpoint[1] = 1 / D * ( -R2 * R1x + R4 * R2x );
		yControlpoint[1] = 1 / D * ( -R2 * R1y + R4 * R2y );
	}
	
	/**
	 * The arguments are three consecutive points: previous, current, next. Returns the slope at
	 * the middle one. It is 0 when either neighbouring segment is flat or the middle point is a
	 * peak or valley, which keeps the curve from overshooting there. Otherwise it is the chord
	 * slope from previous to next. Example: (0,0), (1,1), (3,5) gives 5/3.
	 */
	private static double fodAtIntermediatePoints(double xStartPoint, double yStartPoint,
			double xEndPoint, double yEndPoint, double nextX, double nextY) {

		// calculate first order derivatives for intermediate points.
		double toPreviousSlope = (yEndPoint - yStartPoint)
				/ (xEndPoint - xStartPoint);
		double toNextSlope = (nextY - yEndPoint) / (nextX - xEndPoint);

		double fod; // first order derivative
		if (!(toPreviousSlope == 0 || toNextSlope == 0)) { // not flat
			if (!((toPreviousSlope > 0 && toNextSlope < 0) || (toPreviousSlope < 0 && toNextSlope > 0))) { 
				// neither up-and-down nor
				// down-and-up
				fod = (nextY - yStartPoint) / (nextX - xStartPoint);

			} else { // peak point(up-and-down) or
				// canyon(down-and-up)
				fod = 0;
			}
		} else { // flat
			fod = 0;
		}

		return fod;
	}

	/**
	 * First order derivative at the start point of an interval, derived from the one at its end point.
	 */
	private static double fodAtStartPoint(double xStartPoint, double yStartPoint,
			double xEndPoint, double yEndPoint, double fodNext) {

		// fodNext is the first order derivative of the end point
		return 3 * (yEndPoint - yStartPoint)
				/ (2 * (xEndPoint - xStartPoint)) - fodNext / 2;
	}

	/**
	 * First order derivative at the end point of an interval, derived from the one at its start point.
	 */
	private static double fodAtEndPoint(double xStartPoint, double yStartPoint,
			double xEndPoint, double yEndPoint, double fodPrevious) {

		// fodPrevious is the first order derivative of the start point
		return 3 * (yEndPoint - yStartPoint)
				/ (2 * (xEndPoint - xStartPoint)) - fodPrevious / 2;
	}

	 
	/**
	 * The second derivative at the start of a cubic Hermite segment with end slopes fodStart and
	 * fodEnd over width h: 6*dy/h^2 - 2*(2*fodStart + fodEnd)/h.
	 */
	private static double sodAtIntervalStartPoint(double xStartPoint, double yStartPoint,
			double xEndPoint, double yEndPoint, double fodStart, double fodEnd) {
		
		 return -(2.0 * (fodEnd + 2.0 * fodStart)) / (xEndPoint - xStartPoint)
		 + (6.0 * (yEndPoint - yStartPoint)) / pow((xEndPoint - xStartPoint), 2);
	}
	
	/**
	 * The matching second derivative at the end: 2*(2*fodEnd + fodStart)/h - 6*dy/h^2.
	 */
	private static double sodAtIntervalEndPoint(double xStartPoint, double yStartPoint,
			double xEndPoint, double yEndPoint, double fodStart, double fodEnd) {
	
			return 2*(2.0*fodEnd + fodStart)/ (xEndPoint - xStartPoint) 
	  		 - (6.0 * (yEndPoint - yStartPoint)) / pow((xEndPoint - xStartPoint) , 2);

	}

	
	/**
	 * From y'' = 2c + 6d*x, which is linear in x between sodStart and sodEnd.
	 */
	private static double cubicCoefficient(double xStartPoint, double xEndPoint, double sodStart,
			double sodEnd) {

		return (sodEnd - sodStart) / (6 * (xEndPoint - xStartPoint));
	}

	private static double quadraticCoefficient(double xStartPoint, double xEndPoint, double sodStart,
			double sodEnd) {

		return (xEndPoint * sodStart - xStartPoint * sodEnd) / (2.0 * (xEndPoint - xStartPoint));

	}

	private static double linearCoefficient(double xStartPoint, double yStartPoint, double xEndPoint,
			double yEndPoint, double quadraticCoeff, double cubicCoeff) {

		// Makes the cubic pass through both endpoints, once the quadratic and cubic terms are
		// fixed.
		return (yEndPoint - yStartPoint - (quadraticCoeff * (pow(xEndPoint, 2) - pow(xStartPoint, 2))) - (cubicCoeff * (pow(
				xEndPoint, 3) - pow(xStartPoint, 3)))) / (xEndPoint - xStartPoint);
	}

	private static double constantTerm(double xStartPoint, double yStartPoint, double linearCoeff,
			double quadraticCoeff, double cubicCoeff) {

		return yStartPoint - linearCoeff * (xStartPoint) - quadraticCoeff
				* pow(xStartPoint, 2) - cubicCoeff * pow(xStartPoint, 3);
	}

	/**
	 * Repeated multiplication. A zero or negative exponent returns 1.
	 */
	public static double pow(double value, int number) {
		if (number == 0)
			return 1;
		else {
			double returnVal = 1;
			for (int y = 0; y < number; y++) {
				returnVal *= value;
			}
			return returnVal;
		}
	}

	@Override
	public String toString(){
		return "smoothPolyPathMaker";
	}
	
	/*Return coordinates difference of two axes considering only until 3 decimal place */
	private static double delta(double xEndPoint, double xStartPoint) {
		Number x1 = MathUtil.r3(xEndPoint);
		Number x2 = MathUtil.r3(xStartPoint);
		
		return (x1.doubleValue()-x2.doubleValue());
	}

	@Override
	public int getType() {
		return PathMakerType.smoothpoly;
	}
}
