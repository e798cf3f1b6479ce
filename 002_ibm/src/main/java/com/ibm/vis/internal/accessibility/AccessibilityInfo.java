/*
 * Maps control actions and targets to accessibility strings: getRole gives role names as raw
 * strings, while getHint and getLabelBase give text looked up through Internationalization.
 * Actions or targets that have no mapping fall to the switch defaults: BUTTON for roles and null
 * for hints and label bases. The localized comma is cached on the instance and fetched the first
 * time an AXIS_TITLE label is built.
 */
package com.ibm.vis.internal.accessibility;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.Internationalization;

/**
 * Access to the i18n accessibility strings which apply to all vis products
 * 
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class AccessibilityInfo {

    private static final String BUTTON = "button";
	private static final String TOOLTIP = "tooltip";

	private static final String TREE_ITEM = "treeitem";
	
	private static final String TARGET_TITLE = "title";

	private static final String OPEN_POPUP_HINT_KEY = "openPopupHint";
	private static final String CLOSE_POPUP_HINT_KEY = "closePopupHint";
	private static final String TREE_COLLAPSE_HINT_KEY = "treeCollapseHint";
	private static final String TREE_EXPAND_HINT_KEY = "treeExpandHint";
	private static final String TOOLTIP_HINT_KEY = "tooltipHint";
	private static final String DRAG_HINT_KEY = "dragHint";
	
	private static final String Y_KEY = "y";
	private static final String X_KEY = "x";
	private static final String LEGEND_KEY = "legend";
	private static final String LEGEND_ENTRY_KEY = "legendEntry";
	private static final String GRIDLINE_KEY = "gridLine";
	private static final String TITLE_KEY = "title";
	private static final String ELEMENT_KEY = "element";
	private static final String COMMA = "comma";

	/**
	 * Filled lazily by setComma and used only for AXIS_TITLE labels.
	 */
	private String comma;
	
	public AccessibilityInfo() {
		super();
	}

	public String getRole(ControlAction action) {
		// Any action not listed, such as NODE_DRAG, keeps the BUTTON role; roles are returned
		// unlocalized.
		String role = BUTTON;

		switch (action) {

		case TREE_CONTROL_COLLAPSE:
		case TREE_CONTROL_EXPAND:
			role = TREE_ITEM;
			break;

		case TOOLTIP:
			role = TOOLTIP;
			break;

		case CLOSE_POPUP:
		case OPEN_POPUP:
			role = BUTTON;
			break;

		case TARGET_ROLE_TITLE:
			role = TARGET_TITLE;
			break;

		default:
			break;
		}

		return role;
	}

	public String getHint(ControlAction action) {
		// Actions with no hint key, such as TARGET_ROLE_TITLE, return null.
		String hintKey = null;

		switch (action) {

		case CLOSE_POPUP:
			hintKey = CLOSE_POPUP_HINT_KEY;
			break;

		case OPEN_POPUP:
			hintKey = OPEN_POPUP_HINT_KEY;
			break;

		case TREE_CONTROL_COLLAPSE:
			hintKey = TREE_COLLAPSE_HINT_KEY;
			break;

		case TREE_CONTROL_EXPAND:
			hintKey = TREE_EXPAND_HINT_KEY;
			break;

		case TOOLTIP:
			hintKey = TOOLTIP_HINT_KEY;
			break;

		case NODE_DRAG:
			hintKey = DRAG_HINT_KEY;
			break;

		default:
			break;
		}

		return hintKey == null ? null : Internationalization.getString(hintKey);
	}

	/**
	 * index matters only for axis targets: 0 selects the Y key, while null or any other value
	 * selects X.
	 */
	public String getLabelBase(Target target, Integer index) {
		String baseKey = null;

		switch (target) {

		case TITLE:
			baseKey = AccessibilityInfo.TITLE_KEY;
			break;

		case ELEMENT:
		case ELEMENT_LABEL:
			baseKey = AccessibilityInfo.ELEMENT_KEY;
			break;

		case LEGEND_TITLE:
			baseKey = AccessibilityInfo.LEGEND_KEY;
			break;

		case LEGEND_ENTRY:
			baseKey = AccessibilityInfo.LEGEND_ENTRY_KEY;
			break;

		case AXIS_LABEL:
			baseKey = (index != null && index == 0) ? Y_KEY : X_KEY;
			break;

		// Returns early with a composite text, e.g. index 0 gives localized y, the comma, then
		// localized title.
		case AXIS_TITLE:
			baseKey = (index != null && index == 0) ? Y_KEY : X_KEY;
			// The comma must be loaded before it is concatenated, or the string would contain
			// "null".
			setComma();
			return Internationalization.getString(baseKey) + comma + Internationalization.getString(TITLE_KEY);

		case GRID_LINE:
			baseKey = AccessibilityInfo.GRIDLINE_KEY;
			break;

		default:
			break;

		}

		// Targets with no mapped key return null rather than a lookup result.
		return baseKey == null ? null : Internationalization.getString(baseKey);
	}

	//lazily looks up the localized comma
	private void setComma() {
		// Looks up the comma only once for each instance.
		if (comma == null)
			comma = Internationalization.getString(COMMA);

	}

}
