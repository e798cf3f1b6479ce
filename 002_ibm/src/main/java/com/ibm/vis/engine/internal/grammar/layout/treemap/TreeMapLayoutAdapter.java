/*
 * Gives treemap algorithms access to the owning TreeMapLayout's per-node styles and padded
 * rectangles. computePaddedBounds shrinks a node's rectangle by the padding in its level style. It
 * throws when the result has no area or cannot fit the level's label font.
 */
package com.ibm.vis.engine.internal.grammar.layout.treemap;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.StyleSpec;

/**
 * 
 * Override the Layout Adapter class to aid the algorithms.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class TreeMapLayoutAdapter {

	protected TreeMapLayout layout;
	

	/**
	 * Construct layout adapter
	 */
	public TreeMapLayoutAdapter(TreeMapLayout layout) {
		this.layout = layout;
	}

	
	/**
	 * Compute the padded bounds of the rect parent
	 * 
	 * @param parent
	 * @return
	 */
	protected Rect computePaddedBounds(TreeNode parent, Rect bounds) {
		if (layout != null) {
			// The style is chosen by the node's level and by whether it has children, using the
			// layout's fallback rules.
			StyleSpec styleSpec = layout.getStyleSpec(parent.getLevel(), parent.getChildCount() == 0);
			if (styleSpec != null && styleSpec.padding != null) {
				// Get the margins & padding
				Dim dim = bounds.getExtent();
				Insets pad = Insets.makeForStylePadding(
						styleSpec.padding,
						dim,
						dim);
				Object labelSize = null;
				Font labelFont = null;
				// The label spec is fetched as a leaf, so outside stack layouts only the
				// "level_label_leaf" style supplies the font.
				ElementLabelSpec elementLabelSpec = layout.getLabelSpec(parent.getLevel(), true);
				if (elementLabelSpec != null && elementLabelSpec.style != null) {
					StyleSpec labelStyleSpec = elementLabelSpec.style;
					labelFont = FontHelper.makeFromSpec(labelStyleSpec.font, null, true);
				}
				// When padding yields no insets, the bounds are returned unchanged.
				if (pad != null) {
					Rect paddedBounds = pad.insetRect(bounds);
					if (paddedBounds.hasExtent() && respectLabelSize(paddedBounds, labelFont)) {
						return paddedBounds;
					} else {
						// Thrown when padding leaves an empty rectangle or one too small for the
						// label font.
						throw new EngineException("Padding value specified is too high", ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, null);
					}
				}
			}
		}
		return bounds;
	}
		
	/**
	 * With no font the rectangle always fits. Otherwise it must be at least one font height tall
	 * and as wide as a single ellipsis character.
	 */
	public boolean respectLabelSize(Rect paddedBounds, Font labelFont) {
		if (labelFont == null) {
			return true;
		}
        char UN_ELLIPSIS = (char)0x2026;
        String Ellipsis = UN_ELLIPSIS + "";
		return paddedBounds.getHeight() >= labelFont.getHeight() && 
            paddedBounds.getWidth() >= labelFont.getWidthFromString(Ellipsis);
	}

	protected StyleSpec getStyle(TreeNode node) {
		// A null node yields no style.
		if (node == null) {
			return null;
		}
		return layout.getStyleSpec(node.getLevel(), node.getChildCount() == 0);
		
	}

}
