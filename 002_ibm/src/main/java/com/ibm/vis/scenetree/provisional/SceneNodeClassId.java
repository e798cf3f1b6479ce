/*
 * Class ids for scene nodes. SimpleRendererInfo only computes render data for SHAPE and
 * COORDINATES.
 */
package com.ibm.vis.scenetree.provisional;

public enum SceneNodeClassId {
	GROUP, // plain group
	ELEMENT_GROUP,
	SHAPE,
	SCHEMA_SHAPE,
	COORDINATES,
	COMPOSITE_NODE
}
