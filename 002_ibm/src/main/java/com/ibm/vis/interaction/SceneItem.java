package com.ibm.vis.interaction;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;
import com.ibm.vis.scenetree.provisional.SceneNode;

/**
 * Describes a graphical object represented on the Chart control. 
 * <p>
 * In general, graphical items can be divided into two types:
 * <ul>
 * <li>Hit data points</li>
 * <li>Dynamic graphics</li>
 * </ul>
 * When you call {@link Interactivity#getItems()}, the 
 * list returned contains the items that were currently under the mouse.
 * <p>
 * For graphs, you may want to use {@link com.ibm.vis.interaction.Interactivity#getItemsExcluding } to exclude 
 * links, if the mouse currently over a link.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
 public abstract class SceneItem {
	
	/** 
	 * Get the visual item type. Supported values for this function are:
	 * <ul>
	 * <li>SceneItemTypes.TYPE_ELEMENT</li>
	 * <li>SceneItemTypes.TYPE_AXIS</li>
	 * <li>SceneItemTypes.TYPE_COORDINATES</li>
	 * <li>SceneItemTypes.TYPE_LEGEND</li>
	 * <li>SceneItemTypes.TYPE_TITLE</li>
	 * <li>SceneItemTypes.TYPE_FRAME</li>
	 * </ul>
	 * OTHER else.
	 * @return the current visual item type
	 */
	public abstract String getType();
	
	/** Get the visual sub-type item */
	public abstract String subType();
	
	/**
	 * Names of the coordinate fields for this item; the array form below gives them per element.
	 */
	public abstract String[] coordinateFields();
	
	/** 
	 * Get the coordinate fields used to create the current element.
	 * This value can be non-zero length only when called for a hit SceneItem of type SceneItemTypes.TYPE_ELEMENT.
	 * @return the field names used to construct the visual elements of this item
	 */
	public abstract String[][] coordinateFieldsArray() ;
	
	/**
	 * Coordinate values for this item, in the same order as coordinateFields.
	 */
	public abstract double[] coordinates();
	
	/**
	 * Aesthetic field names, matched by position to aestheticValues.
	 */
	public abstract String[] aestheticFields() ;
	
	public abstract double[] aestheticValues() ;
	
	/**
	 * Tooltip text; getBidiTooltipText returns the form meant for bidirectional text display.
	 */
	public abstract String tooltipText();
	
	public abstract String getBidiTooltipText();
	
	/**
	 * Raw meta string; getMetaKeys and getMetaValue give keyed access to the same information.
	 */
	public abstract String meta();

	public abstract String[] getMetaKeys();

	public abstract String getMetaValue(String key);
	
	/**
	 * The index accessors return Integer, so a null result means the item has no such index. For
	 * example, a legend item may carry no element index.
	 */
	public abstract Integer grammarIndex();
	
	public abstract Integer elementIndex();
	
	public abstract Integer dimensionIndex();
	
	public abstract Integer facetIndex();
	
	public abstract Integer legendIndex();
	
	/**
	 * Get the datatable index of this item, if there is only one that maps to this item. 
	 * If there is more than one, this will return the largest datatable index.  If you
	 * want them all use getDataIndexes instead.
	 * 
	 * @return datatable index
	 * @see #getDataIndexes()
	 */
	public abstract Integer getDataIndex();

	/**
	 * Get an array of all the datatable indexes that map to this item.  If there is only one,
	 * this will return an array containing the one index.
	 * 
	 * @return array of datatable indexes
	 * @see #getDataIndex()
	 */
	public abstract int[] getDataIndexes();
	
	/**
	 * Get an array of all the datatable indexes that map to this item.  If
	 * there is only one datatable index, this will return an array 
	 * containing the one index.  (This will return an array in every case
	 * even if there is only one.) If the array does not exist, return 
	 * an array of length 0. 
	 * <br/>
	 * Note:  getRows is preferred over getDataIndexes;  use that if you specifically want
	 * the datatable index and you're going to handle all the cases of AugmentedRows yourself.
	 * 
	 * @return array of datatable indexes
	 */
	public abstract int[] getRows();
	
	/**
	 * Get the primary datatable index that corresponds to a SceneItem, but do not
	 * include the AugmentedRows if the SceneItem does not exists in the source data
	 * table.  For most cases, getRows() is adequate; but this may be useful in components
	 * that do not deal well with removing a row multiple times.  It is very important to 
	 * handle any removal of AugmentedRows in the caller, by removing the secondary
	 * AugmentedRows for any primary rows.
	 * 
	 * @return array of datatable indexes
	 * @see #getPrimaryRow()
	 */
	public abstract int[] getRowsWithoutAugmentedRows();

	/**
	 * Get an array of all the datatable indexes that map to this item in original table format 
	 * (because rows can change place in tables due to sorts etc). If the array does not exist, return 
	 * return an array of length 0. 
	 * 
	 * @return array of datatable indexes
	 */
	public abstract int[] getOriginalRows();
	
	/**
	 * Get the datatable indexes in the requested table that map to this item.
	 * If there are none, this will return an array of length 0. If the array does not exist, return 
	 * return an array of length 0.
	 * 
	 * @param dataTableObject the table to search for datatable indexes.
	 * @return array of datatable indexes for the requested table.
	 */
	public abstract int[] getRowsInTable(Object dataTableObject);

	/**
	 * Will return the primary datatable index that represents the current scene item.
	 * Will return -1 if an index is not found
	 * @see #getRows()
	 */
	public abstract int getPrimaryRow();

	/**
	 * Will return the primary datatable index that represents the current scene item -- but only in the requested table.
	 * Will return -1 if an index is not found
	 * @see #getRows()
	 */
	public abstract int getPrimaryRowInTable(Object dataTableObject);

	/**
	 * Return all child items which fall under this item being hit
	 */
	public abstract SceneItem[] getHitChildren();

	/** 
	 * Get a point array that outlines a hit outline.
	 * @return the point array representing the item outline 
	 */
	public abstract Point[] getHitOutlinePoints();
	
	/** Get the SceneNode represented by this item. */
	public abstract SceneNode getSceneNode();
}
