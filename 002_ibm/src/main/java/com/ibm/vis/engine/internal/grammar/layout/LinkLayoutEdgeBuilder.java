/*
 * Builds the path shapes for links, turning native coordinate arrays or pairs of end points into
 * command arrays passed to the adapter's makeItemFromPath. A link within a layer is straight,
 * elbowed or curved according to the style's symbol string, and afterwards gets its direction and
 * arrow settings. A self link loops out and back through three corner points from
 * makeSelfLinkCorners, with rounded corners when the symbol asks for curves. The adapter's swap
 * and reflect flags decide the axis along which each shape bends.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Point;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
final class LinkLayoutEdgeBuilder {
	
	/**
	 * Supplies the orientation flags and the style, and creates every shape this class returns.
	 */
	private final LayoutAdapter adapter;

	private static final String SYMBOL_CURVED = "curved";
	
	private static final String SYMBOL_ELBOW = "elbow";

	
	public LinkLayoutEdgeBuilder(LayoutAdapter adapter) {
		this.adapter = adapter;
	}

	
	/**
	 * Reduces a polyline to four points: the start, a turn level with the second point, a turn
	 * level with the next-to-last point, and the end; needs at least two points. Example without
	 * swap: x {0,5,10} and y {0,4,0} give x {0,0,10,10} and y {0,4,4,0}, which goes up to 4,
	 * across, then down.
	 */
	private Shape makeElbowInLayerLink(double[] nx, double[] ny, int dataIndex) {
		Shape returnItem = null;
		char[] cmds = { 'M', 'L', 'L', 'L' };
		
		double[] newXs;
		double[] newYs;
		
		int lastDex = nx.length - 1;
		
		if (this.adapter.isSwapXY()) {
			newXs = new double[]{nx[0],nx[1],nx[lastDex-1],nx[lastDex]};
			newYs = new double[]{ny[0],ny[0],ny[lastDex],ny[lastDex]};
		} else {
			newXs = new double[]{nx[0],nx[0],nx[lastDex],nx[lastDex]};
			newYs = new double[]{ny[0],ny[1],ny[lastDex-1],ny[lastDex]};
		}

		returnItem = adapter.makeItemFromPath(newXs, newYs, cmds, false, dataIndex);
	
		return returnItem;
	}

	
	


	/**
	 * The symbol is read only when it is a string and forcePlaneMode is off; otherwise the given
	 * path is kept. Two-point links always keep the given path. Elbow is tested before curved, and
	 * each test matches any symbol containing the word, so "curved elbow" draws an elbow. The
	 * result must be a PolyShape, since edge properties are set on it.
	 */
	public Shape makeInLayerLink(double[] nativeX, double[] nativeY,
			char[] pathArray, int dataIndex, boolean forcePlaneMode) {
		String symbol = null; 
		StyleSpec styleSpec = adapter.getStyle();

		if (styleSpec != null && !forcePlaneMode) {
			if (BasicFactory.isString(styleSpec.symbol))
				symbol = (String) styleSpec.symbol;
		}

		// planeMode starts as the inverse of swapXY and is flipped back for elbow and curved
		// links, whose rebuilt points follow the swap flag directly.
		boolean planeMode = !adapter.isSwapXY();
		
		Shape returnItem;
		
		if (nativeX.length == 2) {
			returnItem = adapter.makeItemFromPath(nativeX, nativeY, pathArray, false, dataIndex);
		} else if (symbol != null && symbol.indexOf(SYMBOL_ELBOW) > -1){
			//	NOTE:  The elbow orientation depends on SWAP not planeMode so we take care of that below...
			
			returnItem = makeElbowInLayerLink(nativeX, nativeY, dataIndex);
			planeMode = !planeMode;
		
		} else if (symbol != null && symbol.indexOf(SYMBOL_CURVED) > -1){
			
			returnItem = makeCurvedInLayerLink(nativeX, nativeY, dataIndex);
			planeMode = !planeMode;
		
		} else {
			returnItem = adapter.makeItemFromPath(nativeX, nativeY, pathArray, false, dataIndex);
		}
		
		
		// Add the directed edge and arrowType.
		((PolyShape) returnItem).setEdgeProperties(planeMode, symbol,
				(styleSpec == null) ? null : styleSpec.startArrow,
				(styleSpec == null) ? null : styleSpec.endArrow);

		return returnItem;
	}

	/**
	 * Rebuilds the path as a stepped line with two rounded corners from the first two points and
	 * the last point, with corner offset half the gap between the first two points. Example
	 * without swap: x {0,5,10} and y {0,4,0} give offset 2 and x {0,0,0,2,8,10,10,10}, y
	 * {0,2,4,4,4,4,2,0}; each corner point goes under 'Q' and the point 2 past it under ','.
	 */
	private Shape makeCurvedInLayerLink(double[] nx, double[] ny, int dataIndex) {
		Shape returnItem = null;
		char[] cmds = { 'M', 'L', 'Q', ',', 'L', 'Q', ',', 'L' };
		
		double[] newXs;
		double[] newYs;
		
		int lastDex = nx.length-1;
				
		if (adapter.isSwapXY()) {
			
			double microX = (nx[1] - nx[0]) /2;
			double midXY = nx[1];
			double edgeXY0 = ny[0];
			double edgeXY1 = ny[lastDex];
			// Starts at -1 when the first end is lower on the cross axis and flips when the offset
			// is positive, so for any non-zero offset, offset times edgeSign points from edgeXY0
			// toward edgeXY1.
			int edgeSign = (edgeXY0 < edgeXY1)? -1:1;
			edgeSign = (nx[0] < nx[1])? -edgeSign:edgeSign;
			
			newXs = new double[]{nx[0],midXY - microX,midXY,midXY,midXY,midXY,midXY - microX,nx[lastDex]};
			newYs = new double[]{edgeXY0,edgeXY0,edgeXY0,edgeXY0+(microX*edgeSign),edgeXY1-(microX*edgeSign),edgeXY1,edgeXY1,edgeXY1};
		
		} else {
			
			double microY = (ny[1] - ny[0]) /2;
			double midXY = ny[1];
			double edgeXY0 = nx[0];
			double edgeXY1 = nx[lastDex];
			int edgeSign = (edgeXY0 < edgeXY1)? -1:1;
			edgeSign = (ny[0] < ny[1])? -edgeSign:edgeSign;
			
			newXs = new double[]{edgeXY0,edgeXY0,edgeXY0,edgeXY0+(microY*edgeSign),edgeXY1-(microY*edgeSign),edgeXY1,edgeXY1,edgeXY1};
			newYs = new double[]{ny[0],midXY - microY,midXY,midXY,midXY,midXY,midXY - microY,ny[lastDex]};
		}

		returnItem = adapter.makeItemFromPath(newXs, newYs, cmds, false,
				dataIndex);
		return returnItem;
	}
	
	
	

	public Shape makeSelfLink(Point centeredPointA, Point centeredPointB,
			double layerGap, double sliceGap, int orientatedDataIndex) {
		Shape returnItem = null;

		// Determine which symbol to use.  Default is straight.
		
		StyleSpec styleSpec = adapter.getStyle();

		// Straight is the default: only a string symbol containing "curved" gives rounded corners,
		// and an elbow symbol changes nothing for self links.
		if (styleSpec == null || styleSpec.symbol == null || !BasicFactory.isString(styleSpec.symbol) ||
				((String) styleSpec.symbol).indexOf(SYMBOL_CURVED) < 0) {

			// Draw straight lines.
			returnItem = makeStraightSelfLink(centeredPointA, centeredPointB, layerGap, sliceGap, orientatedDataIndex);

		} else {

			// Draw curved lines.
			returnItem = makeCurvedSelfLink(centeredPointA, centeredPointB, layerGap, sliceGap, orientatedDataIndex);

		}

		

		return returnItem;
	}

	private Shape makeStraightSelfLink(Point centeredPointA, Point centeredPointB,
			double layerGap, double sliceGap, int orientatedDataIndex) {
		
		Shape returnItem = null;
				
		// The slice gap widens the loop only when it exceeds the layer gap; otherwise the corners
		// sit one layer gap from the points.
		Point[] cord = makeSelfLinkCorners(centeredPointA, centeredPointB, layerGap, (sliceGap > layerGap) ? sliceGap : 0);

		double[] nativeXs = new double[5];
		double[] nativeYs = new double[5];

		nativeXs[0] = centeredPointA.getX();
		nativeYs[0] = centeredPointA.getY();
		nativeXs[1] = cord[0].getX();
		nativeYs[1] = cord[0].getY();
		nativeXs[2] = cord[1].getX();
		nativeYs[2] = cord[1].getY();
		nativeXs[3] = cord[2].getX();
		nativeYs[3] = cord[2].getY();
		nativeXs[4] = centeredPointB.getX();
		nativeYs[4] = centeredPointB.getY();

		char[] pathArray = { 'M', 'L', 'L', 'L', 'L' };

		returnItem = adapter.makeItemFromPath(nativeXs, nativeYs, pathArray,
				false, orientatedDataIndex);

		return returnItem;
	}

	private Shape makeCurvedSelfLink(Point centeredPointA, Point centeredPointB,
			double layerGap, double sliceGap, int dataIndex) {

		Shape returnItem = null;

		double edgeRadius = layerGap / 2;

		Point[] cord = makeSelfLinkCorners(centeredPointA, centeredPointB, edgeRadius, sliceGap);

		// If edgeRadius is too large, fall back to straight lines.
		
		double segmentRadius = Math.min(cord[0].distance(cord[1]), cord[1].distance(cord[2]));
		
		// The radius is half the shorter corner-to-corner segment, capped by each end leg minus
		// the slice gap. Example without swap or reflect: A (0,0), B (10,0), layer gap 8 (used as
		// 4), slice gap 2 give corners (0,6), (16,6), (16,0); the segments 16 and 6 give 3, each
		// leg gives 6-2=4, so the radius is 3.
		segmentRadius = segmentRadius / 2;
		
		segmentRadius = Math.min(segmentRadius, centeredPointA.distance(cord[0]) - sliceGap);
		
		segmentRadius = Math.min(segmentRadius, centeredPointB.distance(cord[2]) - sliceGap);
		
		// A radius of zero or less leaves no room to round, so the same corners are joined by
		// straight lines.
		if (segmentRadius <= 0) {
			double[] nativeXs = { centeredPointA.getX(), cord[0].getX(), cord[1].getX(), cord[2].getX(), centeredPointB.getX() };
			double[] nativeYs = { centeredPointA.getY(), cord[0].getY(), cord[1].getY(), cord[2].getY(), centeredPointB.getY() };

			char[] pathArray = { 'M', 'L', 'L', 'L', 'L' };

			returnItem = adapter.makeItemFromPath(nativeXs, nativeYs, pathArray, false, dataIndex);

		} else {

			// Each corner becomes three points: one radius before it on the incoming leg, the
			// corner itself under 'Q', and one radius past it under ','.
			double[] nativeXs = new double[11];
			double[] nativeYs = new double[11];

			double[] coords = new double[2];

			nativeXs[0] = centeredPointA.getX();
			nativeYs[0] = centeredPointA.getY();
			
			getIntermediate(cord[0], centeredPointA, segmentRadius, coords);
			nativeXs[1] = coords[0];
			nativeYs[1] = coords[1];
			
			nativeXs[2] = cord[0].getX();
			nativeYs[2] = cord[0].getY();

			getIntermediate(cord[0], cord[1], segmentRadius, coords);
			nativeXs[3] = coords[0];
			nativeYs[3] = coords[1];

			getIntermediate(cord[1], cord[0], segmentRadius, coords);
			nativeXs[4] = coords[0];
			nativeYs[4] = coords[1];

			nativeXs[5] = cord[1].getX();
			nativeYs[5] = cord[1].getY();
			
			getIntermediate(cord[1], cord[2], segmentRadius, coords);
			nativeXs[6] = coords[0];
			nativeYs[6] = coords[1];

			getIntermediate(cord[2], cord[1], segmentRadius, coords);
			nativeXs[7] = coords[0];
			nativeYs[7] = coords[1];

			nativeXs[8] = cord[2].getX();
			nativeYs[8] = cord[2].getY();

			getIntermediate(cord[2], centeredPointB, segmentRadius, coords);
			nativeXs[9] = coords[0];
			nativeYs[9] = coords[1];
			
			nativeXs[10] = centeredPointB.getX();
			nativeYs[10] = centeredPointB.getY();

			char[] pathArray = { 'M', 'L', 'Q', ',', 'L', 'Q', ',', 'L', 'Q', ',', 'L' };

			returnItem = adapter.makeItemFromPath(nativeXs, nativeYs, pathArray, false, dataIndex);
		}
		return returnItem;
	}

	/**
	 * Moves edgeRadius from start toward end along one axis and writes the result into coord:
	 * equal x gives a vertical step, otherwise the step is horizontal and y stays at start's.
	 * Example: start (0,6), end (0,0) and radius 3 give (0,3).
	 */
	private static void getIntermediate(Point start, Point end, double edgeRadius, double[] coord) {
		if (start.getX() == end.getX()) {
			coord[0] = start.getX();
			coord[1] = (start.getY() > end.getY()) ? start.getY() - edgeRadius : start.getY() + edgeRadius;
		} else {
			coord[0] = (start.getX() > end.getX()) ? start.getX() - edgeRadius : start.getX() + edgeRadius;
			coord[1] = start.getY();
		}
	}

	/**
	 * Returns three corners: A pushed out by sliceGap plus layerGap, a point that far beyond B on
	 * the other axis, and a point level with B. Example without swap or reflect, with a total gap
	 * of 6: A (0,0) and B (10,0) give (0,6), (16,6), (16,0); reflectY pushes A toward smaller
	 * values instead.
	 */
	private Point[] makeSelfLinkCorners(Point centeredPointA, Point centeredPointB,
			double layerGap, double sliceGap) {
		Point[] cord = new Point[3];
		Point pointA = centeredPointA;
		Point pointB = centeredPointB;

		
		double ax = pointA.getX();
		double ay = pointA.getY();
		double bx = pointB.getX();
		double by = pointB.getY();
		
		if (adapter.isSwapXY()) {
			
			if (adapter.isReflectY()) {
				ax = ax - sliceGap - layerGap;
			
				// Draw three line elbow, 
				//		center the corners for layer and slice gap.
				cord[0] = new Point(ax, ay);
				cord[1] = new Point(ax, by - sliceGap - layerGap);
				cord[2] = new Point(bx, by - sliceGap - layerGap);
			} else {
				ax = ax + sliceGap + layerGap;
				
				// Draw three line elbow, 
				//		center the corners for layer and slice gap.
				cord[0] = new Point(ax, ay);
				cord[1] = new Point(ax, by - sliceGap - layerGap);
				cord[2] = new Point(bx, by - sliceGap - layerGap);				
			}
		}
		else  {
			if (adapter.isReflectY()) {
				ay = ay - sliceGap - layerGap;
				
				// Draw three line elbow, 
				//		center the corners for layer and slice gap.
				cord[0] = new Point(ax, ay);
				cord[1] = new Point(bx + sliceGap + layerGap, ay);
				cord[2] = new Point(bx + sliceGap + layerGap, by);				
			}
			else {
				ay = ay + sliceGap + layerGap;
				
				// Draw three line elbow, 
				//		center the corners for layer and slice gap.
				cord[0] = new Point(ax, ay);
				cord[1] = new Point(bx + sliceGap + layerGap, ay);
				cord[2] = new Point(bx + sliceGap + layerGap, by);				
			}
		}

		return cord;
	}


}
