/*
 * Base for the builders that turn an axis's ticks into grid scene items. The constructor reads the
 * draw position, draw count and axis spec from the axis once and keeps them for subclasses.
 * Subclasses implement makeGridShapes and supply the id prefix used by makeSceneItemId. The
 * argument checks are asserts, so they apply only when assertions are enabled.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.spec.internal.AxisSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class GridShapeBuilder

{
	
	protected final Coordinates coordinates;
	protected final Dim coordinateExtent;
	
	protected final Axis axis;
	
	protected final int drawPosition;
	protected final int axisDrawCount;
	
	protected final AxisSpec axisSpec;
	
	public GridShapeBuilder( Coordinates coordinates, Dim coordinateExtent, Axis axis )
	{
		assert coordinates != null;
		assert coordinateExtent != null && coordinateExtent.getWidth() >= 0 && coordinateExtent.getHeight() >= 0;
		assert axis != null;

		this.coordinates = coordinates;
		this.coordinateExtent = coordinateExtent;
		
		this.axis = axis;
		
		this.drawPosition = axis.getDrawPosition( );
		this.axisDrawCount = this.axis.getAxisDrawCount( );
		
		this.axisSpec = this.axis.getAxisSpec( );
		
	}

	/**
	 * @param id
	 *            : Id for the scene item.
	 * @param model
	 *            : parent scene node, all scene items will be added to the model.
	 */
	
	public abstract void makeGridShapes(String id, GroupSceneNode model);
	
	protected abstract String getShapeIdentifier();
	
	/**
	 * Example: with axisDrawCount 2, axis 1 and tick 4 give prefix + "1_4". With a single draw the
	 * result is prefix + "4", leaving out the axis part.
	 */
	protected String makeSceneItemId( int axisIndex, int tickIndex )
	{
		String id = ( axisDrawCount > 1 )? axisIndex + "_" + tickIndex : "" + tickIndex;
		return getShapeIdentifier( ) + id;
	}
}
