package com.ibm.vis.interaction;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This represents the hightlight state. It can be used to control the display
 * of highlights on top of graphical items. It allows you to specify which
 * graphical items should appear in a highlighted state. You can use different
 * keys to achieve layering behaviour.
 * <p>
 * A graphical item is displayed as highlighted when at least one key that
 * specifies that graphical item is currently being displayed.
 * 
 *  
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
 public abstract class HighlightState {
	
	/** Set a graphical item (app object) to display as highlighted */
	public abstract void setSingle(SceneItem item, int key);

	/**
	 * Set an array of graphical items (app objects) to display as highlighted
	 */
	public abstract void setMultiple(SceneItem[] sceneItems, int key);

	/**
	 * Same as setMultiple, but items are named by their scene ids instead of SceneItem objects.
	 */
	public abstract void setMultipleByID(String[] idArray, int key);

	/** Apply this highlighting to the chart */
	public abstract void apply();

	/**
	 * Applies only the highlighting registered under one key and leaves the other keys' layers
	 * untouched.
	 */
	public abstract void applyForKey(int key);

	/**
	 * Reset the list of graphical items that are displayed as highlighted
	 * (deselect whatever is currently selected).
	 */
	public abstract void clearAddedSceneItems();

	/**
	 * Clears only the items added under one key, so the other layers stay in place.
	 */
	public abstract void clearAddedSceneItemsForKey(int key);

	/**
	 * Highlights with an explicit z order; the ToFront and ToBack variants place the items at the
	 * top or bottom of the stack instead.
	 */
	public abstract void setSingleWithZOrder(SceneItem item, int key, int zOrder);

	public abstract void setMultipleWithZOrder(SceneItem[] sceneItems, int key, int zOrder);

	public abstract void setSingleToFront(SceneItem item, int key);

	public abstract void setMultipleToFront(SceneItem[] sceneItems, int key);

	public abstract void setSingleToBack(SceneItem item, int key);

	public abstract void setMultipleToBack(SceneItem[] sceneItems, int key);

	/**
	 * The WithReset variants behave like the matching setters but reset the existing state for the
	 * key first.
	 */
	public abstract void setSingleWithZOrderWithReset(SceneItem item, int key, int zOrder);

	public abstract void setMultipleWithZOrderWithReset(SceneItem[] sceneItems, int key, int zOrder);

	public abstract void setSingleToFrontWithReset(SceneItem item, int key);

	public abstract void setMultipleToFrontWithReset(SceneItem[] sceneItems, int key);

	public abstract void setSingleToBackWithReset(SceneItem item, int key);

	public abstract void setMultipleToBackWithReset(SceneItem[] sceneItems, int key);
}
