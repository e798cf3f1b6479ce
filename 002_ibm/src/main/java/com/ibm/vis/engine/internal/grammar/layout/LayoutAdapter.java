/*
 * Declares what a layout uses to reach everything outside itself: reading data fields by name and
 * row index, creating shapes for items, links and labels, reading and setting orientation, looking
 * up styles, logging, and mapping coordinates to locations. LayoutFactory builds the adapter
 * before the layout and may copy orientation into it from another element's adapter. When the
 * adapter is still unoriented once the layout exists, the factory sets the layout's default
 * orientation through setOrientation. Callers check hasListeners before logging, as LayoutFactory
 * does.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.TransformSpec;

import java.util.HashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public interface LayoutAdapter {
	
	//
	// Spec accessors
	//
	
	public LayoutSpec getSpec();
	
	

	//
	// Connection and access to basic stuff 
	//
	
	public void connect(Row[] xrefRows, ShapeMaker shapeMaker, int varIndex);
	
	/**
	 * Field accessors take a field name from the spec; the value getters also take the row index
	 * of the data item to read.
	 */
	public boolean isField(String field);
	public Range getFieldRange(String field);
	public Unit getFieldUnit(String field);
	public String getFieldTimeZone(String field);
	public double getFieldNumericValue(String field, int dataIndex);	
	public String getFieldStringValue(String field, int dataIndex);
	public double[] getAllFieldValuesAsNumeric(String field);
	
	/**
	 * Shape factories; LinkLayoutEdgeBuilder always passes makeItemFromPath coordinate arrays of
	 * the same length as the command array.
	 */
	public Shape makeItemInRect(Rect r, int dataIndex);
	public Shape makeDummyItemInRect(Rect r);
	public Shape makeItemAtSimpleCoordinates(double[] nativeXY, int dataIndex, boolean centered);
	public Shape makeItemFromPath(double[] nativeXs, double[] nativeYs, char[] pathArray, boolean noFill, int dataIndex);
	
	public Shape makeLabelShape(ElementLabelSpec labelSpec, Shape wrappedShape);
	public Shape makeLabelBackgroundShape(ElementLabelSpec labelSpecs, Shape labelShape, Shape wrappedShape);
	
	//
	// Orientation, copy from one layout to another
	//
	
	public void setOrientation(String orientation);	
	/**
	 * LinkLayoutEdgeBuilder reads isSwapXY and isReflectY to choose the axis a link bends along
	 * and the side a self link loops toward.
	 */
	public boolean isOriented();
	public boolean isSwapXY();
	public boolean isReflectY();	
	
	public boolean isCenteredLayerPlacement();
	public void setCenteredLayerPlacement(boolean b);
	
	/**
	 * Returns true when orientation was taken over; LayoutFactory stops at the first element whose
	 * adapter returns true.
	 */
	public boolean copyOrientationFrom(LayoutAdapter otherAdapter);
	
	//
	// ChartWide
	//
	
	public SharedLayoutInfo getSharedLayoutInfo();
	
	
	//
	// Logging
	//
	public boolean hasListeners();
	
	/**
	 * Each log call carries one key and value beside the message, as in the method name
	 * LayoutFactory logs.
	 */
	public void logInfo(String message, String key, Object value);
	public void logDetail(String message, String key, Object value);
	public void logWarn(String message, String key, Object value);

	//
	// Layout related
	//
	
	public HashMap<Double, Shape> getElementItems(final String res); 	
		
	public Point getAttachPoint(final Shape item, final Point itemLocation, final Dim itemDim);
	public Point[] getAttachExtent(final Shape item, final boolean toEnd, final Dim itemDim);
	
	public Insets getPadding(final Shape item, final Dim itemDim);
	public Rect getPaddedBounds(final Shape item);
	
	
	//
	// Element, Graph
	//
	
	public Dim getElementSize();
	public boolean isNodePruned(final Number key);
	public boolean isLinkPruned(final Number key1, final Number key2);
	
	/**
	 * LinkLayoutEdgeBuilder reads symbol and arrow settings from getStyle and treats a null result
	 * as no style.
	 */
	public Shape getStyledShape(String styleRes, Shape parentShape, int dataKey);
	public StyleSpec getStyle();
	public StyleSpec getTargetedStyle(String label);
	public StyleSpec getLinkStyle();
	
	//
	// ChartScope stuff
	//
	
	public VisContext getVisContext();

	public Point getLayoutBoundsStartPoint();
	public void setLayoutBoundsStartPoint(final Point p);
	
	//
	// Label.Collision
	//
	
	public String getLabelCollisionHandling();

	//
	// Transforms
	//
	
	public TransformSpec[] getTransform();
	public Point getLocation(final double[] coordValues, final Dim itemDim);
}
