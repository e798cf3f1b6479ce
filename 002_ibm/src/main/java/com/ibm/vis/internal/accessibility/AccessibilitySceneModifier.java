package com.ibm.vis.internal.accessibility;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.facet.AbstractFaceting;
import com.ibm.vis.engine.internal.facet.FacetField;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.IntegerUtil;
import com.ibm.vis.engine.internal.nativeImpl.Internationalization;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.engine.internal.scenemodifier.SceneModifier;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.interaction.internal.navigation.FeatureType;
import com.ibm.vis.interaction.internal.navigation.SceneHelper;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.ElementGroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.ShapeInfo;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.AugmentSpec;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FieldRefSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.PositionSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles the Modification of the scene tree so that the elements are
 * understandable when rendered as html or spoken when accessibility is on.
 */
 @OnDemandLoad("com/ibm/vis/layers/advancedAccessibility")
public class AccessibilitySceneModifier extends SceneModifier {

	private static final String T = "T";

	/**
	 * key for facets
	 */
	private static final String FACET = "facet";

	/**
	 * base label to be used for grouped items that are stacks
	 */
	private static final String STACK_GROUP = "stackGroup";

	/**
	 * base label to be used for grouped items that are clusters
	 */
	private static final String CLUSTER_GROUP = "clusterGroup";

	/**
	 * base label to be used for grouped items that are neither stack nor
	 * cluster
	 */
	private static final String GROUP = "group";
	/**
	 * the internal representation of the chart for which we are building
	 * accessibility
	 */
	private final Vis vis;

	/**
	 * generates objects that act as holders for aria-labels and for speech
	 */
	private final AccessibilityBuilder builder;
	/**
	 * utility class that provides useful methods for dealing with the scene
	 */
	private final SceneHelper helper;

	/**
	 * Build an instance of the accessibility modifier
	 * 
	 * @param vis
	 *            the vis instance for which accessibility is being modified.
	 *            Never <code>null</code>.
	 * 
	 */
	public AccessibilitySceneModifier(final Vis vis) {
		this.vis = vis;
		this.builder = new AccessibilityBuilder();
		this.helper = new SceneHelper(vis);

	}

	/**
	 * Modify a scene to add accessibility representations
	 * 
	 * @param sceneTree
	 *            a scene tree which must be modified to add accessibility.
	 *            Never <code>null</code>.
	 */
	@Override
	public void modifyScene(final SceneTree sceneTree) {
		if (sceneTree == null) {
			return;
		}
		// The tree is finalized before it is read, so child counts and parent links are complete
		// when the nodes are walked.
		sceneTree.finalizeTree();

		// The count is read once, so children added while features are processed are not visited
		// in this pass.
		final int len = sceneTree.getRoot().getChildrenCount();

		for (int i = 0; i < len; i++) {
			addAccessibility(sceneTree.getRoot().getChild(i), sceneTree);
		}
	}

	/**
	 * Add the accessibility representation to the scene node. This method has
	 * to be recursive for child nodes in facet features.
	 * 
	 * @param sceneNode
	 *            the scene node being modified.
	 * @param sceneTree
	 *            the tree that contains the parent node.
	 */
	private void addAccessibility(final SceneNode sceneNode,
			final SceneTree sceneTree) {
		final FeatureType fType = SceneHelper.getFeatureType(sceneNode);
		if (fType == null) {
			return;
		}
		switch (fType) {
		case AXIS:
			addDefaultsToAxis(sceneNode);
			break;
		case ELEMENT:
			addAccessibilityToElement(sceneNode);
			break;
		case FACET:
			addDefaultsToFacet(sceneNode, sceneTree);
			break;
		case GRIDLINE:
			addDefaultsToGridLines(sceneNode, sceneTree);
			break;
		case LEGEND:
			addDefaultsToLegends(sceneNode);
			break;
		case TITLE:
			addDefaultToTitle(sceneNode);
			break;
		default:
		}
	}

	/**
	 * Handle the accessibility of a facet and all of its children
	 * 
	 * @param facetNode
	 *            the facet area
	 * @param sceneTree
	 *            the tree that contains the facet
	 */
	private void addDefaultsToFacet(final SceneNode facetNode,
			final SceneTree sceneTree) {

		addFacetLabel(facetNode);

		// For each facet we make a tree with the child nodes so that they
		// can be processed as if they were top-level items
		final SceneTree tree = new SceneTree();
		// Facet children and the top-level legends are added to a fresh tree, so modifyScene runs
		// on each facet as if it were a whole chart; legends are labeled again inside each facet,
		// but addIfMissing leaves existing labels alone.
		tree.copyInfoFrom(sceneTree);

		// copy facet children
		for (final SceneNode node : ((CompositeSceneNode) facetNode)
				.getChildren()) {
			tree.getRoot().addChild(node);
		}

		final List<SceneNode> legends = getLegends(sceneTree);
		if (legends.size() > 0) {
			for (final SceneNode legendNode : legends) {
				tree.getRoot().addChild(legendNode);
			}
		}

		// This recursion ends because a facet's own children form the next tree.
		modifyScene(tree);
	}

	/**
	 * Provide an aria-label for a facet
	 * 
	 * @param sceneNode
	 *            the facet node
	 */
	private void addFacetLabel(final SceneNode sceneNode) {
		final AccessibleInfo info = builder.getAccessibleInfo(sceneNode);
		final String facetValues = (String) info.getProperty(FACET);
		// The facet values are a | separated string; each value is matched
		// with its facet field. If the numbers of items do not match, the
		// default label is used
		final String grammarId = SceneIdUtil.getBaseIdForSceneNode(sceneNode);
		final String facetLabel = getFacetLabel(facetValues, grammarId);
		addIfMissing("label", facetLabel == null ? Internationalization
				.getString(FACET) : facetLabel, sceneNode);
	}

	/**
	 * Makes a label for the facet area from the values that define the facet
	 * 
	 * @param facetValues
	 *            the row values that define the facet
	 * @param grammarId
	 *            the grammar to which the facet belongs
	 * @return String that describes the facet
	 */
	private String getFacetLabel(final String facetValues, final String grammarId) {
		final Grammar g = getGrammarForId(grammarId);
		if (g == null) {
			return null;
		}
		final FacetField[] fFields = ((AbstractFaceting) g.faceting)
				.getFacetFields();
		// The values are split on the bar character and matched to facet fields by position; if
		// the counts differ, the caller falls back to the plain facet label.
		final String[] values = facetValues.split(BasicFactory
				.getRegExBarString());
		if (values.length != fFields.length) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();

		for (int i = 0; i < values.length; i++) {
			// Each value is parsed as a base-10 number and passed to the builder as the row value
			// that selects the field's label.
			final Number rowVal = IntegerUtil.parseInt(values[i], 10);
			final Field field = fFields[i].getField();
			// add comma before items other than the first
			if (i > 0) {
				sb.append(Internationalization.getString("comma"));
			}
			sb.append((field.label == null) ? field.id : field.label);
			sb.append(" ");
			sb.append(builder.getLabelFromValue(null, field, rowVal));
		}
		return sb.toString();
	}

	/**
	 * Get the grammar object for a grammar id
	 * 
	 * @param grammarId
	 *            the grammar base id
	 * @return the grammar
	 */
	private Grammar getGrammarForId(final String grammarId) {
		final String gStr = SceneIdUtil.getGraphIndex(grammarId);
		if (gStr == null) {
			return null;
		}
		// the graph index follows the leading letter of the graph id
		final int index = IntegerUtil.parseInt(gStr.substring(1), 10)
				.intValue();
		return vis.getGrammar()[index];
	}

	/**
	 * Get all nodes, if any, that are legend nodes
	 * 
	 * @param sceneTree
	 *            the tree to be checked
	 * @return a list of legend nodes
	 */
	private List<SceneNode> getLegends(final SceneTree sceneTree) {
		final List<SceneNode> legends = new ArrayList<SceneNode>();
		final int len = sceneTree.getRoot().getChildrenCount();

		for (int i = 0; i < len; i++) {
			final SceneNode node = sceneTree.getRoot().getChild(i);
			final FeatureType fType = SceneHelper.getFeatureType(node);
			if (fType == FeatureType.LEGEND) {
				legends.add(node);
			}
		}
		return legends;
	}

	/**
	 * For elements, one of the most useful things we can do for accessibility
	 * is to add to View Text all of the categories individual rows or groups of
	 * rows apply to.
	 * 
	 * @param sceneNode
	 *            a grouped element.
	 */
	private void addAccessibilityToElement(final SceneNode sceneNode) {
		addElementAccessibilityForFields(sceneNode);
		addIfMissing("label", builder.getElementGroupLabel(), sceneNode);

		// The cast assumes element feature nodes are always element group nodes.
		addLinkInfoIfNeeded((ElementGroupSceneNode) sceneNode);

	}

	/**
	 * add accessibility for any elements that have a link to a data point
	 * 
	 * @param node
	 *            the group being tested
	 */
	private void addLinkInfoIfNeeded(ElementGroupSceneNode node) {
		final String link = node.getLink();
		if (link == null) {
			return;
		}

		// "*" marks a chord chart, where every element links to every other, so a separate
		// modifier handles it and per-row link matching is skipped.
		if (link.equals("*")) {
			// chord charts link every element to every other
			new ChordChartModifier(builder, helper).addChordAccessibility(node);
			return;
		}

		// Only the first sibling whose base id equals the link target is used; the loop breaks
		// after it even when the from and to fields are not found.
		for (SceneNode node2 : node.getParent().getChildren()) {
			final String baseID = SceneIdUtil.getBaseIdForSceneNode(node2);
			if (!baseID.equals(link)) {
				continue;
			}

			final String matchingBaseID = SceneIdUtil
					.getBaseIdForSceneNode(node);
			if (matchingBaseID != null) {
				final Field idField = helper.getFromField(matchingBaseID);
				final Field labelField = helper.getToField(matchingBaseID);
				if (idField != null && labelField != null) {

					final HashMap<Double, String> idMap = helper
							.makeDataIdMap(node2, link);
					addLinkInfo(node, idMap, idField, labelField);
					AccessibleInfo info = builder.getAccessibleInfo(node);
					info.setStringProperty("linkFrom", baseID);
				}
			}
			break;
		}
	}

	/**
	 * add linkFrom and linkTo info for individual items
	 * 
	 * @param node
	 *            node being modified
	 * @param idMap
	 *            idMap maps the values in the link field to the values in the
	 *            from field
	 * @param idField
	 *            the 'from' field
	 * @param labelField
	 *            the 'to' field
	 */
	private void addLinkInfo(SceneNode node,
			HashMap<Double, String> idMap, Field idField, Field labelField) {
		for (SceneNode cNode : node.getChildren()) {
			if (cNode.getType() == SceneNodeType.ELEMENT) {
				addLinkInfo(cNode, idMap, idField, labelField);
			} else {
				if (!SceneHelper.isElementSymbol(cNode.getId())) {
					continue;
				}
				// Only the first row of a symbol decides its link; the row values of both fields
				// are looked up in the id map.
				int row = ((Shape) cNode.getShape()).getRows()[0];

				final String labelVal = idMap.get(labelField
						.getRowValue(row));
				final String idVal = idMap.get(idField
						.getRowValue(row));
				// Both ends must resolve before either property is set, so a node never gets a
				// link with only one end.
				if (labelVal != null && idVal != null) {
					final AccessibleInfo info = builder
							.getAccessibleInfo(cNode);
					info.setStringProperty("linkFrom", idVal);
					info.setStringProperty("linkTo", labelVal);
				}
			}
		}
	}

	/**
	 * With no shape or element rows this returns 0, which cannot be told apart from a real value
	 * of 0; otherwise the first row's value is rounded.
	 */
	protected int getIntRowValue(final Field field, final SceneNode sceneNode) {
		ShapeInfo shapeInfo = sceneNode.getShape();
		int[] rows = null;
		if (shapeInfo != null && shapeInfo.getElementInfo() != null) {
			rows = shapeInfo.getElementInfo().getRows();
		}
		if (rows == null) {
			return 0;
		}
		return (int) Math.round(field.getRowValue(rows[0]));
	}

	/**
	 * add accessibility after determining which aesthetic fields should be
	 * represented
	 * 
	 * @param node
	 *            the element group node
	 */
	private void addElementAccessibilityForFields(final SceneNode node) {

		// key = fieldRef, value = summarizer
		final HashMap<String, Summarizer> fMap = new HashMap<String, Summarizer>();

		final String grammarID = SceneIdUtil.getBaseIdForSceneNode(node);
		if (grammarID != null) {

			addFieldsFromElementSpec(fMap, grammarID);
		}
		// The top level is passed as removable, so it gets no label built from its children's
		// rows, while nested groups do.
		addFieldSummaries(node, grammarID, fMap, "fieldSummary",
				true);

		// The "field" property is always cleared, and names are never rebuilt because removeNames
		// is false; a node with no info at all gets the default element group label instead.
		cleanupGroupSceneItem(node, "field", false, null);
		if (!node.getChildren().isEmpty()) {
			if ("interval".equals(((ElementGroupSceneNode) node)
					.getElementType())) {
				Grammar g = getGrammarForId(grammarID);
				// The grammar is assumed to exist for an interval element; a null grammar here
				// would throw. Polar stacks get no stack sums, but cluster sums are checked
				// separately, so one group can receive both kinds.
				if (g.coordinates.containsStacking()
						&& !g.coordinates.containsPolar()) {
					addGroupSums(node, grammarID, g, false);
				}
				if (g.coordinates.containsCluster()) {
					addGroupSums(node, grammarID, g, true);
				}
			}
		}
	}

	public void addGroupSums(SceneNode node, String grammarID, Grammar g,
			boolean isCluster) {
		Field rField = getSumField(g, grammarID, isCluster);

		if (rField == null || rField.isCategorical()) {
			return;
		}
		if (rField.unit != null && Unit.isTime(rField.unit)) {
			return;
		}

		addSumInfo(node, rField, isCluster, true);
	}

	/**
	 * Get the field from the y axis of a coordinate space that is interval
	 * based
	 * 
	 * @param g
	 *            the grammar containing the coordinate space and interval
	 *            element
	 * @param grammarID
	 *            the grammarID is used to find the elements node
	 * @param isCluster
	 *            true to get the field for cluster sums
	 * @return the field being used to present data.
	 */
	private Field getSumField(Grammar g, String grammarID, boolean isCluster) {
		// have to reach into spec to get field ref
		Integer specPosition = SceneIdUtil.getIndexFromID(grammarID, 'E');
		// This assumes the id holds an 'E' index; if it does not, the Integer is null and unboxing
		// it throws.
		ElementsSpec eSpec = g.elements[specPosition.intValue()].spec;
		final int dimLen = g.coordinates.spec.dimensions.length;

		final PositionSpec[] pSpec = eSpec.position;
		if (pSpec == null) {
			// No place to get information
			return null;
		}

		// clusters use the first position; stacks use the last position, or
		// the one before it when there are at least two dimensions
		int rIndex = isCluster ? 0 : (dimLen < 2) ? pSpec.length - 1
				: pSpec.length - 2;

		FieldValueRefSpec rFieldRef = pSpec[rIndex].field;
		return (rFieldRef == null) ? null : (Field) vis.getByID(rFieldRef.$ref);
	}

	private double addSumInfo(SceneNode stack, final Field rField,
			final boolean isCluster, final boolean topLevel) {
		double sum = 0d;

		boolean leafLevel = true;
		// stack child can be stack or elements so get sum of
		// all elements
		for (SceneNode child : stack.getChildren()) {
			if (child.getClassId() == SceneNodeClassId.ELEMENT_GROUP) {
				// not at level just above elements
				sum += addSumInfo(child, rField, isCluster, false);
				leafLevel = false;
			} else {
				ShapeInfo shapeInfo = child.getShape();
				int[] rows = null;
				if (shapeInfo != null && shapeInfo.getElementInfo() != null) {
					rows = shapeInfo.getElementInfo().getRows();
				}
				if (rows != null) {
					// only the first row of an element is summed
					Number num = rField.getRowValue(rows[0]);
					if (num != null && !Double.isNaN(num.doubleValue())) {
						sum += num.doubleValue();
					}
				}
			}
		}
		// add value to stack
		if (leafLevel || (isCluster && !topLevel)) {
			String value = rField.getFormattedStringValue(sum, 0, null);
			AccessibleInfo info = builder.getAccessibleInfo(stack);

			info.setStringProperty(isCluster ? "clusterSum" : "stackSum", value);
		}
		return sum;
	}

	/**
	 * Elements tend (so far) to represent only three kinds of nodes x axis
	 * position y axis position (where at least one of these is leaf-level &
	 * therefore representative of the data) full positioning will give a value
	 * in the node, which replaces x&y
	 * 
	 * @param fMap
	 *            map of fields to summarizers
	 * @param grammarID
	 *            base id of the elements node
	 */
	private void addFieldsFromElementSpec(Map<String, Summarizer> fMap,
			String grammarID) {
		ElementsSpec spec = helper.getElementsSpec(grammarID);

		addAesthetics(spec, fMap);
		addLabelFields(spec.label, fMap);

		PositionSpec[] poSpec = spec.position;

		if (poSpec != null) {
			// Areas and lines are described as one shape across coordinates, so a single
			// coordinate summarizer replaces the separate position fields.
			if ("area".equals(spec.type)
					|| "line".equals(spec.type)) {
				String label = Internationalization.getString(spec.type);
				CoordinateSummarizer cSum = new CoordinateSummarizer(poSpec,
						helper, label);
				fMap.put(cSum.getName(), cSum);
			} else {
				for (int i = 0; i < poSpec.length; i++) {
					FieldValueRefSpec fr = poSpec[i].field;
					if (fr != null) {
						addFieldToMap(fMap, fr.$ref);
					}
				}
			}
		}
		// fall back to augment for position
		FieldRefSpec[] frSpec = getAugmentKeys(spec);
		if (frSpec != null) {
			for (FieldRefSpec fr : frSpec) {
				addFieldToMap(fMap, fr.$ref);
			}
		}
	}

	/**
	 * Add a field reference to the map
	 * 
	 * @param fMap
	 *            a map to which we are going to add a summarizer for the field
	 * @param key
	 *            the field id
	 */
	public void addFieldToMap(Map<String, Summarizer> fMap, String key) {
		Field field = helper.getField(key);
		if (field != null) {
			fMap.put(key, new FieldSummarizer(field));
		}
	}

	private FieldRefSpec[] getAugmentKeys(ElementsSpec spec) {
		// Augment data keys are used only when the element has no position and no positioning; the
		// first augment that has keys wins.
		if (spec.position != null || spec.positioning != null) {
			return null;
		}
		VisJSONSpec currentSpec = vis.getCurrentSpec();
		if (currentSpec.augment == null) {
			return null;
		}
		for (AugmentSpec augSpec : currentSpec.augment) {
			if ((augSpec.dataKeys != null)) {
				return augSpec.dataKeys;
			}

		}
		return null;
	}

	private void addLabelFields(final ElementLabelSpec[] lSpecs,
			final Map<String, Summarizer> fMap) {
		if (lSpecs == null) {
			return;
		}

		for (ElementLabelSpec lSpec : lSpecs) {
			// if there are fieldValueRef specs, we must provide summarizer
			for (Object fSpec : lSpec.content) {
				if (fSpec instanceof FieldValueRefSpec) {
					String fRef = ((FieldValueRefSpec) fSpec).$ref;
					// A label field that is already mapped keeps its existing summarizer, whereas
					// aesthetics and position fields replace entries with the same reference.
					Summarizer sumObj = fMap.get(fRef);
					if (sumObj == null) {
						Field field = helper.getField(fRef);
						if (field != null) {
							sumObj = new FieldSummarizer(field);
							fMap.put(fRef, sumObj);

						}
					}
				}
			}
		}
	}

	/**
	 * Add any field that is used in an aesthetic to the field map
	 * 
	 * @param eSpec
	 *            the spec of the elements node
	 * @param fMap
	 *            fMap contains fieldRefs and summarizers that describe the
	 *            fields being mapped to elements
	 */
	private void addAesthetics(ElementsSpec eSpec,
			final Map<String, Summarizer> fMap) {
		addToFieldMap(eSpec.color, fMap);
		addToFieldMap(eSpec.dashing, fMap);
		addToFieldMap(eSpec.size, fMap);
		addToFieldMap(eSpec.split, fMap);
		addToFieldMap(eSpec.styleBy, fMap);
		addToFieldMap(eSpec.symbol, fMap);

	}

	/**
	 * Add field to fMap if it exists
	 * 
	 * @param spec
	 *            an aesthetic spec
	 * @param fMap
	 *            map of fields to summarizers
	 */
	private void addToFieldMap(AestheticSpec[] spec,
			final Map<String, Summarizer> fMap) {
		// Only the first aesthetic spec's field is used; any later entries are ignored.
		if (spec == null || spec.length <= 0 || spec[0].field == null
				|| spec[0].field.$ref == null) {
			return;
		}
		String fRef = spec[0].field.$ref;
		Field field = helper.getField(fRef);
		if (field != null) {
			fMap.put(fRef, new FieldSummarizer(field));
		}

	}

	/**
	 * Remove any field information from a scene grouping so that it can be
	 * replaced
	 * 
	 * @param node
	 *            a node that groups other nodes
	 * 
	 * @param key
	 *            name used as a key in lookups
	 * @param removeNames
	 *            true if field names should be removed
	 * @param fMap
	 *            used to map names to summarizers
	 */
	private void cleanupGroupSceneItem(final SceneNode node, final String key,
			final boolean removeNames, final Map<String, FieldSummarizer> fMap) {
		final SceneNodeImpl snImpl = (SceneNodeImpl) node;
		AccessibleInfo info = snImpl.getA11y();
		if (info == null) {

			AccessibleInfo newInfo = builder.getAccessibleInfo(node);
			newInfo.setStringProperty("label", builder.getElementGroupLabel());
		} else {
			String[] fieldNames = null;
			if (removeNames) {
				fieldNames = (String[]) info.getProperty(key);
			}

			// The property is cleared before names are rebuilt, so when no names are present the
			// key is left null.
			info.setProperty(key, null);
			if (fieldNames != null) {
				List<String> names = new ArrayList<String>();

				for (String name : fieldNames) {
					FieldSummarizer fsum = fMap.get(name);
					if (fsum != null) {
						names.add(fsum.getName());
					}
				}
				info.setProperty(key, names);

			}
		}
	}

	/**
	 * add (field name, row values) as accessible text to group nodes. Values
	 * use internationalized NoValue when no value applies.
	 * 
	 * @param node
	 *            -group node to modify
	 * @param grammarID
	 *            - base id of the grammar that generated this node
	 * @param fMap
	 *            - map of fields to summarizers
	 * @param key
	 *            - property name
	 * @param removable true for the top-level group, which gets no label
	 * made from the rows of its children
	 */
	private void addFieldSummaries(SceneNode node, final String grammarID,
			final Map<String, Summarizer> fMap, final String key,  final boolean removable) {
		// don't try if we can't tell from field names
		int fLen = fMap.size();
		if (fLen == 0) {
			return;
		}
		
		if (!removable) {
			makeLabelFromChildrenRows(node, grammarID, fMap);
		} 
		List<SceneNode> children = node.getChildren();
		int len = (children == null) ? 0 : children.size();
		for (int i = 0; i < len; i++) {
			SceneNode child = ((CompositeSceneNode) node).getChild(i);

			if (SceneNodeClassId.ELEMENT_GROUP == child.getClassId()) {
				addFieldSummaries(child, grammarID, fMap, key, false);
			} else if (!SceneIdUtil.isLeaderLine(child.getId())) {
				addDescriptionsFromFields(child, fMap, key);
			}
		}
	}

	/**
	 * make the label from the field categories of all rows below the node
	 * @param node
	 *            the group node to label
	 * @param grammarID
	 *            base id of the grammar that generated this node
	 * @param fMap
	 *            map of fields to summarizers
	 */
	private void makeLabelFromChildrenRows(SceneNode node, String grammarID,
			final Map<String, Summarizer> fMap) {
		IntPrimitiveArrayList rowsList = new IntPrimitiveArrayList();
		addRows(node, rowsList);
		
		Set<String> keySet = fMap.keySet();
		// Keys are sorted so the order of the label parts stays the same from one run to the next,
		// whatever order the hash map holds them in.
		String[] keys = keySet.toArray(new String[keySet.size()]);
		BasicFactory.sortArray(keys);
		int[] rows = rowsList.toArray();
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		AccessibleInfo info = builder.getAccessibleInfo(node);
		Map<String, String> descriptionMap = (Map<String, String>) info
				.getProperty("fieldSummary");
		if (descriptionMap == null) {
			descriptionMap = new HashMap<String, String>();
			info.setProperty("fieldSummary", descriptionMap);
		}
		
		// don't log items that may have been logged upstream
		final SceneNode parent = ((SceneNodeImpl) node).getParent();
		final AccessibleInfo pInfo = builder.getAccessibleInfo(parent);
		final Map<String, String> pMap = (Map<String, String>) pInfo
				.getProperty("fieldSummary");
		if (pMap != null) {

			descriptionMap.putAll(pMap);
		}

		for (String field : keys) {

			Summarizer summarizer = fMap.get(field);

			String label = summarizer.getName();
			
			// Fields already summarised on the parent are skipped so the same category is not read
			// out twice; the parent's entries are still copied into this node's map.
			if (pMap != null && pMap.get(label) != null) {
				continue;
			}
			String value = summarizer.getCategoryForRows(rows);
			if (value == null) {
				continue;
			}

			if (!first) {
				sb.append(Internationalization.getString("comma"));
			}
			first = false;
			descriptionMap.put(label, value);
			

			sb.append(label).append(": ").append(value);
		}

		// If at least one field gave a value, the label lists them as "name: value" joined by the
		// localized comma.
		if (!first) {
			info.setStringProperty("label", sb.toString());

		} else {
			// The fallback label is chosen only when neither this node nor its parent has any
			// field summary; the empty map is removed first so no empty property is left behind.
			if (descriptionMap.isEmpty()) {
				info.getProperties().remove("fieldSummary");
				Grammar g = getGrammarForId(grammarID);
				if (g.coordinates.containsStacking()) {
					info.setStringProperty("label", Internationalization
							.getString(STACK_GROUP));
				} else if (g.coordinates.containsCluster()) {
					info.setStringProperty("label", Internationalization
							.getString(CLUSTER_GROUP));
				} else {
					info.setStringProperty("label", Internationalization
							.getString(GROUP));
				}

			}
		}
	}

	/**
	 * add all rows for the node and its children to the rows list
	 * @param node
	 *            the node whose rows are collected
	 * @param rowsList
	 *            the list receiving the rows
	 */
	private void addRows(SceneNode node, IntPrimitiveArrayList rowsList) {
		List<SceneNode> children = node.getChildren();
		for (SceneNode child : children) {
			if (child.getClassId() == SceneNodeClassId.ELEMENT_GROUP) {
				addRows(child, rowsList);
			} else {
				ShapeInfo shapeInfo = child.getShape();
				int[] rows = null;
				if (shapeInfo != null && shapeInfo.getElementInfo() != null) {
					rows = shapeInfo.getElementInfo().getRows();
				}
				if (rows != null) {
					for (int row : rows) {
						rowsList.add(row);
					}
				}
			}
		}
	}

	/**
	 * Add property values for all defining fields of a node
	 * @param node
	 *            the node being described
	 * @param fMap
	 *            map of fields to summarizers
	 * @param key
	 *            property name
	 */
	private void addDescriptionsFromFields(final SceneNode node,
			final Map<String, Summarizer> fMap, final String key) {
		AccessibleInfo property = builder.getAccessibleInfo(node);
		HashMap<String, Object> descriptionMap = (HashMap<String, Object>) property
				.getProperty(key);
		if (descriptionMap == null) {
			descriptionMap = new HashMap<String, Object>();
			property.setProperty(key, descriptionMap);
		}
		final ShapeInfo shapeInfo = node.getShape();
		int[] rows = null;
		if (shapeInfo != null && shapeInfo.getElementInfo() != null) {
			rows = shapeInfo.getElementInfo().getRows();
		}
		if (rows != null) {
			Set<String> keys = fMap.keySet();
			// Fields are sorted so descriptions are added in a stable order, which also fixes
			// which duplicate name gets which numeric suffix.
			String[] fields = keys.toArray(new String[keys.size()]);
			BasicFactory.sortArray(fields);
			for (String field : fields) {
				final Summarizer summarizer = fMap.get(field);
				// Two summarizers can share a display name, so later ones get a suffix; for
				// example, "Sales" already present gives "Sales_2".
				String label = getUnique(summarizer.getName(), descriptionMap);
				Object value = summarizer.getForRows(rows);
				if (value == null) {
					// A missing value is stored as the localized no-value text, so every field
					// still appears in the description.
					value = Internationalization.getString("noValue");
				}
				descriptionMap.put(label, value);
			}
		}
	}

	private String getUnique(String base, Map<String, Object> descriptionMap) {
		if (!descriptionMap.containsKey(base)) {
			return base;
		}
		// The suffix search stops at 9998; if every suffix is taken, the bare base is returned and
		// its existing entry is overwritten.
		for (int i = 2; i < 9999; i++) {
			if (!descriptionMap.containsKey(base + "_" + i)) {
				return base + "_" + i;
			}
		}
		return base;
	}



	/**
	 * Add information available from the scene node
	 * 
	 * @param sceneNode
	 *            the legend node
	 */
	private void addDefaultsToLegends(final SceneNode sceneNode) {
		final Field field = getField(sceneNode.getField());
		String label = null;
		if (field != null) {
			addBaseValue("field", (field.label == null) ? field.id
					: field.label, sceneNode);
		}

		// If there is no child, we return as we don't have more information
		// to provide. Once we have it, we need at least to provide a title
		List<SceneNode> children = sceneNode.getChildren();
		if (children == null || children.size() <= 0) {
			return;
		}
		for (int i = 0; i < children.size(); i++) {
			final SceneNode child = ((CompositeSceneNode) sceneNode)
					.getChild(i);

			final SceneNodeType cType = child.getType();
			if (SceneNodeType.TITLE == cType) {
				String s = builder.getTextFromChild(child);
				// A null text is skipped and the next title child is tried; an empty text falls
				// back to the localized "legend", and only the first title that has text is used.
				if (s != null) {
					label = (s.length() == 0) ? Internationalization
							.getString("legend") : s;
					addIfMissing("label", label, sceneNode);
					return;
				}
			}
		}
	}

	private void addDefaultsToAxis(final SceneNode axisBase) {
		// Children may be absent, in which case only the axis base label is
		// added

		List<SceneNode> children = axisBase.getChildren();
		if (children != null && children.size() > 0) {

			for (int i = 0; i < children.size(); i++) {
				final SceneNode child = ((CompositeSceneNode) axisBase)
						.getChild(i);
				final String id = child.getId();
				// The check is greater than zero, not at least zero, so a 'T' in the first
				// position does not mark a title; only ids with a 'T' later on are treated as axis
				// titles.
				if (id != null && id.indexOf(T) > 0) {
					String label = builder.getAxisTitleLabel(child.getId(),
							child.getShape().getTextInfo().getText());
					addIfMissing("label", label, axisBase);
					addIfMissing("label", label, child);
				} else if (SceneNodeType.AXIS_LABEL == child.getType()) {
					final SceneNodeImpl sNode = (SceneNodeImpl) child;
					// An axis label node that already has accessible info keeps it; only bare
					// nodes get the default label.
					if (sNode.getA11y() == null) {
						final AccessibleInfo info = new AccessibleInfo();
						info.setStringProperty("label", builder.getAxisLabel());
						sNode.setA11y(info);
					}
				}

			}
		}

		// This runs after the children are handled, so a title label found among them takes
		// precedence over the axis base label.
		addIfMissing("label", builder.getAxisBase(axisBase), axisBase);

	}

	private void addDefaultToTitle(SceneNode titleNode) {
		// Without children the label comes from the title node itself

		List<SceneNode> children = titleNode.getChildren();
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				final SceneNode child = ((CompositeSceneNode) titleNode)
						.getChild(i);
				// if we also have legend title, legend title should be a child
				// node and shouldn't be included in the base title label
				if ((child.getId().indexOf("LB")) < 0) {
					addIfMissing("label",
							builder.getTitleLabel(child.getShape()
									.getTextInfo().getText()), titleNode);
				}
			}
		} else {
			addIfMissing("label",
					builder.getTitleLabel(titleNode.getShape().getTextInfo()
							.getText()), titleNode);
		}
	}

	// Grid lines are described by the axis labels of their axis: map the
	// part of each axis label id after the 'T' to the label node
	private Map<String, SceneNode> makeAxesLabelMap(String axisBase,
			SceneTree sceneTree) {
		SceneNode nodeWithLabels = null;
		SceneNode axisNode = getFeature(FeatureType.AXIS, axisBase, sceneTree);
		if (axisNode != null) {
			for (SceneNode node : axisNode.getChildren()) {
				if (node.getType() == SceneNodeType.AXIS_LABEL) {
					nodeWithLabels = node;
					break;
				}
			}
		}

		// If there are no axis labels to match, the grid lines get no labels at all, not even the
		// base label.
		if (nodeWithLabels == null || nodeWithLabels.getChildren().isEmpty()) {
			return null;
		}
		HashMap<String, SceneNode> map = new HashMap<String, SceneNode>();
		for (SceneNode node : nodeWithLabels.getChildren()) {
			String id = node.getId();
			// Each axis label is keyed by the text after its first 'T', which is the same suffix
			// that grid line children carry after the axis base id.
			int index = id.indexOf((int) 'T');
			// When an id has no 'T', indexOf returns -1 and the whole id becomes the key, so such
			// labels can still match grid lines whose suffix equals their full id.
			String key = id.substring(index + 1);
			map.put(key, node);
		}
		return map;
	}

	private SceneNode getFeature(FeatureType fType, String basId,
			SceneTree sceneTree) {
		final int len = sceneTree.getRoot().getChildrenCount();

		for (int i = 0; i < len; i++) {
			final SceneNode node = sceneTree.getRoot().getChild(i);
			final FeatureType fType2 = SceneHelper.getFeatureType(node);
			if (fType2 == fType) {
				if (basId.equals(SceneIdUtil.getBaseIdForSceneNode(node))) {

					return node;
				}
			}
		}
		return null;
	}

	/**
	 * Label grid lines with the text of the matching axis labels
	 * 
	 * @param gridLineNode
	 *            the grid line feature node
	 * @param sceneTree
	 *            the tree that contains the axis
	 */
	private void addDefaultsToGridLines(final SceneNode gridLineNode,
			final SceneTree sceneTree) {
		final String basId = SceneIdUtil.getBaseIdForSceneNode(gridLineNode);
		// The grid line base id is the axis base id plus one trailing character, so dropping the
		// last character gives the axis to look up; an empty base id would throw here.
		final String axisBase = basId.substring(0, basId.length() - 1);
		final Map<String, SceneNode> nodeMap = makeAxesLabelMap(axisBase,
				sceneTree);
		if (nodeMap == null) {
			return;
		}
		// to make labels for grid lines, we must get the content from the label
		// nodes in the axis

		addIfMissing("label", builder.getGridlineBase(), gridLineNode);

		int axisIndex = axisBase.length() + 1;
		// for each grid line node, get matching axis label grid line ID will be
		// {basId}T{axisId}{categoryOrIndex}

		// If there is no child we return as we don't have more information
		final List<SceneNode> children = gridLineNode.getChildren();
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				final SceneNode child = ((CompositeSceneNode) gridLineNode)
						.getChild(i);
				// Child ids start with the axis base id and one more character, so cutting at
				// axisBase.length() + 1 leaves the part that the axis label map uses as its key; a
				// shorter id throws.
				String labelBaseId = child.getId().substring(axisIndex);
				SceneNode tNode = nodeMap.get(labelBaseId);
				if (tNode != null) {
					if (tNode.getShape() != null
							&& tNode.getShape().getTextInfo() != null) {
						addIfMissing("label", tNode.getShape().getTextInfo()
								.getText(), child);
					}
				}
			}
		}
	}

	/**
	 * set a property of a node unless it is already present
	 * 
	 * @param key
	 *            property name
	 * @param text
	 *            property value
	 * @param node
	 *            the node being modified
	 */
	private void addIfMissing(String key, final String text, SceneNode node) {
		final AccessibleInfo info = builder.getAccessibleInfo(node);

		// Existing values are never overwritten, so the first labeler to run wins, and repeat
		// passes such as the per-facet legends leave labels unchanged.
		if (info.getProperty(key) == null) {
			info.setStringProperty(key, text);
		}
	}

	/**
	 * add key/value pair to the base info of a node
	 * 
	 * @param key
	 *            property name
	 * @param text
	 *            property value
	 * @param node
	 *            the node being modified
	 */
	private void addBaseValue(String key, final String text, SceneNode node) {
		final AccessibleInfo info = builder.getAccessibleInfo(node);

		// The "base" entry is a nested AccessibleInfo created on first use; later calls add to it
		// or overwrite keys in it.
		final AccessibleInfo bInfo = (AccessibleInfo) info.getProperty("base");
		if (bInfo == null) {
			AccessibleInfo baseInfo = new AccessibleInfo();
			info.setProperty("base", baseInfo);
			baseInfo.setProperty(key, text);
		} else {
			bInfo.setProperty(key, text);
		}
	}

	private Field getField(final String refID) {
		final IdentifiableItem item = vis.getByID(refID);
		// Ids that resolve to something other than a Field give null, so callers can skip them.
		return (item instanceof Field) ? (Field) item : null;
	}
}
