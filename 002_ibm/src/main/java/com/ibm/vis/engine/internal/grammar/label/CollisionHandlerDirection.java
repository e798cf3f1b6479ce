package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * !!! THIS CLASS IS NOT FOR EXTERNAL USE
 * 
 * Directions in which an overlapping label can be pushed.
 * 
 * @internal
 */
@Copyright()
public enum CollisionHandlerDirection {
	/**
	 * Only some of these directions are used by CollisionHandler, which relies on its own int
	 * constants instead.
	 */
	TOP, BOTTOM, LEFT, RIGHT, NO_DIRECTION, UNDETECTED, OVERLAP
}
