/*
 * Abstract strategy for a polygon shape: an int type code, building a Geom from a ShapePoly, and
 * listing that shape's control points.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Point;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nSample Charting Product\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class PolyPathMaker {

	abstract int getType();

	abstract Geom makeGeom(ShapePoly shape);

	public abstract List<Point> getControlPoints(ShapePoly shape);

}
