/*
 * Fills the regions between neighbouring grid lines of an axis with band shapes and adds them to a
 * scene node. It asks a GridLineBuilder for the grid line shapes, grouped by axis draw index. It
 * then pairs each line with the next one when both share the same ScaleSpan object. Each pair
 * becomes a polygon between two straight polylines, or a wedge when the coordinates are a valid
 * radar without straight polar grid lines. Band fills cycle through the axis spec's gridBand fill
 * list, using a counter that grows only when a band is actually made.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.ShapeLine;
import com.ibm.vis.engine.internal.struct.WedgeShape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Wedge;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.spec.internal.GridBandSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Makes the grid band shapes between neighbouring grid lines of an axis.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GridBandBuilder extends GridShapeBuilder
{
	/**
	 * Prefix returned by getShapeIdentifier, so band ids read like "B3" or "B0_3" and never
	 * collide with the "G" ids of grid lines.
	 */
	private final static String GRID_BAND_IDENTIFIER = "B";

	public GridBandBuilder( Coordinates coordinates, Dim coordinateExtent, Axis axis )
	{
		super(coordinates, coordinateExtent, axis);
	}

	/**
	 * @param model
	 *            : parent scene node, all scene items will be added to the
	 *            model.
	 */
	@Override
	public void makeGridShapes( String id, GroupSceneNode model )
	{

		// The grid lines are rebuilt here with the same coordinates, extent and axis.
		// makeGridLinesForBands also adds dummy lines at origin and extent, so the first and last
		// bands get both of their edges.
		GridLineBuilder gridLineBuilder = new GridLineBuilder(coordinates, coordinateExtent, axis);
		LinkedHashMap<Integer, List<GridShape>> gridLines = gridLineBuilder.makeGridLinesForBands();
		makeGridBands(gridLines,id,model);
	}

	protected void makeGridBands(LinkedHashMap<Integer, List<GridShape>> gridLines,String id,GroupSceneNode model ){
		// bandIndex runs across all axis draw indexes rather than restarting per axis, and it
		// drives both the fill colour and the scene id of each band.
		int bandIndex = 0;
		List<GridShape> gridshapes;
		for ( int axisIndex = 0; axisIndex < axisDrawCount; axisIndex++ ){
			gridshapes = gridLines.get(Integer.valueOf(axisIndex));
			// With no entry, or a single line, there is no pair to span.
			if(gridshapes == null || gridshapes.size() <=1){
				continue; //nothing to make
			}
			for ( int gridShapeIndex = 0; gridShapeIndex < gridshapes.size() - 1; gridShapeIndex++ ){
				GridShape gridShape1 = gridshapes.get(gridShapeIndex);
				GridShape gridShape2 = gridshapes.get(gridShapeIndex + 1);
				Shape gridShapeItem1 = gridShape1.shape;
				Shape gridShapeItem2 = gridShape2.shape;
				// ScaleSpan is compared by reference, so two lines whose ticks carry different
				// span objects are never joined and no band crosses from one span into another.
				if(gridShape1.scaleSpan != gridShape2.scaleSpan){
					continue;
				}
				// The fill style is built even if no band results; in that case bandIndex does not
				// advance, so the colour pattern is not shifted by skipped pairs.
				final Shape gridBand = makeBandBetween(gridShapeItem1,gridShapeItem2,getGridBandFillStyleForIndex(bandIndex));
				if ( gridBand != null ){
					// Example: with axisDrawCount 1, the third band made gets "B2", appended to
					// the caller's id.
					final String sceneItemId = makeSceneItemId(axisIndex, bandIndex++);
					gridBand.setID(id + sceneItemId);
					model.addChild(gridBand.createSceneNode());
				}
			}
		}
	}

	
	@Override
	protected String getShapeIdentifier()
	{
	
		return GRID_BAND_IDENTIFIER;
	}
	/**
	 * Make a shape which covers the band between the two parameters.
	 *
	 * @param shape1
	 * @param shape2
	 * @param fillStyle
	 * @return null if failed to make the band shape.
	 */
	protected Shape makeBandBetween( Shape shape1, Shape shape2, StyleSpec fillStyle ){

		if ( isWedgeBandsRequired() ){
			return makeWedgeBands(shape1,shape2, fillStyle);
		}
		return makeNormalBands(shape1,shape2, fillStyle);
	}
	/**
	 * Walks shape1's points forward and then shape2's points backward, so the outline follows one
	 * line out and the other back without crossing itself. Example: lines (0,10)-(100,10) and
	 * (0,20)-(100,20) give x {0,100,100,0,0} and y {10,10,20,20,10}. If either shape is not a
	 * PolyShape, the result is null.
	 */
	private static Shape makeNormalBands(Shape shape1, Shape shape2, StyleSpec fillStyle ){
		if ( shape1 instanceof PolyShape && shape2 instanceof PolyShape){
			final PolyShape polyShape1 = (PolyShape) shape1;
			final PolyShape polyShape2 = (PolyShape) shape2;
			// A straight-edged polygon cannot follow curved segments, so this case throws rather
			// than returning null.
			if(hasCurves(polyShape1.getTypes()) || hasCurves(polyShape2.getTypes())){
				throw new EngineException(
							"GridBand creation when grid lines are curved Path is not supported.",
							ErrorCode.ENGINE_UNSUPPORTED_OPERATION, "GridBandBuilder");
			}
			// Both arrays are sized as twice shape1's point count plus one closing point, which
			// fits only when shape2 has the same number of points as shape1.
			double[] x = new double[polyShape1.getXArray().length * 2 + 1];
			double[] y = new double[polyShape1.getYArray().length * 2 + 1];
			int index = 0;
			for ( int i = 0; i < polyShape1.getXArray().length; i++ ){
				x[index] = polyShape1.getXArray()[i];
				y[index] = polyShape1.getYArray()[i];
				index++;
			}
		
			for ( int i = polyShape2.getXArray().length - 1; i >= 0; i-- ){
				x[index] = polyShape2.getXArray()[i];
				y[index] = polyShape2.getYArray()[i];
				index++;
			}
			//close the poly
			x[index] = polyShape1.getXArray()[0];
			y[index] = polyShape1.getYArray()[0];
			return ItemBuilder.makePoly(x,y,fillStyle);
		}
		return null;
	}
	/**
	 * Any path type other than 'M' or 'L' counts as a curve; a null type array is treated as
	 * having no curves.
	 */
	private static boolean hasCurves(char[] types){
		if(types == null) return false;
		for(char c:types){
			if(c != 'M' && c!= 'L') return true;
		}
		return false;
	}

	/**
	 * At drawPosition 0, two wedges sharing an origin become a full ring between their outer
	 * radii. At drawPosition 1, two lines meeting at their second point become a slice from the
	 * centre out to the first line's length. Different origins, other geometry, or any other
	 * drawPosition all give null.
	 */
	private Shape makeWedgeBands( Shape shape1, Shape shape2, StyleSpec fillStyle ){
		ShapeLine sli1 = null;
		ShapeLine sli2 = null;
		WedgeShape bandshape = null;
		if( drawPosition==0){
			//calculate Wedge band from Wedge profile if the Wedges have same origin
			if(shape1.getGeom().type()==GeomType.wedge && shape2.getGeom().type()==GeomType.wedge){
				final Wedge wedge1 = (Wedge) shape1.getGeom();
				final Wedge wedge2 = (Wedge) shape2.getGeom();
				final Point origin1 = new Point(wedge1.getOrigin().getX(), wedge1.getOrigin().getY());
				final Point origin2 = new Point(wedge2.getOrigin().getX(), wedge2.getOrigin().getY());
				if ( origin1.equals(origin2) ){
					// Example: R2 values 40 and 20 give a ring from 20 to 40 in either order,
					// covering the full 0 to 2π.
					final double r1 = Math.min(wedge1.getR2(), wedge2.getR2());
					final double r2 = Math.max(wedge1.getR2(), wedge2.getR2());
					bandshape = ShapeFactory2.createWedge(origin1.getX(), origin1.getY(), r1, r2, 0, 2 * Math.PI);
					StyleBuilder.setFilled(bandshape, fillStyle);
					return bandshape;
				}
			}	
		}else if( drawPosition ==1){
			if(shape1 instanceof ShapeLine && shape2 instanceof ShapeLine){
				sli1 = (ShapeLine) shape1;
				sli2 = (ShapeLine) shape2;
			}else{
				return null;
			}
			// calculate Wedge band from grid lines; their end point is the origin of the Wedge band.
			final Point location = new Point(sli1.getXArray()[1], sli1.getYArray()[1]);
			final Point location2 = new Point(sli2.getXArray()[1], sli2.getYArray()[1]);
			assert location.equals(location2);
			
			final double innerRadius = 0;
			// the grid line length gives the Wedge radius
			final double outerRadius = sli1.getLength();
			// take angle from start
			double startAngle = getClockWiseAngleWithHorizontal(sli1);
			double endAngle = getClockWiseAngleWithHorizontal(sli2);
			// Example: a start of 5.5 rad and an end of 0.5 rad makes the end 0.5 + 2π ≈ 6.78, so
			// the slice sweeps about 1.28 rad forward across zero instead of backwards.
			if ( endAngle < startAngle ){
				endAngle += 2 * Math.PI;
			}
			bandshape = ShapeFactory2.createWedge(location.getX(), location.getY(), innerRadius, outerRadius, startAngle, endAngle);
			StyleBuilder.setFilled(bandshape, fillStyle);
			return bandshape;
		}
		return null;
	}

	private double getClockWiseAngleWithHorizontal( final ShapeLine sli ){
		// Adding π turns the tangent direction at the line's start to the opposite direction.
		return Math.PI + sli.getTangentAngle("start",null);
	}
	
	protected boolean isWedgeBandsRequired(){
		if ( coordinates.isValidRadar() && !coordinates.isStraightPolarGridLine() ){
			return true;
		}
		return false;
	}

	/**
	 * A new StyleSpec is made per call; without gridBand fills its fill is left unset. Example:
	 * fills [a, b] give a, b, a, b for bandIndex 0 to 3.
	 */
	private StyleSpec getGridBandFillStyleForIndex( int bandIndex ){
		StyleSpec style = new StyleSpec();
		if ( axisSpec.gridBand != null ){
			GridBandSpec gridBand = axisSpec.gridBand;
			if ( gridBand.fill != null && gridBand.fill.length > 0 && bandIndex >=0){
				final int fillLength = gridBand.fill.length;
				style.fill = gridBand.fill[bandIndex % fillLength];
			}
		
		}
		return style;
	}
}
