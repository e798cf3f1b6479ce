/*
 * Builds a treemap from data rows. makeElementShapes first builds a TreeNode tree, either from
 * id/parent fields or from a list of level fields. It then has the chosen TreeMapAlgorithm place
 * rectangles inside the padded bounds, and the algorithm reports each rectangle back through
 * setBounds. Finally it walks the tree depth-first to make shapes. Each shape keeps its TreeNode,
 * which applyStyles and applyLabels later read to pick styles and labels by level. Those lookups
 * use selectors such as "level_1", "level_label_1" and "level_leaf". nodeLabelMap fills as
 * applyLabels runs, so the ancestor-overlap check only sees labels made earlier.
 */
package com.ibm.vis.engine.internal.grammar.layout.treemap;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.layout.Layout;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.FieldRefSpec;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.LevelsSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.TransformSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Tree map Layout implementation
 * 
 */
@OnDemandLoad(value = "com/ibm/vis/layers/layoutsLayer")
class TreeMapLayout extends Layout implements TreeMapBoundsSetter {

    private static final String HIDE = "hide";
	private static final String PIVOT_BY_SIZE = "pivotBySize";
    
	private final TreeMapAlgorithm algorithm;
	private TreeNode tree;
	private final TreeBuilder builder;
	/**
	 * When true, addShapes makes shapes only for childless nodes; it stays false when the spec
	 * gives no leafOnly.
	 */
	private boolean leafOnly;
	/**
	 * Reset on each makeElementShapes call and raised in addShapes, its value becomes each shape's
	 * key.
	 */
	private int treeLevelCounter;
	/**
	 * Node id to the label text shape applyLabels made for that node; read by
	 * overlapsAncestorLabel.
	 */
	private final HashMap<String, Shape> nodeLabelMap;
	private boolean hideOverlappingLabels;
	private final LayoutSpec spec;
	
    private static final double DEFAULT_STROKE_WIDTH = 1;

	/**
	 * Construct TreeMapLayout.
	 * 
	 * @param layoutAdapter
	 */
	public TreeMapLayout(LayoutAdapter layoutAdapter) {
		super(layoutAdapter);
		spec = layoutAdapter.getSpec();
		if(spec.leafOnly != null)
			leafOnly = spec.leafOnly.booleanValue();
		String layout = spec.layout;
		if (layout == null) {
			// Only an explicit layout name is validated; a missing one defaults to pivotBySize.
			layout = PIVOT_BY_SIZE;
		} else {
			validateTreeMapLayout(layout);
		}
		TreeMapLayoutAdapter treeMapAdapter = new TreeMapLayoutAdapter(this);
		// The default algorithms are registered before the extension manager is asked for an
		// instance by layout name.
		DefaultTreeMapAlgorithms.registerExtensions();
		algorithm = (TreeMapAlgorithm) RAVEExtensionManager.INSTANCE.newInstance(layout, treeMapAdapter);
		builder = new TreeBuilder();
		nodeLabelMap = new HashMap<String, Shape>();
		hideOverlappingLabels = false;
        String labelCollisionHandling = layoutAdapter.getLabelCollisionHandling();
        if("full".equals(labelCollisionHandling) || "limited".equals(labelCollisionHandling)){
        	hideOverlappingLabels = true;
        }
	}
	
	/**
	 * throw an exception if invalid value for layout is detected
	 * 
	 * @param layout
	 */
	private static void validateTreeMapLayout(String layout) {
		// Case-sensitive match against the names of the six TreeMapLayouts constants; any other
		// string is a spec error.
		if (!TreeMapLayouts.pivotBySize.name().equals(layout) && 
				!TreeMapLayouts.squarify.name().equals(layout) && 
				!TreeMapLayouts.sliceAndDice.name().equals(layout) &&
				!TreeMapLayouts.sliceAndDiceVertical.name().equals(layout) &&
				!TreeMapLayouts.stack.name().equals(layout) &&
				!TreeMapLayouts.stackFillSpace.name().equals(layout)) {
			throw new SpecException("The layout '" + layout + "' is not valid for the method 'treemap'. ", ErrorCode.SPEC_INVALID_VALUE, null);
		}
	}
	
	@Override
	public boolean respectsTransforms() {
		TransformSpec[] transforms = getAdapter().getTransform();
		if (transforms == null) {
			return true;
		}
		
		//[ "transpose", "polar" ]
		for (TransformSpec spec : transforms) {
			// Any transform other than transpose or polar makes the layout report that it does not
			// respect transforms; no transforms at all counts as respecting them.
			if (!"transpose".equals(spec.type)  && !"polar".equals(spec.type)) {
				return(false);
			}
		}
		return true;
	}

	@Override
    public List<Shape> makeElementShapes(int count, Dim dim) {
		// A parent field selects the id/parent tree; otherwise the level fields give one tree
		// level each, in the order listed.
		boolean parentDefinition = (this.spec.parent != null);
		FieldRefSpec size = (FieldRefSpec)this.spec.size;
		String sizeName = (size != null) ? size.$ref : null;	
		if (parentDefinition) {
			String parentName = null;
			if (this.spec.parent != null) {
				parentName = this.spec.parent.$ref;
			}
			String idName = null;
			if (this.spec.id != null) {
				idName = this.spec.id.$ref;
			}
			
			tree = builder.buildRecursiveTree(count, idName, parentName, adapter, sizeName);
		} else {
			// With neither parent nor levels, tree is not assigned here.
			LevelsSpec[] levelsSpec = this.spec.levels;

			List<String> levels = new ArrayList<String>();
			if (levelsSpec != null) {
				for (LevelsSpec level : levelsSpec) {
					levels.add(level.field.$ref);
				}
				tree = builder.buildNonRecursiveTree(count, levels, adapter, sizeName);
			}
		}
		Rect bounds = getPaddedBounds(dim);
		
		if (tree != null) {
			// The algorithm calls setBounds on this layout for the nodes it places.
			algorithm.createBounds(tree, bounds, this);
		}
		
		ArrayList<Shape> shapes = new ArrayList<Shape>();
        // Restarted so shape keys begin at 0 on every call.
        treeLevelCounter = 0;
        if (tree != null) {
            addShapes(tree, shapes);
        }
		setRowIndicesToInteriorShapes(shapes);
		return shapes;
	}

	/**
	 * Each shape whose node has children gets the rows of that node and of every descendant that
	 * has a data row, in pre-order. For example, a parent on row 0 with children on rows 2 and 5
	 * gets [0, 2, 5]. Leaf shapes keep their own row.
	 */
	protected void setRowIndicesToInteriorShapes(List<Shape> shapes) {
		for(Shape shape : shapes) {
			TreeNode node = (TreeNode) shape.getTemporaryTreeMapNodeInfo();
			if (node == null || node.getChildCount() == 0) {
				continue;
			}
			List<Integer> indices = new ArrayList<Integer>();
			addRowIndices(node, indices);
			int[] ret = new int[indices.size()];
			for(int i = 0; i < ret.length; i++) {
				ret[i] = indices.get(i);
			}
			shape.setRows(ret);
		}

	}

	private void addRowIndices(TreeNode node, List<Integer> indices) {
		// Nodes without a data row, such as a dummy root, add no index, but their children are
		// still visited.
		if (node.hasDataRowSpecified()) {
			indices.add(node.rowIndex);
		}
		if (node.getChildCount() == 0) {
			return;
		}
		for(TreeNode child : node.getChildren()) {
			addRowIndices(child, indices);
		}

	}
	/**
	 * Add the shapes to the existing shape list;
	 * 
	 * @param node
	 * @param shapes
	 */
	private void addShapes(TreeNode node, ArrayList<Shape> shapes) {
		// A node gets a shape only if setBounds gave it bounds, and, in leafOnly mode, only if it
		// is a leaf.
		if (node != null && node.bounds != null && (leafOnly && node.getChildCount() == 0 || !leafOnly)) {
			Shape shape = adapter.makeItemInRect(node.bounds,node.rowIndex);
			if (shape != null) {
			    shape.setTemporaryTreeMapNodeInfo(node);
			    if (node.getChildCount() > 0) {
			    	shape.setNeedsConsistentLabels(false);
			    }
			    // The counter rises before the children are visited, so a node's key is the number
			    // of shaped nodes with two or more children met so far in pre-order. Trace: a root
			    // with children A (leaf), B (two leaves) and C (leaf) gives root "1", A "1", B
			    // "2", B's leaves "2" and C "2". In leafOnly mode no interior node is shaped, so
			    // every key is "0".
			    if (node.getChildCount() > 1) {
			    	treeLevelCounter++;
			    }
			    shape.setKey(Integer.toString(treeLevelCounter));
				shapes.add(shape);
			}
		}
		// Children are visited even when this node made no shape, so leafOnly mode still reaches
		// the leaves.
		if (node.getChildCount() > 0) {
			for(TreeNode child : node.getChildren()) {
				addShapes(child, shapes);
			}
		}
	}

	protected StyleSpec getStyleSpec(int level, boolean leaf) {
		// A negative level, as getLevel returns for a dummy root or a parentless node with no row,
		// gets no style.
		if (level < 0) {
			return null;
		}
		return getStyleForLevel(level, false, leaf);
    }

	/**
	 * Combines the label style for the level with that level's labelContent. It returns null when
	 * both are missing, so the caller draws no text.
	 */
	protected ElementLabelSpec getLabelSpec(int level, boolean leaf) {
		if (level < 0) {
			return null;
		}
		
		ElementLabelSpec elementLabelSpec = new ElementLabelSpec();
		elementLabelSpec.style = getStyleForLevel(level, true, leaf);
		if (spec.levels != null && spec.levels.length > level && spec.levels[level] != null) {
		    elementLabelSpec.content = spec.levels[level].labelContent;
		}
		else {
			elementLabelSpec.content = null;
		}
		if (elementLabelSpec.style == null && elementLabelSpec.content == null) {
			return null; //no text
		}
		
		return elementLabelSpec;
	}

	/**
	 * Only stack layouts let leaves inherit level styles.
	 */
	private boolean isStackLayout() {
		return TreeMapLayouts.stack.name().equals(spec.layout) || TreeMapLayouts.stackFillSpace.name().equals(spec.layout);
	}
	
	/**
	 * find the label (or fill) styling for this level/leaf,  filling in from parent levels if possible
	 * 
	 * @param level
	 * @param isLabel
	 * @param isLeaf
	 * @return
	 */
	private StyleSpec getStyleForLevel(int level, boolean isLabel, boolean isLeaf) {
		// The exact selector is tried first. A leaf outside a stack layout stops there. Otherwise
		// the search climbs the non-leaf selectors: a non-leaf at level 2 tries level_1 then
		// level_0, and a stack leaf at level 2 tries level_leaf, then level_2, level_1 and
		// level_0.
		String selector = getStyleId(level, isLabel, isLeaf);
		StyleSpec style = adapter.getTargetedStyle(selector);
		if (style != null) {
			return style;
		}
		if (isLeaf && !isStackLayout()) {
			return null;
		}
		int levelIndex = isLeaf ? level : level-1; //default level for leaves is one less
		//should we restrict this to just this level and higher?
		while (style == null && levelIndex >= 0) {
			selector = getStyleId(levelIndex, isLabel, false);
			style =  adapter.getTargetedStyle(selector);
			levelIndex--;
		}
		return style;
	}

	/**
	 * make the selector for the level/label/leaf style combination
	 * 
	 * @param level
	 * @param isLabel
	 * @param isLeaf
	 * @return
	 */
	private static String getStyleId(int level, boolean isLabel, boolean isLeaf) {
		// For example, level 2 as label gives "level_label_2", and a leaf fill gives "level_leaf".
		String prefix = "level_";
		if (isLabel) {
			prefix += "label_";
		}
		return isLeaf ? prefix + "leaf" : prefix + level;
	}

	@Override
	public final boolean applyStyles(Shape shape) {
		TreeNode node = (TreeNode) shape.getTemporaryTreeMapNodeInfo();
		// Shapes not made by addShapes carry no node and are left unstyled.
		if (node == null){
			return false;
		}
		StyleSpec style = getStyleSpec(node.getLevel(), node.getChildCount() == 0);
		
		if (style != null) {
			StyleBuilder.setFilled(shape, style);
			
			StyleSpec layoutStyle = adapter.getStyle();
			// The palette fill is changed only when the layout's own style sets a fill.
			if (layoutStyle != null && layoutStyle.fill != null) {
				StyleBuilder.modifyPaletteFill(shape, layoutStyle);
			}
			return true;
		}
		return false;
	}

	/**
	 * Check if parent label overlaps child.<br>
	 * This is an attempt to hide large labels that appear over lower-level shapes. This is somewhat hard to
	 * do for areas as we are concerned about the
	 * entire label area, not just the anchorpoint. So this method can be not comprehensive in that if two
	 * labels don't overlap or have both an anchor point that is inside the shape, they will still be drawn
	 * even though they overlap visually.
	 * 
	 * @param shape
	 * @param node
	 * @return
	 */
	protected static boolean overlapsAncestorLabel(Shape shape, TreeNode node, HashMap<String,Shape>nodeLabelMap) {
		// Starts at the parent, so a node's own label is never compared. The check tests only
		// whether bounding rectangles intersect.
		node = node.getParent();
		while (node != null) {
			Shape ancestorTextShape = nodeLabelMap.get(node.id);
			if(ancestorTextShape != null) {
				Rect rect = ancestorTextShape.getBounds();
				if (shape.getBounds().intersectsRect(rect)) {
					return true;
				}
			}
			node = node.getParent();
		}
		return false;
	}

	
	@Override
	public final boolean applyLabels(Shape shape, ShapeList shapeList, boolean disableTooltip) {
		TreeNode node = (TreeNode) shape.getTemporaryTreeMapNodeInfo();
		if (node == null) {
			return false;
		}
		if (node.getChildCount() > 0) {
			shape.setNeedsConsistentLabels(false);
		}
		ElementLabelSpec labelSpec = getLabelSpec(node.getLevel(), node.getChildCount() == 0);
		if (labelSpec != null) {
			Text textShape = null;
			
			// A style with no content makes no text, yet the method still reports that labels were
			// applied.
			if (labelSpec.content != null) {
			    if (labelSpec.style == null) {
			        labelSpec.style = new StyleSpec();
			    }
			    if (labelSpec.style.location == null) {
			        // Labels go inside the shape unless the style sets a location.
			        labelSpec.style.location = "inside";
			    }
			    textShape = (Text) adapter.makeLabelShape(labelSpec, shape);
			    if (textShape != null) {
			        // The label is hidden whenever its shape is hidden.
			        boolean shapeVisible = shape.isVisible() && textShape.isVisible();
			        textShape.setVisible(shapeVisible);
			        if (hideOverlappingLabels && overlapsAncestorLabel(textShape, node, nodeLabelMap)) {
			        	// An overlapping label is neither added to shapeList nor recorded in
			        	// nodeLabelMap.
			        	return true;
			        }
			        String id = shape.getID();
			        // split the shape id around its 'S' separator to derive the label ids
			        int index = id.indexOf('S');
			        String leader = id.substring(0,index);
			        String trailer = id.substring(index+1);
	
			        Shape labelBackground = null;
			        labelBackground = adapter.makeLabelBackgroundShape(labelSpec, textShape, shape);
			        if(labelBackground != null) {
			        	labelBackground.setVisible(shapeVisible);
			        	labelBackground.setID(leader + "LB" + trailer);
			        }
			        textShape.setID(leader + "L" + trailer);
			        if (disableTooltip) {
			            textShape.disableTooltip();
			        }
			        shapeList.addPlaqueAndLabelForShape(shape, textShape, labelBackground, false, null);
			        // Recorded so that descendants labelled later can be checked against this
			        // label.
			        nodeLabelMap.put(node.id, textShape);
			    }
			}
			return true;
		}
		return false;
	}
	
    @Override
    public void setBounds(TreeNode node, Rect bounds) {
        // Nodes with rowIndex -1, such as a dummy root, keep null bounds, which is why addShapes
        // skips them.
        if (node.rowIndex > -1) {
        	//don't bother to setBounds for nodes that aren't associated with this item
            node.bounds = bounds.copy();
        }
    }

}
