/*
 * Roles a scene node can play, grouped as axis, legend, text and other. SceneNodeTypeUtil gives
 * each one a string name.
 */
package com.ibm.vis.scenetree.provisional;

public enum SceneNodeType {
    // Axis
    AXIS, 
    AXIS_LABEL,
    AXIS_MARK,
    AXIS_MINOR,
    AXIS_BACK,
    
    // Legend
    LEGEND,
	LEGEND_CONTENT,
    LEGEND_ENTRY,

    // Text
    TEXT,
    MULTI_TEXT,
    MULTI_TEXT_LINE,
    
    // Other
	HIGHLIGHT,
	IMAGE_HIGHLIGHT,
	TITLE,
	ELEMENT,
	FACET,
	SCHEMA,
	ROOT,
	SCENE,
    
}
