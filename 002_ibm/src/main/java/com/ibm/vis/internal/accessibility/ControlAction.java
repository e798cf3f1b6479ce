/*
 * Lists seven control actions: tree expand and collapse, node drag, popups, tooltip, title role.
 */
package com.ibm.vis.internal.accessibility;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("Copyright notice")
public enum ControlAction {
	TREE_CONTROL_EXPAND, TREE_CONTROL_COLLAPSE, NODE_DRAG, OPEN_POPUP,
	CLOSE_POPUP, TOOLTIP, TARGET_ROLE_TITLE,
}
