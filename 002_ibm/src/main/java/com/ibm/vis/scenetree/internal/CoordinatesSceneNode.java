/*
 * Scene node that carries a shape together with the coordinates spec it was built for, and reports
 * COORDINATES as its class id.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.spec.internal.CoordinatesSpec;

/**
 * A scene node holding the coordinates spec it represents.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class CoordinatesSceneNode extends SceneNodeImpl 
{
	private CoordinatesSpec coordinates;
	
	/**
	 * The shape goes through the inherited setter, while the spec is stored as given and read back
	 * only through getCoordinates.
	 */
	public CoordinatesSceneNode(Shape shape, CoordinatesSpec coordinatesSpec)
	{
		setShape(shape);
		coordinates = coordinatesSpec;
	}
	
	public final CoordinatesSpec getCoordinates()
	{
		return coordinates;
	}
	
	@Override
	public SceneNodeClassId getClassId() 
	{
		return SceneNodeClassId.COORDINATES;
	}
}
