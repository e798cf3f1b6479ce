/*
 * Builds a grid line shape for each tick of an axis, once per axis draw index. makeGridShapes adds
 * these lines straight to a scene node. makeGridLinesForBands instead collects them, with each
 * tick's ScaleSpan, for GridBandBuilder, and appends dummy ticks at the extent and origin to a
 * copy of the tick list so the end bands get closing lines. Placement depends on drawPosition (0
 * gives horizontal lines and 1 vertical ones in the plain case), the "between" tick method, and
 * transposed, clustered or inside-axes coordinates. Lines are skipped for the zeroth tick and
 * whenever the extent has no width or height.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeLine;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.scenetree.internal.GroupSceneNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Makes the grid line shapes for an axis.
 * @see GridBandBuilder
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GridLineBuilder extends GridShapeBuilder
{
	/**
	 * Prefix for grid line ids, such as "G4" or "G1_4".
	 */
	private final static String GRID_LINE_IDENTIFIER = "G";

	public GridLineBuilder( Coordinates coordinates, Dim coordinatesExtent, Axis axis )
	{
		super(coordinates, coordinatesExtent, axis);
	}

	/**
	 * @param id
	 *            : Id for the scene item.
	 * @param model
	 *            : parent scene node, all scene items will be added to the model.
	 */
	@Override
	public void makeGridShapes( String id, GroupSceneNode model )
	{
		// The axis's ticks are used as they are here, so no dummy lines are drawn; lines at origin
		// or extent come only from real ticks.
		final List<Tick> ticks = axis.getTicks();
		for ( int axisIndex = 0; axisIndex < axisDrawCount; axisIndex++ ){
			for ( int i = 0; i < ticks.size(); i++ ){
				Shape gridLine = makeGridLineForTickIndex(ticks,i,axisIndex,axisSpec.method);
				if ( gridLine != null ){
					addGridShapeToScene(id,model,axisIndex,i,gridLine);
				}
			}
		}
	}

	public LinkedHashMap<Integer, List<GridShape>> makeGridLinesForBands(){
		final LinkedHashMap<Integer, List<GridShape>> gridLinesMap = new LinkedHashMap<Integer, List<GridShape>>();
		for ( int axisIndex = 0; axisIndex < axisDrawCount; axisIndex++ ){
			final List<GridShape> gridshapes = new ArrayList<GridShape>();
			// A copy is taken because dummy ticks are appended below, and the axis's own tick list
			// must not grow.
			List<Tick> ticks = cloneTicks(axis.getTicks());	
			for ( int i = 0; i < ticks.size(); i++ ){
				Shape gridLine = makeGridLineForTickIndex(ticks,i,axisIndex,axisSpec.method);
				if ( gridLine != null ){
					final String sceneItemId = makeSceneItemId(axisIndex, i);
					final String fillColor = null; 
					final ScaleSpan scaleSpan = ticks.get(i).getSpan();
					gridshapes.add(new GridShape(i, axisIndex, gridLine, scaleSpan, sceneItemId));
				}
			}
			// The extent dummy is appended to the end of gridshapes and the origin dummy is
			// inserted at the front, so the list stays ordered from origin to extent for band
			// pairing. Each dummy is appended to ticks, so ticks.size()-1 always picks the one
			// just added.
			if(dummyTickRequiredAtExtent(ticks,axisSpec.method)){
				makeDummyTickAtExtent(ticks,axisSpec.method);// Modifies clone ticks.
				makeGridShapeForDummyTick(axisIndex, gridshapes, ticks,ticks.size()-1, false);
			}
			if(dummyTickRequiredAtOrigin(ticks,axisSpec.method)){
				makeDummyTickAtOrigin(ticks,axisSpec.method);// Modifies clone ticks.
				makeGridShapeForDummyTick(axisIndex, gridshapes, ticks,ticks.size()-1,true);
			}
			gridLinesMap.put(Integer.valueOf(axisIndex), gridshapes);
		}
		return gridLinesMap;
	}

	private void makeGridShapeForDummyTick( int axisIndex, final List<GridShape> gridshapes, List<Tick> ticks, int tickIndex , boolean atOrigin){
		// The null method places the dummy line at its tick location rather than by a "between"
		// span, and it disables the "between" skip of index 0.
		Shape shapeGrid = makeGridLineForTickIndex(ticks, tickIndex, axisIndex, null);// passing null always for fixed at extent lines.
		if ( shapeGrid != null ){
			final String sceneItemId = makeSceneItemId(axisIndex, tickIndex);
			final String fillColor = null; 
			// The last tick is the dummy, whose span was copied from the first or last real tick.
			// It therefore matches its neighbour's ScaleSpan, which GridBandBuilder requires
			// before joining them.
			final ScaleSpan scaleSpan = ticks.get(ticks.size()-1).getSpan();
			GridShape gridShape = new GridShape(tickIndex, axisIndex, shapeGrid, scaleSpan, sceneItemId);
			if(atOrigin){
				gridshapes.add(0, gridShape);
			}else{
				gridshapes.add(gridShape);
			}
		}
	}

	private static List<Tick> cloneTicks(List<Tick> ticks){
		List<Tick> clonedTicks = new ArrayList<Tick>();
		clonedTicks.addAll(ticks);
		return clonedTicks;
	}
	
	/**
	 * Whether an extra tick is needed at the origin to close the first band.
	 * @param ticks
	 * @param method
	 */
	private boolean dummyTickRequiredAtOrigin(List<Tick> ticks,String method){
		// Clustered coordinates never get dummy ticks at either end.
		if(coordinates.containsCluster()){
			return false;
		}
		boolean required;
		// A "between" method always needs one. Otherwise a dummy is needed when the first tick is
		// not zeroth or its line is skipped, except inside axes at a drawPosition other than 0.
		if("between".equals(method)){
			//no ticks are drawn at origin
			required = true;
		}else if(!Tick.isZeroth(0, ticks.get(0)) || skipGridShape(0, ticks, method)){
			required =  true;
			if(coordinates.insideAxes){
				if(drawPosition == 0){
					required = true;
				}else{
					required = false;
				}
			}
		}else{
			required = false;
		}
		return required;
	}
	/**
	 * call if dummyTickRequiredAtOrigin
	 * @param ticks
	 * @param method
	 */
	private Tick makeDummyTickAtOrigin(List<Tick> ticks,String method){
		final Tick dummy;
		// Only transposed "between" layouts at drawPosition 0 use 1.0 instead of 0.0; the span is
		// copied from the first tick.
		if(coordinates.containsTranspose()&& "between".equals(method) && drawPosition == 0){
			dummy = new Tick(null, 1.0,0,ticks.get(0).getSpan());
		}else{
			dummy = new Tick(null, 0.0,0,ticks.get(0).getSpan());
		}
		ticks.add(dummy);
		return dummy;
	}
	/*
	 * Whether an extra tick is needed at the extent to close the last band.
	 */
	private boolean dummyTickRequiredAtExtent(List<Tick> ticks,String method){
		if(coordinates.containsCluster()){
			return false;
		}
		final boolean required;
		if("between".equals(method)){
			required = true;
		}else{
			// The dummy is needed only when the last real tick does not already lie at the extent.
			final int tickIndex =ticks.size()-1;
			boolean isStartAxis =  (drawPosition == 0);
			if(ticks.get(tickIndex).isTickAtExtent(isStartAxis,coordinateExtent)){
				required =  false;
			}else{
				required =  true;
			}
		}
		return required;
	}
	/**
	 * call if dummyTickRequiredAtExtent
	 * @param ticks
	 * @param method
	 */	
	private Tick makeDummyTickAtExtent(List<Tick> ticks,String method){
		final Tick dummy;
		// Inside axes at drawPosition 1, the first tick itself is reused as the dummy, so the
		// final band closes back onto the first line.
		if(coordinates.insideAxes && drawPosition == 1){ 
			dummy = ticks.get(0);
		}else if(coordinates.containsTranspose() && "between".equals(method) && drawPosition == 0){
			dummy = new Tick(null, 0.0,0,ticks.get(ticks.size()-1).getSpan());
		}else{
			dummy = new Tick(null, 1.0,0,ticks.get(ticks.size()-1).getSpan());
		}
		ticks.add(dummy);
		return dummy;
	}
	@Override
	protected String getShapeIdentifier()
	{
		return GRID_LINE_IDENTIFIER;
	}
	private Shape makeGridLineForTickIndex(List<Tick> ticks, int tickIndex, int axisIndex, String method){
		if ( skipGridShape(tickIndex,ticks,method) ){
			return null;
		}
		if ( coordinateExtent.getWidth() <= 0 ){
			return null;// grid lines are skipped if layout has no w and h else line coords will be NaN
		}
		if ( coordinateExtent.getHeight() <= 0 ){
			return null;
		}
		Tick tick = ticks.get(tickIndex);
		if(coordinates.insideAxes){ 
			return makeShapeForInsideAxes(tick);
		}else if(isHorizontalClusterAxis()){
			return makeShapeForHorizontalClusterAxis(ticks, tickIndex, axisIndex);
		}else if(drawPosition == 0){
			double location;
			// Example: span min 30, width 300 and height 200 give location 1 - 0.1 = 0.9, so y =
			// 0.1 × 200 = 20.
			if(coordinates.containsTranspose() && "between".equals(method)){
				location = 1- this.axis.makeParallelSpanForTick(ticks, tickIndex,coordinateExtent,axisIndex).getMin() / coordinateExtent.getWidth();
			}else{
				location = tick.location;
			}
			final double y = (1 - location) * coordinateExtent.getHeight();
			return ItemBuilder.makeLine(0,y, coordinateExtent.getWidth(),y,axisSpec.gridStyle );
		}else {
			Range range =  axis.makeParallelSpanForTick(ticks, tickIndex,coordinateExtent,axisIndex);
			final double x1;
			// "between" puts the vertical line at the start of the tick's span instead of at the
			// tick's own location. The line runs from y 0 to minus the height.
			if("between".equals(method)){
				x1 = range.getMin();
			}else{
				x1 = tick.location * coordinateExtent.getWidth();
			}
			return ItemBuilder.makeLine(x1, 0, x1, -coordinateExtent.getHeight(), axisSpec.gridStyle);
		}
	}

	/**
	 * @return true for cluster in parallel coordinate or transposed parallel coordinates
	 */
	private boolean isHorizontalClusterAxis(){
		return coordinates.containsCluster()  && (drawPosition == 1 || (drawPosition == 0 && coordinates.containsTranspose()));
	}
	
	/**
	 * The scene id becomes id + "G" + index, and axis.addInfo attaches the tick's information to
	 * the shape before its scene node is made.
	 */
	private void addGridShapeToScene(String id,GroupSceneNode model, int axisIndex, int i,Shape shapeGrid){
		final String sceneItemId = makeSceneItemId(axisIndex, i);
		shapeGrid.setID(id + sceneItemId);
		axis.addInfo(shapeGrid, i, axisIndex);
		model.addChild(shapeGrid.createSceneNode());
	}
	
	/**
	 * The zeroth tick gets no line, except the radial line of a valid radar at drawPosition 1.
	 * Under "between", index 0 is skipped as well.
	 */
	private boolean skipGridShape(int tickIndex, List<Tick> ticks,String method){
		Tick tickAtOrigin = ticks.get(tickIndex);
		if(Tick.isZeroth(tickIndex, tickAtOrigin)){
			if(coordinates.isValidRadar() && drawPosition == 1){
				// radial grid line for category axis handled here.
				return false;
			}
			return true;
		}
		if ( "between".equals(method) && tickIndex ==0 ){
			return true;
		}
		return false;
	}
	
	private Shape makeShapeForInsideAxes(Tick tick){ 
		Shape shape = null;
		// The polar case passes the ticks of axes[1] to the axis to shape the line. The other
		// cases build a straight line across the extent and let coordinates.modifyShape map it.
		if(isStraightPolarGridLine()){
			double[] tickLocations = Tick.getTicksLocation(coordinates.axes[1].getTicks(),coordinateExtent,false);
			double location = tick.getLocationMappedToExtent(coordinateExtent, true);
			shape = axis.makeStraightPolarGridLine(tickLocations, location,coordinateExtent, axisSpec.gridStyle);
		}else {// straight grid lines 
			ShapeLine line;
			if(axis.isRadialYAxis()){
				double location = tick.getLocationMappedToExtent(coordinateExtent, true);
				line = ItemBuilder.makeLine(0,location, coordinateExtent.getWidth(),location,axisSpec.gridStyle);
			}else{
				double location = tick.getLocationMappedToExtent(coordinateExtent, false);
				line = ItemBuilder.makeLine(location,0, location,coordinateExtent.getHeight(),axisSpec.gridStyle);
			}
			if(line != null)
			  shape = coordinates.modifyShape(line, coordinateExtent);
		}
        return shape;
	}
	
	/** 
	 * @return true for polar axis only
	 */
	private boolean isStraightPolarGridLine(){
		return (coordinates.isStraightPolarGridLine() && drawPosition == 0);
	}
	
	
	private Shape makeShapeForHorizontalClusterAxis(List<Tick> ticks, int tickIndex,int axisIndex){
		Range range = this.axis.makeParallelSpanForTick(ticks, tickIndex,coordinateExtent,axisIndex);
		// Cluster lines sit at the middle of the tick's span, running downward for drawPosition 0
		// and upward otherwise.
		double x = range.mid();
		double y2 = drawPosition == 0 ? coordinateExtent.getHeight(): -coordinateExtent.getHeight();
		ShapeLine line = ItemBuilder.makeLine(x,0, x, y2,axisSpec.gridStyle);
		return this.axis.modifyShape(line, coordinateExtent, tickIndex, axisIndex);
	}
	
}
