package com.ibm.vis.interaction;

import com.ibm.vis.engine.data.DataDescriptor;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.events.RaveListener;
import com.ibm.vis.interaction.navigation.Navigation;
import com.ibm.vis.scenetree.provisional.SceneTree;

/**
 * An Interactivity Manager that manages interactions applied to a chart,
 * such as selections, highlights, ZOrders, and animations.
 * <p>
 * Selecting on charts refers to clicking on a chart and causing a portion of the data
 * displayed in the chart to be displayed in a strong color. Deselecting on charts
 * refers to clicking elsewhere in the chart and changing the color of the
 * selected data back to the weak color indicating that its in the unselected
 * state.
 * <p>
 * Method calls should be carried out between a "drag" start and stop, using the following
 * methods to start and stop a drag (use of the drag methods ensures chart redraw in a performant manner):
 * <ul>
 * <li>{@link #startDrag(SceneItem[], double, double)}</li>
 * <li>{@link #dragTo(double, double, HighlightState)}</li>
 * <li>{@link #stopDrag()}</li>
 * </ul>
 * <p>
 * To get hit information, you can use the following methods:
 * <ul>
 * <li>{@link #getItems()}</li>
 * <li>{@link #getAllItems(boolean)}</li>
 * <li>{@link #createItemsForSceneTree(SceneTree, boolean)}</li>
 * <li>{@link #getItemsAtPoint(double, double)}</li>
 * <li>{@link #getItemsAtPointForType(double, double, String)}</li>
 * <li>{@link #getItemsInPolygon(double[], double[])}</li>
 * <li>{@link #getItemsInPolygonForType(double[], double[], String)}</li>
 * <li>{@link #getItemsForRows(int[])}</li>
 * <li>{@link #getItemsMatchingAnyRows(int[])}</li>
 * <li>{@link #getTooltipItem(double, double)}</li>
 * <li>{@link #getMetaItem(double, double)}</li>
 *</ul>
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
 public abstract class Interactivity {
	/**
	 * A constant used to reference the drag state
	 */
	public final int DRAG_STATE = 87001;
	/**
	 * A constant used to reference a link highlight
	 * @see Interactivity#getItemsMatchingAnyRows
	 */
	public static final int LINK_HIGHLIGHT = 87005;
	/**
	 * A constant used to reference a from node highlight
	 * For example, links that leave from a node.
	 *   @see Interactivity#getItemsMatchingAnyRows
	 */
	public static final int FROM_NODE_HIGHLIGHT = 87006;
	/**
	 * A  constant used to reference a to node highlight
	 * For example, links that go to a node.
	 *  @see Interactivity#getItemsMatchingAnyRows
	 */
	public static final int TO_NODE_HIGHLIGHT = 87007;
	/**
	 * A constant used to reference a target (to) node highlight
	 * For example, links that leave from a node, and the node.
	 * @see Interactivity#getItemsMatchingAnyRows
	 */
	public static final int TARGET_HIGHLIGHT = 87008;
	/**
	 * A constant used to reference a  target link highlight
	 * For example, links that go to a node that is already being highlighted.
	 *  @see Interactivity#getItemsMatchingAnyRows
	 */
	public static final int LINK_TARGET_HIGHLIGHT = 87009;
	


	
	/**
     * Returns all graphical items (application objects) that match the last hit fetch
     */
	public abstract SceneItem[] getItems();

	/**
	 * Builds a list of all graphical items for the main chart.
	 * 
	 * @param sceneItemsInLegend
	 *            if true, legend items will be included in the list.
	 * @return a list of all graphical items
	*/
	public abstract SceneItem[] getAllItems(boolean sceneItemsInLegend);
	
	/**
	 * Builds a flat list of all graphical items in the supplied Scene tree.
	 * 
	 * @param sceneItemsInLegend
	 *            if true, legend items will be included in the list.
	 * @return a list of all graphical items
	 */
	@Deprecated
	public abstract SceneItem[] createItemsForSceneTree(final SceneTree sceneTree, boolean sceneItemsInLegend);
	
	/**
	 * Performs a simple hit test at the supplied coordinates to get the top-most graphical items at that position.
	 * 
	 * @param x the horizontal point coordinate
	 * @param y the vertical point coordinate
	 * @return the top-most graphical items at the supplied point coordinates, or null if no item is found
	 */
	public abstract SceneItem[] getItemsAtPoint(double x, double y);

	/**
	 * Performs a simple hit test at the supplied coordinates to get the top-most graphical items at that position.
	 * 
	 * @param x the horizontal point coordinate
	 * @param y the vertical point coordinate
	 * @param type the type of graphical items to return. This can be SceneItemTypes.TYPE_COORDINATES, SceneItemTypes.TYPE_ELEMENT, SceneItemTypes.TYPE_LEGEND, or null. null means all graphical items.
	 * @return the top-most graphical items at the supplied point coordinates, or null if no item is found
	 */
	public abstract SceneItem[] getItemsAtPointForType(double x, double y , String type);

	/**
	 * Performs hit test within the shape specified by the provided coordinates and returns an array of application
	 * objects that corresponds to the graphical primitives (points, lines, rectangles, and so forth) which fall within
	 * the specified shape. An application object may be represented by any number of such primitives.
	 * <p>
	 * The shape specified by the coordinates can be of any of type (such as, open polygon or closed polygon). The
	 * shape must be closed (or terminated) somewhere inside the plot area of the active chart.
	 * 
	 * @param xArray
	 *            a double array of x coordinates
	 * @param yArray
	 *            a double array of y coordinates
	 * @return a list of application objects matching the shape of the rectangle region, or null if no application
	 *         objects match.
	 */
	public abstract SceneItem[] getItemsInPolygon(double[] xArray, double yArray[]);

	/**
	 * Performs hit test within the shape specified by the provided coordinates and returns an array of application
	 * objects that corresponds to the graphical primitives (points, lines, rectangles, and so forth) which fall within
	 * the specified shape. An application object may be represented by any number of such primitives.
	 * <p>
	 * The shape specified by the coordinates can be of any of type (such as, open polygon or closed polygon). The
	 * shape must be closed (or terminated) somewhere inside the plot area of the active chart.
	 * 
	 * @param xArray
	 *            a double array of x coordinates
	 * @param yArray
	 *            a double array of y coordinates
	 * @param type the type of graphical items to return. This can be SceneItemTypes.TYPE_COORDINATES, SceneItemTypes.TYPE_ELEMENT, SceneItemTypes.TYPE_LEGEND, or null. null means all graphical items.
	 * @return a list of application objects matching the shape of the rectangle region, or null if no application
	 *        objects match.
	 */
	public abstract SceneItem[] getItemsInPolygonForType(double[] xArray, double yArray[] ,String type);

	/** 
	 * Gets all graphical items that match a set of rows.
	 * 
	 * @param rows the list of data rows to match 
	 * @return an array of graphical items
	 */
	public abstract SceneItem[] getItemsForRows(int[] rows);

	/** 
	 * Returns all graphical items (app objects) that match any of to-be-highlighted rows
	 * 
	 * @param rows the list of data rows to match 
	 * @return an array of graphical items
	 */
	public abstract SceneItem[] getItemsMatchingAnyRows(int[] rows);

	/**
	 * The tooltip graphical item for the last hit test.
	 * <p>
	 * The tooltip is the data tip that appears when the mouse is hovered over the
	 * chart display area. When your mouse hovers over an area or edge of a graphical
	 * item, a small popup pane appears that displays information about the object.
	 * Typically, the information is some label, such as the name or id of the object
	 * and one of its properties, such as its numeric value.
	 * <p>
	 * This method can be useful when you are manipulating your own code that operates on
	 * hit data points rather than on the graphical object level. For example,
	 * you may not wish to animate the graphical items but you do want to use the
	 * index value of the hit point to look up some data for the object.
	 * 
	 * @return the graphical item that may contain a tooltip for the graphical
	 *         item that produces hit points. If null, then no graphical item
	 *         contains a tooltip at the location of the hit data point.
	 */
	public abstract SceneItem getTooltipItem(double x, double y);

	/** Get the graphical item (app object) with a meta value at the specified point coordinates */
	public abstract SceneItem getMetaItem(double x, double y);

	/**
	 * Get the list of rendered graphical items that are not in the list of {@code sceneItems} provided.
	 * @param sceneItems the items to exclude
	 * @return the list of all items that should be rendered that are not in {@code sceneItems}
	 */
	public abstract SceneItem[] getItemsExcluding(SceneItem[] sceneItems);

	/** 
	 * Find the main graphical item (app object) being moused over. From among all items
	 * with meta values that are under the mouse cursor, the algorithm gets 
	 * the item that:
	 * <ol>
	 * <li>Category level matches or is bigger than zLevels.</li>
	 * <li>If yValue bigger than current maxYValue, use this one and go to category level indexWithMaxYValue.</li>
	 * </ol>
	 * Subclasses should override this method to adjust the heuristic.
	 */
	public abstract SceneItem getMainHoverItem(SceneItem[] sceneItems);

	/**
	 * Gets the data descriptors for data available to the view. 
	 * <p>
	 * For each field, the properties set via {@code meta} are preserved with the exception of the following:
	 * <ul><li>measureDefaultDataType</li>
	 * <li>dimensionLevelQPlotterRoleHint</li>
	 * <li>dataStatistics</li>
	 * <li>trustQPlotterLevel</li>
	 * </ul>
	 * @return the data descriptors, or an empty array if no data descriptors exist.   
	 */
	public abstract DataDescriptor[] getDataDescriptors();

	/** 
	 * Get the index of a field.
	 * @param field the field to check
	 * @return the datatable index. Returns -1 if the field is unknown
	 */
	public abstract int getDataIndex(String field);

	/** 
	 * Get the indexes of a field.
	 * @param field the field to check
	 * @return an array of indexes
	 */
	public abstract int[] getFieldIndex(String field);

	/** 
	 * Given a field name and the numeric value, returns the category for that value.
	 * @param fieldName the field to check
	 * @param value the value to match
	 * @return the string associated with this field value.
	 */
	public abstract String getCategory(String fieldName, double value);

	/** 
	 * Returns formatted label.
	 * @param fieldName the field name to check
	 * @param category the string associated with this field value.
	 * @return  formatted label.
	 */
	public abstract String getFormattedLabel(final String fieldName, final double category);
	
	/**
     * Returns a matching row matching the field values.
     * 
     * @param fieldArray
     * @param valueArray
     * @return an int array of matching rows
     */	
	public abstract int[] getMatchingRows(String[] fieldArray, double[] valueArray);

	/** Make a HighlightState object. */
	public abstract HighlightState makeHighlightState();
	
	/**
	 * Set the representation of highlight at the specified key.  The key determines when highlighting representation will be applied to 
	 * graphical items in the current view.
	 * @param key the key indicating when to use this highlight representation
	 * @param highlightRepresentation a HighLightRepresentation object representing the highlight as a JSONObject
	 */
	public abstract void setHighlightRepresentation(final int key, HighlightRepresentation highlightRepresentation);

	/**
	 * Repositions the chart elements to use the supplied drop-down slice offsets.
	 * @param items a list of sceneItems that have hit slices.
	 * @param offset the offset in pixels for the current user press and drag.
	 */
	public abstract void offsetSlices(SceneItem[] items, int offset);


	/**
	 * <p>Specifies the app object to start dragging in order to start the brush from a specified location.  Subsequent
	 * specification of new brush positions sets the new position of this selected app object to that position, and
	 * 'Drag' by true is performed on the selected SceneItems until they are stopped by calling 'stopDrag()'
	 * <p> If 'null' is supplied to the 'selectedSceneItems' parameter, the selected items <code>selectedSceneItems</code>
	 * will contain the item(s) that fall under the user's finger/cursor.  Once the brush is stopped, they are
	 * deleted, and subsequent use of this method will delete any SceneItems still remaining. 
	 * 
	 * @param selectedSceneItems the items to drag with the cursor
	 * @param x current x coordinate for hit tests
	 * @param y current y coordinate for hit tests
	 */
	public abstract void startDrag(SceneItem[] selectedSceneItems, final double x, final double y);
	
	/**
	 * Move to the supplied coordinates. This method should be used after calling {@link #startDrag(SceneItem[], double, double)} and before calling 
	 * {@link #stopDrag()}.
	 * @param x an x coordinate
	 * @param y a y coordinate
	 * @param hightLightState a HighlightState object representing the current highlight state
	 */
	public abstract void dragTo(final double x, final double y, HighlightState hightLightState);

	/**
	 * End a drag operation. This method should be used after calling {@link #startDrag(SceneItem[], double, double)} and used in combination with  
	 * {@link #dragTo(double, double, HighlightState)}.
	 */
	public abstract void stopDrag();
	
	/**
	 * Limit the zoom level of this chart.
	 * 
	 * @param multiplier a value that is 1/multiplier is the minimum supported size. A value of 1.0 would prevent zooming out beyond what is currently shown.
	 * If zoom unit is set to percent the minimum size will also be 1/multiplier (i.e. 50% share).
	 */
	public abstract void setZoomLimit(double multiplier);

	/**
	 * Set the unit used for zooming this chart.
	 * 
	 *  @param zoomUnit specify whether zoom units should be set by vector increments or percent increments.
	 */
	public abstract void setZoomUnit(String zoomUnit);
	
	/**
	 * Check if there is a pan/zoom enabled chart assigned as the defender:
	 * <ul>
	 * <li>if no defender is assigned, return false;</li>
	 * <li>if defender assigned and its current zoom level is larger than the supplied zoom value, return true.</li>
	 * </ul>
	 * @param translate an array where index 0 is zoomPercent and index 1 is zoomDelta
	 * @param zoomUnit unit used to specify zoom level, which also affects the user definable minimum zoom level limit.
	 * @return true if a defender exists and zoom level requested is larger than the current zoom level.
	 */
	public abstract boolean canZoomOnDefender(final double[] translate, final String zoomUnit);

	/**
	 * Set this instance of interactivity to act as the defender for a follower.
	 * If this interactivity already belongs to a group, it will remove itself from its old group.
	 */
	public abstract void linkDefenderInteractivity(Interactivity follower);

	/**
	 * Creates the polygon used to determine a student chart view position relative to the defender.
	 * This method should be called after the student has been re-scaled and re-translated (after the position has been set)
	 */
	public abstract double[] createDefenderViewPortEvent(final double width, final double height, String zoomUnit);


	/**
	 * Broadcast events to student charts:
	 * <ul>
	 * <li>previousRegion, which contains the viewport of the student before it was re-scaled.</li>
	 * <li>newRegion, which contains the viewport after the student has been re-scaled.</li> 
	 * </ul>
	 * broadcast the event only if interactivity is leader in the group.
	 */
	public abstract void fireDefenderViewPortEvent();
	
	/**
	 * Build the scene tree using a provided grammar.
	 * @return the scene tree
	 */
	public abstract SceneTree buildDefenderScene();

	/**
	 * Reports whether the last click landed in a scroll region, so callers can keep it from being
	 * treated as a selection.
	 */
	public abstract boolean isClickInScroll();
	
	/**
	 * Adds a listener for interactivity events, such as zoom, scroll, and selection
	 * These events are fired at the end of the animation, if animation is on
	 * 
	 * @param interactivityListener - Listener for events generated by user
	 *            interactions with a chart
	 */
	public abstract void addInteractivityListener(RaveListener interactivityListener);

	/**
	 * Sets all parents in the group to be children and the other way around
	 *  
	 */
	public abstract void initializeDefenderPosition();

	/**
	 * Get the change (transitions) effects API used for this chart.
	 * @return the change effects API
	 */
	public abstract ChangeEffects getChangeEffects();
	
	/**
	 * Get an interface for controlling graph interactivity.
	 * @return the graph interactivity API
	 */
	public abstract GraphInteractivity getGraphInteractivity();
	
	/**
	 * Get an interface for controlling pan and zoom.
	 * @return the pan and zoom API
	 */
	public abstract PanZoom getPanZoom();
	
	/**
	 * Get an interface for controlling map pan and zoom.
	 * @return the map pan and zoom API
	 */
	public abstract MapPanZoomInteractivity getMapPanZoomInteractivity();
	
	/**
	 * Get an interface for controlling the viewport.
	 * @return the viewPort API
	 */
	public abstract ViewportZoom getViewportZoom();
	
	/**
	 * Get an interface for controlling navigation.
	 * @return the navigation API
	 */
	public abstract Navigation getNavigation();
	
	/**
	 * Get an interface for controlling a popup.
	 * @return the popup API
	 */
	public abstract Popup getPopup();
	
	/**
	 * Get an interface for managing the z order.
	 * @return the Z order API
	 */
	public abstract ZOrder getZOrder();

	/**
	 * Asks the renderer to redraw the current scene tree without rebuilding it.
	 */
	public abstract void rendererRedrawSceneTree();

}
