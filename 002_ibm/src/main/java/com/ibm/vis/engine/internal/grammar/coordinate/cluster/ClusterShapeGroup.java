package com.ibm.vis.engine.internal.grammar.coordinate.cluster;

import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.coordinate.ShapeGroup;
import com.ibm.vis.engine.internal.grammar.coordinate.ShapeNode;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.engine.internal.spechelper.ClusterGapSizeSpecHelper;
import com.ibm.vis.engine.internal.spechelper.ClusterWidthSizeSpecHelper;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Overrides ShapeGroup and specializes it for clustering.
 */
@Copyright ("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\n" +
		"Example Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" +
		"(C) Copyright Example Vendor 2012, 2014\r\n\r\n" +
		"US Government Users " +
		"Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with " +
		"Example Vendor\r\n\r\n")
public class ClusterShapeGroup extends ShapeGroup {

	private final HashMap<Integer, ShapeNode> indexToShapeNode = new HashMap<Integer, ShapeNode>();

	// Default helper is replaced only by a non-null helper through setGapSpecHelper.
	private ClusterGapSizeSpecHelper gapSpecHelper = new ClusterGapSizeSpecHelper(null); // null should not occur

	protected final double fullVizWidth;
	// NaN means not yet computed; the first preferred gap is cached and later parent widths are
	// ignored.
	private double preferredGapWidth = Double.NaN;
	// NaN until a ClusterShapeNode computes the shared leaf size; only the root's value is read.
	private double leafSize = Double.NaN;
	private ClusterWidthSizeSpecHelper categoryWidthSpecHelper = new ClusterWidthSizeSpecHelper(null); // null should not occur

	// whether the node is nested
	protected boolean nodeNested = false;

	public ClusterShapeGroup(double max, double fullVizWidth) {
		super(max);
		this.fullVizWidth = fullVizWidth;
	}

	@Override
	public void calculateSizeAndGaps(double parentWidth, double maxWidth) {
		// Sizing runs before gaps because calculateGaps adds gap widths to the preferred width set
		// by sizing.
		if (isDirty()) {
			calculateSizing(parentWidth, maxWidth);
			calculateGaps(maxWidth);
		}
	}

	@Override
	public double calculateSizing(double parentWidth, double maxWidth) {
		// Padding is taken off both sides before any gap is reserved.
		double availableWidth = maxWidth - getPadding() * 2;
		double totalGaps = 0;
		if (getChildren().size() > 1) {
			// A single child has no gap, so no minimum gap is reserved.
			totalGaps = getMinGapWidth(availableWidth);
		}

		availableWidth = availableWidth - totalGaps * getNumberOfGapsAtLevel();
		if (availableWidth < 0) {
			// The minimum gaps alone exceed the width, so no layout can fit.
			throw new EngineException("minimum cluster gap sizes will not fit in bounds",
					ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, null);
		}

		setMaxWidth(availableWidth);

		// Provisional width handed to the children; it is replaced by the children's total below.
		double preferredWidth = parentWidth
				- getPreferredGapWidth(parentWidth)
				* getNumberOfGapsAtLevel();
		setPreferredWidth(preferredWidth);

		double childrenPrefWidth = 0;
		for (ShapeNode child : getChildren()) {
			childrenPrefWidth += child.calculateSizing(getPreferredWidth(), availableWidth);
		}

		if (getChildren().size() == 0) {
			// This is a element node
			childrenPrefWidth = getRootNode().getLeafSize();
			if (Double.isNaN(childrenPrefWidth)) {
				int numAtLevel = getRootNode().getNodesAtLevel(getLevel(), 0);
				childrenPrefWidth = getPreferredWidth() / numAtLevel;
			}
		}

		setPreferredWidth(childrenPrefWidth);

		return getPreferredWidth();
	}

	@Override
	public double calculateGaps(double availableWidth) {

		int level = getLevel();
		ShapeNode rootNode = getRootNode();

		double sizeOfChildren = rootNode.getSizeOfNodesAtLevel(level, 0);

		double gapSize = 0;
		if (getChildren().size() > 1) {
			// Gap size is cached per level on the root so every group at one level uses the same
			// gap; NaN means not yet computed.
			gapSize = rootNode.getGapSizeAtLevel(level);

			if (Double.isNaN(gapSize)) {
				gapSize = calculateGapSizing(sizeOfChildren, availableWidth);

				// Save newly calculated gap size
				rootNode.setGapSizeAtLevel(level, gapSize);
			}
		}

		double gapsChildrenWidth = gapSize * getNumberOfGaps();

		// Children's inner gaps are added only while this level's nodes and gaps still fit,
		// compared after rounding to a whole unit.
		if (Math.round(sizeOfChildren + gapsChildrenWidth) < availableWidth) {
			for (ShapeNode child : getChildren()) {
				gapsChildrenWidth += child.calculateGaps(availableWidth - gapSize * getNumberOfGapsAtLevel());
			}
		}

		// Gap widths add to the preferred width already set by calculateSizing; calling this twice
		// without resizing counts them twice.
		setPreferredWidth(getPreferredWidth() + gapsChildrenWidth);
		setGapSize(gapSize);
		return gapsChildrenWidth;
	}

	private double calculateGapSizing(double totalOfNodesAtLevel, double maxWidth) {
		double prefGapWidth = getPreferredGapWidth(maxWidth);
		double minGapWidth = getMinGapWidth(maxWidth);

		int numberOfGapsAtLevel = getNumberOfGapsAtLevel();

		// assign a gap size
		if (numberOfGapsAtLevel > 0 && prefGapWidth > 0) {
			// Leftover width per gap, capped at the preferred gap and floored at 0, for example
			// width 100, nodes 70 and 3 gaps give 10.
			double possibleSize = Math.max(Math.min((maxWidth - totalOfNodesAtLevel) / numberOfGapsAtLevel, prefGapWidth), 0);
			if (possibleSize < minGapWidth) {
				throw new EngineException("minimum cluster gap sizes will not fit in bounds",
						ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, null);
			}
			prefGapWidth = possibleSize;
		}

		return prefGapWidth;
	}

	/**
	 * Add a shape to its matching leaf location; the leaf location corresponds to the position (index) the shape is
	 * stored under.
	 * <p>
	 * The shape is added to every shape node found for its positions.
	 * <p>
	 * Shapes with undefined X positions are not added.
	 * 
	 * @param shape
	 *            the shape to add
	 * @return list of shape nodes that the shape was added to
	 */
	public List<ShapeNode> addShapeToMatchingNode(Shape shape) {
		List<ShapeNode> shapeNodes = new ArrayList<ShapeNode>();
		if (!includeShape(shape)) {
			return shapeNodes;
		}

		Collection<ShapeNode> foundNodes = findShapeNodes(shape, 1);
		if (foundNodes.size() > 0) {
			for (ShapeNode sn : foundNodes) {
				sn.addShape(shape);
				shapeNodes.add(sn);
			}
		}
		return shapeNodes;
	}

	@Override
	public void add(ShapeNode node, int index) {
		super.add(node, index);
		// Registers the node under its index so shapes can later be matched to it by position
		// index.
		mapLocationToNode(index, node);
	}

	/**
	 * Finds the shape nodes matching the shape's indexes, descending level by level until the shape's last position
	 * value.
	 * 
	 * @return the shape node(s) that this shape has an index to.
	 */
	@Override
	public Collection<ShapeNode> findShapeNodes(Shape shape, int level) {
		IntPrimitiveArrayList indexs = getIndexesFromShape(shape, level);
		Collection<ShapeNode> nodes = getNodesFromIndexes(indexs);

		// Stops at the level of the shape's last position value, or when no node matches at this
		// level.
		if (nodes.size() == 0 || isLastShapePosition(shape, level)) {
			return nodes;
		}

		// find shape at the next level
		List<ShapeNode> shapeNodes = new ArrayList<ShapeNode>();
		for (ShapeNode sn : nodes) {
			Collection<ShapeNode> foundNodes2 = sn.findShapeNodes(shape, level + 1);
			if (foundNodes2 != null)
				shapeNodes.addAll(foundNodes2);
		}

		return shapeNodes;
	}

	/**
	 * Gets the indexes from the shape at the specified depth
	 * 
	 * @param shape
	 *            the shape
	 * @param i
	 *            the depth level
	 * @return the index values at the specified depth level, one per position
	 */
	protected IntPrimitiveArrayList getIndexesFromShape(Shape shape, int i) {
		IntPrimitiveArrayList indexes = new IntPrimitiveArrayList();
		Position positions[] = shape.getPositions();
		if (positions == null) {
			positions = new Position[] { shape.getPosition() };
		}

		for (int idx = 0; idx < positions.length; idx++) {
			int j = 0;
			if (positions[idx].valueIsPercentage.length > i) {
				if (positions[idx].valueIsPercentage[i]) { // Percentage
					// A percentage value does not select a child, so any mapped child is used; an
					// empty index map throws NoSuchElementException.
					j = getIndexMap().keySet().iterator().next(); // just pick one
				} else {
					// Index values are floored, so 2.7 selects the child at index 2.
					j = (int) Math.floor(positions[idx].index[i]);
				}
			}
			indexes.add(j);
		}

		return indexes;
	}

	protected boolean isLastShapePosition(Shape shape, int depth) {
		Position pos = shape.getPosition();
		if (pos == null) {
			pos = shape.getPositions()[0];
		}
		return depth == pos.length() - 1;
	}

	protected void mapLocationToNode(int location, ShapeNode sg) {
		getIndexMap().put(location, sg);
		sg.setIndex(location);
	}

	protected Collection<ShapeNode> getNodesFromIndexes(IntPrimitiveArrayList nlocs) {
		// remove any duplicated nodes
		HashSet<ShapeNode> hashSet = new HashSet<ShapeNode>();

		HashMap<Integer, ShapeNode> map = getIndexMap();
		// Several positions can point to the same child; the set keeps each node once, and
		// unmapped indexes are dropped.
		for (int i = 0; i < nlocs.size(); i++) {
			ShapeNode node = map.get(nlocs.get(i));
			if (node != null)
				hashSet.add(node);
		}

		return hashSet;
	}

	/** Set the gapSpecHelper */
	public void setGapSpecHelper(ClusterGapSizeSpecHelper specHelper) {
		if (specHelper != null) {
			gapSpecHelper = specHelper;
		}
	}

	protected final double getPreferredGapWidth(double parentWidth) {
		if (Double.isNaN(preferredGapWidth)) {
			preferredGapWidth = gapSpecHelper.getPreferred(parentWidth, fullVizWidth);
		}
		return preferredGapWidth;
	}

	private final double getMinGapWidth(double parentWidth) {
		return gapSpecHelper.getMin(parentWidth, fullVizWidth);
	}

	@Override
	public final HashMap<Integer, ShapeNode> getIndexMap() {
		return indexToShapeNode;
	}

	protected final void setLeafSize(double leafSize) {
		this.leafSize = leafSize;
	}

	@Override
	public final double getLeafSize() {
		return leafSize;
	}

	public final boolean isNested() {
		return nodeNested;
	}

	public void setWidthSpecHelper(ClusterWidthSizeSpecHelper specHelper) {
		if (specHelper != null) {
			categoryWidthSpecHelper = specHelper;
		}

	}

	public ClusterWidthSizeSpecHelper getWidthSpecHelper() {
		return categoryWidthSpecHelper;
	}

	// Clean groups are skipped along with their whole subtree.
	@Override
	public void fixOrdering() {
		if (!this.isDirty()) {
			return;
		}

		for (int i = 0; i < getChildren().size(); i++) {
			getChildren().get(i).fixOrdering();
		}
	}

	/**
	 * @param jso
	 *            the shape being validated.
	 * @return true when the shape should be added.
	 */
	protected boolean includeShape(Shape jso) {
		Position[] positions = jso.getPositions();
		// Multiple positions take precedence; the single position is checked only when there are
		// none.
		if (positions != null) {

			for (Position position : positions) {
				if (position.containsUndefinedXValues()) {
					return false; // we have one position with 'undefined' x-location values; we do not have to look any
									// further. This shape needs to be discarded.
				}
			}

			// no undefined x-locations when we reached this point
			return true;
		}

		// do we have an undefined x-values in the position?
		return (!jso.getPosition().containsUndefinedXValues());
	}

}
