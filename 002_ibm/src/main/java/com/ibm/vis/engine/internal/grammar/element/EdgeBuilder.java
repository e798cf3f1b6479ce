/*
 * Builds line-shaped edge marks from a position or from geographic feature data. makeShape maps a
 * normalized position onto the extent, flipping y so that 0 is the bottom. It then pulls the line
 * ends in by the style padding through insetLineCoords and tags the line with the edge settings
 * read from the style in the constructor. For the semiCircle symbol it replaces the straight line
 * with a Bezier path laid along it. makeShapeInside yields no shape, and makeAugmentedShape joins
 * the first and last points of a feature's polygons.
 */
package com.ibm.vis.engine.internal.grammar.element;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.geo.GeoData;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Acme Ltd.\r\n" + 
		"\r\n" + 
		"Acme Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Acme Ltd. 2011,2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\r\n" + 
		"\r\n")
class EdgeBuilder extends Builder {

	private String symbol;
	private String startArrow; 
	private String endArrow;
	private Object paddingSpec;
	/**
	 * True when the extent is wider than it is tall; it is passed with the symbol and arrows to
	 * setEdgeProperties on the line or semicircle path that makeShape returns.
	 */
	private final Boolean prefHorizontal;
	private static final String SEMICIRCLE="semiCircle";

	EdgeBuilder(VisContext visContext, Coordinates coords, Dim extent, StyleSpec styleSpec) {
		super(visContext, coords, extent);
		setSnap(StyleBuilder.getSnap(styleSpec));
		// Without a style, symbol, arrows and padding stay null, so no semicircle is built and a
		// null padding spec reaches Insets.makeForStylePadding.
		if( styleSpec != null) {
			symbol = (String) styleSpec.symbol;
			startArrow=styleSpec.startArrow;
			endArrow=styleSpec.endArrow;
			paddingSpec = styleSpec.padding;
		}
		prefHorizontal = extent.getWidth() > extent.getHeight();
	}

	@Override
	public Shape makeShapeInside(Rect grafRect, int rowId) {
		// edges have no shape inside a rectangle
		return null;
	}

	@Override
	public Shape makeAugmentedShape(GeoData customdata, int rowId) {
		PolyShape[] polygons = customdata.featurePolygons(rowId);
		if (polygons==null) return null;
		// line from the first point of the first polygon to the last point of the last polygon
		double startX = polygons[0].getXArray()[0];
		double startY = polygons[0].getYArray()[0];
		PolyShape lastPolygon = polygons[polygons.length-1];
		double endX = lastPolygon.getXArray()[lastPolygon.getXArray().length-1];
		double endY = lastPolygon.getYArray()[lastPolygon.getYArray().length-1];

	
		return  ItemBuilder.makeLine(startX, startY, endX, endY, null);
	}

	@Override
	protected Shape makeShape(Position pos, Integer index) {
		if (pos.XYUndefined()) return null;
		PolyShape retShape;
		//single scale: vertical line through the center
		if (coords.scales.length == 1  && pos.hasY2()) {
			double[] xLineCoords = new double[2];
			double[] yLineCoords = new double[2];
			
			//start coord will be in the center
			xLineCoords[0] = extent.getWidth()/2.0;
			// With height 100, Y 0.2 and Y2 0.8, the line runs from y 80 to y 20 at x width/2;
			// screen y grows downward, hence height minus the scaled value.
			yLineCoords[0] = extent.getHeight() - pos.Y() *  extent.getHeight();			
			
			//end coord will define the radius
			xLineCoords[1] =xLineCoords[0];
			yLineCoords[1] = extent.getHeight() - pos.Y2() * extent.getHeight();

			insetLineCoords(xLineCoords, yLineCoords);
			
			retShape =ItemBuilder.makeLineForPoints(xLineCoords, yLineCoords,null);

		} else if (coords.scales.length == 2  && pos.hasX2() && pos.hasY2()) {
			//two scales: line between both points
			double[] xLineCoords = new double[2];
			double[] yLineCoords = new double[2];
			
			xLineCoords[0] = pos.X() * extent.getWidth();
			yLineCoords[0] = extent.getHeight() - pos.Y() * extent.getHeight();
		
			xLineCoords[1] = pos.X2() * extent.getWidth();
			yLineCoords[1] = extent.getHeight() - pos.Y2() *  extent.getHeight();
			
			insetLineCoords(xLineCoords, yLineCoords);
			
			retShape = ItemBuilder.makeLineForPoints(xLineCoords, yLineCoords,null);
	
		} else{
			// Any other case, such as two scales without both X2 and Y2, produces no edge.
			return null;
			
		}		
		
		retShape.setEdgeProperties(prefHorizontal,symbol,startArrow,endArrow);

		// Check if its a SemiCircle
		if (symbol !=null && symbol.equals(SEMICIRCLE)) {

			//Create semi circle in a 2x1 box from Bezier curves
			double[] xPoints = new double[] {
					0.0, 0.0, 0.5522875, 1.0, 1.5522875, 2.0, 2.0
			};

			double[] yPoints = new double[] { 
					0.0, 0.5522875, 1.0, 1.0, 1.0, 0.5522875, 0.0
			};
			Path path= new Path(xPoints, yPoints, false,
	        new char[] { 'M', 'C',',',',','C',',',','});

			double[] lineX = retShape.getXArray();
			double[] lineY = retShape.getYArray();

			// half the length of the line
			double length = Math.sqrt((lineX[0] - lineX[1]) * (lineX[0] - lineX[1])
					+ (lineY[0] - lineY[1]) * (lineY[0] - lineY[1])) / 2.0;
			// cosine and sine of the line direction
			double scaleX =length == 0.0 ? 0.0 :Math.abs(lineX[1] - lineX[0])/(2*length) ;
			double scaleY =length == 0.0 ? 0.0 :Math.abs(lineY[1] - lineY[0])/(2*length) ;
			//for each point
			for (int i=0; i < path.getXArray().length;i++) {
				double tmpx =path.getXArray()[i];
				double tmpy =path.getYArray()[i];
				
				// scale, rotate and translate to the line position
				double dpxt;
				double dpyt;
				// For a line from (0,0) to (10,0), length is 5, scaleX 1 and scaleY 0. Box point
				// (1,1) maps to x 5, and because the y ends are equal the else branch gives y -5,
				// so the arc bulges above a horizontal line.
				if( lineX[0]< lineX[1]){
					dpxt= lineX[0]+ length*tmpx*scaleX-length *scaleY*tmpy;
				}
				else{
					dpxt = lineX[0]-length*tmpx*scaleX+ length *scaleY*tmpy;
				}
				if( lineY[0]< lineY[1]){
					dpyt= lineY[0]+ length*tmpx*scaleY+length *scaleX*tmpy;
				}
				else{
					dpyt = lineY[0]-length*tmpx*scaleY-length *scaleX*tmpy;
				}
				path.getXArray()[i]=dpxt;
				path.getYArray()[i]=dpyt;
				
			}
			path.setEdgeProperties(prefHorizontal,symbol,startArrow,endArrow);
			path.setSymbol(symbol);
			return path;
		}	
				
			return retShape;

	}

	/**
	 * Moves the ends inward: left/right insets go to the smaller/larger x end, and top/bottom to
	 * the smaller/larger y end. For y ends 80 and 20 with top and bottom 5, index 1 is the
	 * minimum, giving 25 and 75. When both ends share a coordinate, index 0 counts as the minimum.
	 */
	void insetLineCoords(double[] xLineCoords, double[] yLineCoords) {
		boolean actXLess = xLineCoords[0]>xLineCoords[1];
		boolean actYLess = yLineCoords[0]>yLineCoords[1];
		int maxIdx = 1-(actXLess?1:0);
		int minIdx = (actXLess?1:0);
		int maxIdxY = 1-(actYLess?1:0);
		int minIdxY = (actYLess?1:0);

		//Top Left Bottom Right
		Insets paddingInsets = Insets.makeForStylePadding(paddingSpec,
				new Dim( xLineCoords[maxIdx]-xLineCoords[minIdx], yLineCoords[maxIdxY]-yLineCoords[minIdxY]), 
				extent);

		xLineCoords[minIdx]+=paddingInsets.left; //left
		yLineCoords[minIdxY]+=paddingInsets.top; //top
		xLineCoords[maxIdx]-=paddingInsets.right; //right
		yLineCoords[maxIdxY]-=paddingInsets.bottom; //bottom
	}
}
