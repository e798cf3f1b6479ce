package com.ibm.vis.interaction;

/**
 * List of scene item types that may be supplied to <code>getItemsInPolygonForType</code> or when getting
 * tooltips and meta information.
 *
 * @see Interactivity#getItemsInPolygonForType(double[], double[], String)
 */
public class SceneItemTypes {

    /** 
	 * Used with the method getItemsAtPointForType.
	 * Any elements that are not faceting elements or axis elements
	 * 
	 * @see Interactivity#getTooltipItem(double, double)
	*/
	public static final String TYPE_ELEMENT		= "element";
	
	/** 
	 * Used with the method getItemsAtPointForType.
	 * <p>
	 * The coordinates component (similar to an axis) is defined as the angular coordinate of a hierarchical chart or the coordinate of a graph.
	*/
	public static final String TYPE_AXIS		= "axis";

	/**
	 * Used with the method getItemsAtPointForType.
	 * Tooltip item for an axis. If a chart is configured to show only the axis labels, the label will bz contained as the tooltip text.
	*/
	public static final String TYPE_COORDINATES	= "coordinates";

	/** 
	 * Used with the method getItemsAtPointForType.
	 * 
	 * @see Interactivity#getTooltipItem(double, double)
	*/
	public static final String TYPE_LEGEND		= "legend";

	/** 
	 * Used with the method getItemsAtPointForType.
	*/
	public static final String TYPE_TITLE		= "title";

	/** 
	 * Used with the method getItemsAtPointForType.
	*/
	public static final String TYPE_FRAME		= "frame";

	/**
	 * Other types of hit information, such as details of edges in hierarchical renderers.
	 * An example might be the boundry that defines the hit outline points that are returned as an edge hit item.
	 * 
	 * @see Interactivity#getTooltipItem(double, double)
	 */
	public static final String TYPE_OTHER		= "other";
	
	/**
	 * All items in a Chart fall into one main category and a subcategory of that main item.
	 * The Main type is the category such as a TYPE_FRAME.  The sub type is the call such as SUBTYPE_MAIN (returned by subType()).  
	 * An example might be an element that is SUBTYPE_MAIN which typically give you the visual element (er bar, box, polygon) used to represent the data.  
	 * These are not an enum type, just keys to allow you to do some comparisons on the type of graphic item returned.  
	 * See <PRE>SceneItem.getType()</PRE> and <PRE>SceneItem.subType()</PRE> for more info.
	 */
	public static final String SUBTYPE_MAIN			= "main";
	/**
	 * Subtype keys compared against SceneItem.subType(); the values are plain strings, not an
	 * enum, so compare them with equals.
	 */
	public static final String SUBTYPE_LABEL		= "label";
	public static final String SUBTYPE_TITLE		= "title";
	public static final String SUBTYPE_MARK			= "mark";
	public static final String SUBTYPE_MINOR_MARK	= "minorMark";
	public static final String SUBTYPE_LINE			= "line";
	public static final String SUBTYPE_GRID_LINE	= "gridLine";
	public static final String SUBTYPE_GRID_BAND	= "gridBand";
	/**
	 * The legend subtypes are kept separate from the TYPE_LEGEND main type, and "title" appears
	 * both as a type and a subtype.
	 */
	public static final String SUBTYPE_LEGEND_ENTRY= "legendEntry";
	public static final String SUBTYPE_SWATCH		= "swatch";
	public static final String SUBTYPE_VIS			= "vis";
	public static final String SUBTYPE_GRAMMAR		= "grammar";
	public static final String SUBTYPE_LEGEND		= "legend";
	/**
	 * Subtype used when an item has no more specific subtype.
	 */
	public static final String SUBTYPE_NONE			= "none";

}
