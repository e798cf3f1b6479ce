package com.ibm.vis.engine.internal.grammar.coordinate.cluster;

import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.coordinate.ShapeGroup;
import com.ibm.vis.engine.internal.grammar.coordinate.ShapeNode;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.spechelper.ClusterWidthSizeSpecHelper;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

/**
 * Overrides ShapeNode and specializes it for clustering
 */
@Copyright ("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\n" +
		"Example Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" +
		"(C) Copyright Example Vendor 2012, 2013\r\n\r\n" +
		"US Government Users " +
		"Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with " +
		"Example Vendor\r\n\r\n")
public class ClusterShapeNode extends ShapeNode {

	protected final double fullVizWidth;

	public ClusterShapeNode(double max, double fullVizWidth) {
		super(max);
		this.fullVizWidth = fullVizWidth;
	}

	// Get size of leaf node.
	// The size is computed once and shared through the root node.
	@Override
	public double calculateSizing(double parentWidth, double maxWidth) {
		ClusterShapeGroup rootN = (ClusterShapeGroup) getRootNode();
		double leafSize = rootN.getLeafSize();
		// The leaf size is computed by the first leaf and then reused by every leaf, so all leaves
		// are the same width.
		if (!Double.isNaN(leafSize)) {
			setPreferredWidth(leafSize);
			return rootN.getLeafSize();
		}

		// Get category width specification
		ClusterWidthSizeSpecHelper sizeSpecHelper = ((ClusterShapeGroup) getRootNode()).getWidthSpecHelper();
		double size = sizeSpecHelper.getPreferred(parentWidth, fullVizWidth);

		// Calculate category sizes when none is specified
		double preferredWidth = size;
		// n counts the nodes one level up; zero would make both divisions below infinite or NaN.
		int n = ((ShapeGroup) getRootNode()).getNodesAtLevel(getLevel() - 1, 0);
		if (Double.isNaN(size)) {
			// A NaN preferred size from the width helper means none was specified, so the parent
			// width is split evenly.
			preferredWidth = parentWidth / n;
		}

		double availableSize = maxWidth / n;
		preferredWidth = Math.min(preferredWidth, availableSize);
		// Widths under 1 are raised to 1 unless the available share is smaller, for example an
		// available share of 0.5 keeps 0.5.
		if (preferredWidth < 1) {
			preferredWidth = Math.min(1.0, availableSize);
		}

		double minSize = sizeSpecHelper.getMin(parentWidth, fullVizWidth);
		// Checked after clamping, so a minimum larger than the available share always fails.
		if (preferredWidth < minSize) {
			throw new EngineException("minimum cluster sizes will not fit in bounds",
					ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, null);
		}

		rootN.setLeafSize(preferredWidth);
		setPreferredWidth(preferredWidth);
		return preferredWidth;
	}

	public boolean positionBelongsToNode(Position position) {
		boolean matched = true;
		ShapeNode node = this;
		int l = position.length() - 1;
		// A trailing percentage places the shape within the parent, so matching starts from the
		// parent at the previous value.
		if (position.valueIsPercentage[l]) {
			l--;
			// percentages are relative to the parent, lets see if we have a match
			node = node.getParent();
			if (node == null)
				return false; // somehow the position contains more values than we have nodes; cannot find a match of the
								// *shape node*
		}
		// Compares indexes from the last value up to value 1 against this node and its ancestors;
		// value 0 is never compared.
		for (int h = l; h > 0; h--) {
			if (node.getIndex() != position.index[h]) {
				matched = false;
				break;
			}
			node = node.getParent();
			// we have arrived at the top; if we had more positional values left then we cannot have a match
			if (node == null)
				return false;
		}
		return matched;
	}

}
