/*
 * Builds a tree of accessible nodes from the direct children of a composite scene node.
 * populateFeatureMap groups those children by graph id and then by feature type. addSceneChildren
 * then walks the features in a fixed order (title, axis, legend, element, gridline, facet) and
 * hands each list to addFeatures, which dispatches to a builder for that feature. Element groups
 * become nested nodes, and links between them are resolved through maps keyed by scene id. Facets
 * recurse through a fresh builder. Labels and "type" strings are written into the AccessibleInfo
 * that each scene node returns, or into a new one when it returns none.
 */
package com.ibm.vis.internal.accessibility;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.Internationalization;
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
import com.ibm.vis.scenetree.provisional.SceneNodeTypeUtil;
import com.ibm.vis.scenetree.provisional.ShapeInfo;
import com.ibm.vis.scenetree.provisional.TextInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper class to build a tree of {@link AccessibleNode} from a composite scene node.
 */
@OnDemandLoad("com/ibm/vis/layers/advancedAccessibility")
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AtTreeBuilder {
	/**
	 * Fallback graph key that getGraphIndex returns when an id yields no graph index, so those
	 * features are still grouped under one graph.
	 */
	static private final String G0 = "G0";
	/**
	 * Localization key for the word used to label each graph wrapper node when there is more than
	 * one graph.
	 */
	static private final String GRAPH = "graph";
	/**
	 * Used only for makeLabel, which joins a label with a summary or base label.
	 */
	private final AccessibilityBuilder builder = new AccessibilityBuilder();
	
	/**
	 * Builds and returns a tree of {@link AccessibleNode} from a composite scene node.
	 * The return value is a list of accessible nodes for a single graph, or a graph node for each graph if there are multiple graphs.
	 * @param node a composite scene node
	 * @return a list of accessible nodes
	 */
	public List<AccessibleNode> buildTree(CompositeSceneNode node) {
		// construct a collection of feature lists keyed by graph id
		ArrayList<AccessibleNode> accessibleNodes = new ArrayList<AccessibleNode>();
		Map<String,Map<FeatureType,ArrayList<SceneNode>>> graphMap = new HashMap<String,Map<FeatureType,ArrayList<SceneNode>>>();
		// The returned list keeps graphs in the order they first appear among the children;
		// graphMap is a HashMap and keeps no order.
		List<String> graphIds = populateFeatureMap(node, graphMap);
		// With no graphs the else branch loops over an empty list, so the result is an empty list.
		if (graphIds.size() == 1) {
			//  don't use a graph level if there is only one graph
			Map<FeatureType,ArrayList<SceneNode>> featureMap = graphMap.get(graphIds.get(0));
			addSceneChildren(accessibleNodes, featureMap);
		} else {
			String graphLabel = Internationalization.getString(GRAPH);
			for(String graphId : graphIds) {
				Map<FeatureType,ArrayList<SceneNode>> featureMap = graphMap.get(graphId);
				// The index is shifted by one so graphs are counted from 1; an index of 0 is
				// announced as the graph label followed by " 1".
				int graphOrderingIndex = SceneIdUtil.getIndexFromID(graphId, 'G') + 1;
				String label = graphLabel + " " + graphOrderingIndex;
				AccessibleInfo accessibleInfo = new AccessibleInfo();
				accessibleInfo.setStringProperty("label", label);
				accessibleInfo.setStringProperty("type", label);
				// A graph wrapper has no scene node of its own, so its scene id is null; its
				// features go straight into its child list.
				AccessibleNode accessibleNode = new AccessibleNode(accessibleInfo, null);
				accessibleNodes.add(accessibleNode);
				ArrayList<AccessibleNode> children = accessibleNode.getChildren();
				addSceneChildren(children, featureMap);
			}
		}
		return accessibleNodes;
	}

	/**
	 * Returns null when the group has no children, or when it is a link group whose links are
	 * attached to a group built earlier. It also returns null when nothing survives the filtering.
	 * A link of "*" marks a group whose members carry chordFrom/chordTo and are linked to each
	 * other. Any other group holds either nested element groups or leaf shapes.
	 */
	private AccessibleNode makeElementGroup(ElementGroupSceneNode childNode, ArrayList<AccessibleNode> accessibleNodes, int groupIndex, int groupLength) {
		List<SceneNode> children = childNode.getChildren();
		if (children.isEmpty()) return null;
		// When the scene node has no info, a new one is used, so the properties set below exist
		// only on this accessible node.
		AccessibleInfo a11y = childNode.getA11y()==null ? new AccessibleInfo() : childNode.getA11y(); 
		String linkFrom = a11y.getStringProperty("linkFrom");
		if (linkFrom != null) {
			// accessibleNodes holds only the groups built so far, so a link group can only find a
			// target that comes before it in the element list.
			AccessibleNode nodeGroup = getNodeGroup(childNode, accessibleNodes);
			if(nodeGroup != null) {
				addLinksToNodes(childNode, nodeGroup);
			} 
			return null;
		}
		if ("*".equals(childNode.getLink())) {
			AccessibleNode node = new AccessibleNode(a11y, childNode.getId());
			HashMap<String,AccessibleNode> idMap = new HashMap<String, AccessibleNode>();
			List<SceneNode> nodeList = new ArrayList<SceneNode>();
			for (SceneNode sceneNode : children) {
				// Every child is assumed to be a SceneNodeImpl; children without info are skipped.
				AccessibleInfo a11yInfo = ((SceneNodeImpl) sceneNode).getA11y();
				if(a11yInfo == null) {
					continue;
				}
				Object fromValue = a11yInfo.getProperty("chordFrom");
				Object toValue = a11yInfo.getProperty("chordTo");
				if (fromValue != null || toValue != null) {
					String id = sceneNode.getId();
					AccessibleNode accessibleNode = new AccessibleNode(a11yInfo, id);
					idMap.put(id, accessibleNode);
					node.addChild(accessibleNode);
					nodeList.add(sceneNode);
				}
			}
			// addSceneId is true, so each link also gets its own accessible node for the link
			// scene node.
			addLinks(childNode, idMap, true);
			return node.getChildren().isEmpty() ? null : node;
		}
		AccessibleNode node = new AccessibleNode(a11y, null);
		// Only the first child's class decides the branch; in the nested branch, children that are
		// not element groups are skipped.
		if(children.get(0).getClassId() == SceneNodeClassId.ELEMENT_GROUP) {
			for (SceneNode sceneNode : children) {
				if(sceneNode.getClassId() != SceneNodeClassId.ELEMENT_GROUP) continue;
				ElementGroupSceneNode egNode = (ElementGroupSceneNode) sceneNode;
				// Index 1 of length 1 makes a nested group's type its plain label, with no "x of
				// n" numbering.
				AccessibleNode groupNode = makeElementGroup(egNode, accessibleNodes, 1, 1);
				if(groupNode != null) {
					node.addChild(groupNode);
				}
			}
		} else {
			// singleton
			boolean mergeSymbols = childNode.hasLabels();
			// When the group has labels, symbols of the same element are merged into one entry
			// rather than listed separately.
			addChildren(node, childNode, a11y, true, mergeSymbols);
		}
		// The type is taken from the label before the stack and cluster sums are merged in, so the
		// type never includes the sums.
		a11y.setLabelToBaseIfMissing();
		addTypeLabelFromLabel(a11y, groupIndex, groupLength);
		mergeLabelAndGroupSum(a11y, "stackSum");
		mergeLabelAndGroupSum(a11y, "clusterSum");
		// addChildren adds nothing when the base info is marked ignore, so such a group yields
		// null.
		return node.getChildren().isEmpty() ? null : node;
	}

	/**
	 * The simple label is preferred because "label" may already have been extended; the type is
	 * then numbered by addTypeLabel.
	 */
	private void addTypeLabelFromLabel(AccessibleInfo a11y, int groupIndex, int groupLength) {
		//  label can be modified (value of type), so use the simple label if present
		String label = a11y.getStringProperty("simpleLabel");
		if (label == null) {
			label = a11y.getStringProperty("label");
		}		
		addTypeLabel(a11y, label, groupIndex, groupLength);
	}

	/**
	 * Callers only reach this with non-null info that has a linkFrom. It searches from the newest
	 * group back and matches the first one whose first scene id starts with linkFrom.
	 */
	protected AccessibleNode getNodeGroup(ElementGroupSceneNode childNode, ArrayList<AccessibleNode> accessibleNodes) {
		AccessibleInfo a11y = childNode.getA11y();
		String linkFrom = a11y.getStringProperty("linkFrom");
		// search backwards for the group whose first scene id starts with the link source
		for (int i = accessibleNodes.size() - 1; i > -1; i--) {
			AccessibleNode node = accessibleNodes.get(i);
			ArrayList<String> ids = node.getSceneIds();
			if (!ids.isEmpty() && ids.get(0).startsWith(linkFrom)) {
				return node;
			}
		}
		return null;
	}
	
	/**
	 * Links from a separate link group point at the nodes of the target group; addSceneId is
	 * false, so these links get no accessible node of their own.
	 */
	private void addLinksToNodes(ElementGroupSceneNode childNode, AccessibleNode nodeGroup) {
		//put all descendant node ids in map
		Map<String,AccessibleNode> idMap = new HashMap<String, AccessibleNode>();
		populateIdMap(idMap, nodeGroup);
		addLinks(childNode, idMap, false);
	}

	/**
	 * Depth-first, children before parents; nodes without a scene id are left out, and the group
	 * passed in is not added itself. On a duplicate id, the later node wins.
	 */
	private void populateIdMap(Map<String,AccessibleNode> idMap, AccessibleNode nodeGroup) {
		List<AccessibleNode> children = nodeGroup.getChildren();
		for (AccessibleNode child : children) {
			populateIdMap(idMap, child);
			String id = child.getSceneId();
			if(id != null) {
				idMap.put(id,child);
			}
		}
	}

	/**
	 * Element-type children are treated as nested groups and searched recursively. Every other
	 * child's info supplies linkFrom and linkTo ids, and the link is attached to both end nodes
	 * only when both ids resolve in idMap.
	 */
	private void addLinks(ElementGroupSceneNode childNode,	Map<String,AccessibleNode> idMap, boolean addSceneId) {
		List<SceneNode> children = childNode.getChildren();
		for (SceneNode node : children) {
			if (node.getType() == SceneNodeType.ELEMENT){
				addLinks((ElementGroupSceneNode)node, idMap, addSceneId);
			} else {
				AccessibleInfo a11y = ((SceneNodeImpl)node).getA11y();
				AccessibleNode nodeFrom = idMap.get(a11y.getStringProperty("linkFrom"));
				AccessibleNode nodeTo = idMap.get(a11y.getStringProperty("linkTo"));
				if ( (nodeTo != null) && (nodeFrom != null) ) {
					AccessibleNode linkNode = addSceneId ? new AccessibleNode(a11y, node.getId()) : null;
					AtLink link = new AtLink(nodeFrom, nodeTo, node.getId(), linkNode);
					nodeFrom.addLink(link);
					nodeTo.addLink(link);
				}
			}
		}
	}

	// merge label and summary info for summaries (stacked, clustered)
	protected void mergeLabelAndGroupSum(AccessibleInfo groupInfo, String groupField) {
		// Example: groupField "stackSum" with value "30" and label "Q1" gives makeLabel("Q1",
		// localized stackSum + " 30"). The field is then removed, so a second call finds nothing
		// and returns early.
		String simpleGroupSum = groupInfo.getStringProperty(groupField);
		if (simpleGroupSum == null) {
			return;
		}
		String groupLabel = groupInfo.getStringProperty("label");
		String summaryLabel = Internationalization.getString(groupField) + " " + simpleGroupSum;
		// use groupLabel if non-null, else just use groupSum
		groupLabel = (groupLabel == null) ? summaryLabel
				: builder.makeLabel(groupLabel, summaryLabel);
		groupInfo.setStringProperty("label", groupLabel);
		groupInfo.getProperties().remove(groupField);
	}

	/**
	 * The label argument is a localization key. If there is no existing label, the localized key
	 * becomes the label. Otherwise, when addExistingLabelToNew is set, the result is existing + "
	 * " + localized, e.g. "Region" and the legend key give "Region" followed by the localized
	 * word.
	 */
	private AccessibleNode makeGroupNode(SceneNodeImpl node, String label,
											boolean addExistingLabelToNew, int groupIndex, int groupLength) {
		AccessibleInfo a11y = (node.getA11y()==null) ? new AccessibleInfo() : node.getA11y();
		String existingLabel = a11y.getStringProperty("label");
		// With a null key (as passed for axes) and addExistingLabelToNew false, neither branch
		// runs and the existing label is kept.
		if(existingLabel == null && label != null) {
			a11y.setStringProperty("label", Internationalization.getString(label));		
		} else if (addExistingLabelToNew) {
			String combinedLabel = Internationalization.getString(label);
			combinedLabel = existingLabel == null ? combinedLabel : existingLabel + " " + combinedLabel;
			a11y.setStringProperty("label", combinedLabel);
		}
		addTypeLabelFromLabel(a11y, groupIndex, groupLength);
		return new AccessibleNode(a11y, null);
	}

	/**
	 * A single item takes the label as its type. Otherwise the localized "of" pattern is filled at
	 * slot 1 with label + " " + (index + 1) and at slot 2 with the length. For example, index 0 of
	 * 2 with label "axis" fills "axis 1" and "2".
	 */
	private void addTypeLabel(AccessibleInfo accInfo, String groupLabel,	int groupIndex, int groupLength) {
		String typeValue = "";
		if (groupLength == 1) {
			typeValue = groupLabel;
		} else {
			String pattern = Internationalization.getString("of");
			pattern = AccessibilityBuilder.ParseLocalizationString(pattern, groupLabel + " " + (groupIndex + 1), 1);
			pattern = AccessibilityBuilder.ParseLocalizationString(pattern, String.valueOf(groupLength), 2);
			typeValue = pattern;
		}
		accInfo.setStringProperty("type", typeValue);
	}

	/**
	 * i and length number the items within the list passed in, which for axes and legends is a
	 * single run produced by split. addExistingLabelToNew applies to the first item only.
	 */
	private void addFeatures(ArrayList<AccessibleNode> accessibleNodes, FeatureType featureName, ArrayList<SceneNode> childNodes, boolean addExistingLabelToNew) {
		if(childNodes == null) {
			return;
		}
		SceneNode childNode;
		int length = childNodes.size();
		for(int i = 0; i < length; i++) {
			childNode = childNodes.get(i);
			SceneNodeImpl node = (SceneNodeImpl)childNode;
			if(featureName == FeatureType.TITLE) {
				AccessibleInfo a11y = node.getA11y();
				AccessibleInfo info = a11y == null ? new AccessibleInfo() : a11y;
				// ignore titles w/ ignore set
				Boolean ignore = info.getBooleanProperty("ignore");
				if ( (ignore != null) && ignore) continue;
				String label = Internationalization.getString(SceneNodeTypeUtil.toString(SceneNodeType.TITLE));
				// i counts every title, including ignored ones, so the numbering keeps the gaps
				// left by skipped titles.
				addTypeLabel(info, label, i, length);
				AccessibleNode node2 = new AccessibleNode(info, node.getId());
				accessibleNodes.add(node2);
			}
			else if(featureName == FeatureType.ELEMENT) {
				// Element features are assumed to be element groups; a group that yields null is
				// not added.
				ElementGroupSceneNode egNode = (ElementGroupSceneNode)node;
				AccessibleNode accessibleNode = makeElementGroup(egNode, accessibleNodes, i, length);
				if(accessibleNode != null) {
					accessibleNodes.add(accessibleNode);
				}
			}
			else if(featureName == FeatureType.LEGEND) {
				addLegend(accessibleNodes, node, addExistingLabelToNew, i, length);
			}
			else if(featureName == FeatureType.AXIS) {
				addAxis(accessibleNodes, node, i, length);
			}
			else if(featureName == FeatureType.GRIDLINE) {
				//  filter out the gridband scene node(s)
				if (SceneIdUtil.isGridBandId( SceneIdUtil.getBaseIdForSceneNode(node) ) ) {
					continue;
				}
				AccessibleInfo a11y = node.getA11y() ;
				if(a11y==null)
					a11y = new AccessibleInfo();
				addTypeLabelFromLabel(a11y, i, length);
				AccessibleNode accessibleNode = new AccessibleNode(a11y, null);
				// addLabel false means each child gets only its own text as a label. A false
				// result (base info marked ignore) drops the whole gridline.
				boolean present = addChildren(accessibleNode, node, a11y, false, false);				
				if( present ) {
					a11y.setLabelToBaseIfMissing();
					accessibleNodes.add(accessibleNode);
				}
			}
			else if(featureName == FeatureType.FACET) {
				// Every facet is added, even one whose recursive tree is empty.
				AccessibleNode accessibleNode = makeFacet(node);
				accessibleNodes.add(accessibleNode);
			}
			// After the first item, existing labels are never combined with the new group label.
			addExistingLabelToNew = false;
		}

	}

	private void addLegend(ArrayList<AccessibleNode> accessibleNodes, SceneNodeImpl node, boolean addExistingLabelToNew, int groupIndex, int groupLength) {
		// Legend nodes combine their existing label with the localized "legend" word only when
		// addExistingLabelToNew is set.
		AccessibleNode accessibleNode = makeGroupNode(node, "legend", addExistingLabelToNew, groupIndex, groupLength);	
		accessibleNodes.add(accessibleNode);
		for (SceneNode child : node.getChildren()) { 
			addLegendEntryWithText(accessibleNode, child);
		}
	}
	
	private void addLegendEntryWithText(AccessibleNode legendNode, SceneNode legendNodeChild) {
		// Only legend entries produce children, and each entry yields at most one node: the text
		// of its first child that has text.
		if (legendNodeChild.getType() != SceneNodeType.LEGEND_ENTRY) return;
		for (SceneNode child : legendNodeChild.getChildren()) {
			String labelStr = getText(child);
			if (labelStr != null) {
				AccessibleInfo a11y = new AccessibleInfo();
				a11y.setStringProperty("label", labelStr);
				// The entry's node carries the legend entry's scene id, not the id of the text
				// child.
				AccessibleNode accessibleNode = new AccessibleNode(a11y, legendNodeChild.getId());
				legendNode.addChild(accessibleNode);
				return;
			}
		}
	}

	/**
	 * Returns null when the node has no shape or no text info.
	 */
	private String getText(SceneNode legendNodeChild) {
		ShapeInfo shapeInfo = legendNodeChild.getShape();
		if (shapeInfo != null) {
			TextInfo textInfo = shapeInfo.getTextInfo();
			if (textInfo != null)return textInfo.getText();
		}
		return null;
		
	}

	private void addSceneChildren(ArrayList<AccessibleNode> graphElements, Map<FeatureType,ArrayList<SceneNode>> featureMap) {
		// This order fixes the order of the output nodes within each graph.
		FeatureType[] ftKeys = new FeatureType[] {FeatureType.TITLE, FeatureType.AXIS, FeatureType.LEGEND, FeatureType.ELEMENT, FeatureType.GRIDLINE, FeatureType.FACET};
		boolean addExistingLabelToNew = true;
		for (FeatureType ft : ftKeys) {
			ArrayList<SceneNode> childNodes = featureMap.get(ft);
			if((ft == FeatureType.AXIS) || (ft == FeatureType.LEGEND)) {
				// Axes and legends are split into runs with the same label; the flag returned is
				// false once any run has been handled.
				addExistingLabelToNew = addFeaturesNeedingSplits(graphElements, addExistingLabelToNew, ft, childNodes);
			}
			else {
				addFeatures(graphElements, ft, childNodes, addExistingLabelToNew);
			}
			// The flag is cleared once any feature type has a list, even if every node in it was
			// filtered out.
			if(childNodes != null) addExistingLabelToNew = false;
		}
	}

	private boolean addFeaturesNeedingSplits(ArrayList<AccessibleNode> accessibleNodes, boolean addExistingLabelToNew, FeatureType ft, ArrayList<SceneNode> childNodes) {
		// for axes and legends, need to split the group into A11yInfo with separate labels
		ArrayList<ArrayList<SceneNode>> split = split(childNodes);
		for (ArrayList<SceneNode> splitChildNodes : split) {
			addFeatures(accessibleNodes, ft, splitChildNodes, addExistingLabelToNew);
			addExistingLabelToNew = false;
		}
		// A null list gives an empty split, so the flag comes back unchanged.
		return addExistingLabelToNew;
	}

	/**
	 * Groups consecutive nodes with equal labels; a null label always starts a new run. Labels A,
	 * A, B, A give [A, A], [B], [A]. Each node is assumed to have info.
	 */
	private ArrayList<ArrayList<SceneNode>> split(ArrayList<SceneNode> nodes) {

		ArrayList<ArrayList<SceneNode>> result = new ArrayList<ArrayList<SceneNode>>();
		if (nodes == null) return result;
		String previousLabel = null;
		ArrayList<SceneNode> list = null;
		for (SceneNode node : nodes) {
			String newLabel = ((SceneNodeImpl)node).getA11y().getStringProperty("label");
			if ( (newLabel == null) || (!newLabel.equals(previousLabel)) ) {
				previousLabel = newLabel;
				list = new ArrayList<SceneNode>();
				result.add(list);
			} 
			list.add(node);
		}
		return result;
	}

	/**
	 * Only direct children are examined; a child with no feature type, or with no graph index, is
	 * left out.
	 */
	private List<String> populateFeatureMap(SceneNode sceneNode, Map<String,Map<FeatureType,ArrayList<SceneNode>>> graphMap) {
		Map<FeatureType,ArrayList<SceneNode>> featureMap = null;

		List<SceneNode> children = sceneNode.getChildren();
		int length = children.size();

		// group the child scene nodes by graph index and feature type
		ArrayList<String> graphIndexes = new ArrayList<String>();
		for(int i = 0; i < length; i++) {
			SceneNode child = children.get(i);
			FeatureType featureType = SceneHelper.getFeatureType(child);
			if(featureType != null) {
				String graph = getGraphIndex(child, featureType);
				if(graph != null) {
					if(!graphIndexes.contains(graph)) {
						graphIndexes.add(graph);
					}
					featureMap = graphMap.get(graph);
					if(featureMap == null) {
						featureMap = new HashMap<FeatureType, ArrayList<SceneNode>>();
						graphMap.put(graph, featureMap);
					}
					ArrayList<SceneNode> featureGroup = featureMap.get(featureType);
					if(featureGroup == null) {
						featureGroup = new ArrayList<SceneNode>();
						featureMap.put(featureType, featureGroup);
					}
					featureGroup.add(child);
				}
			}
		}
		return graphIndexes;
	}

	/**
	 * A title or legend without an id returns null and is dropped. For the other four types, the
	 * first child with an id or children is used recursively. When no such child exists, the inner
	 * call gets null, returns null, and the outer call falls back to G0.
	 */
	private String getGraphIndex(SceneNode child,  FeatureType type) {
		if (child == null) return null;
		String id = child.getId();
		// a node without an id is only resolved through its children for these feature types
		if((id == null) && (type != FeatureType.ELEMENT) && (type != FeatureType.AXIS) && (type != FeatureType.GRIDLINE) && (type != FeatureType.FACET)) {
			return null;
		}
		String ret = (id == null) ? getGraphIndex(getNonNullChild(child), type) : SceneIdUtil.getGraphIndex(id);
		if (ret == null) return G0;
		return ret;
	}
	
	/**
	 * Returns the first child that either has an id or has children of its own, or null if there
	 * is none.
	 */
	private SceneNode getNonNullChild(SceneNode child) {
		List<SceneNode> children = child.getChildren();
		for (SceneNode sceneNode : children) {
			if (sceneNode != null) {
				if((sceneNode.getId() != null) ||(!sceneNode.getChildren().isEmpty())) {
					return sceneNode;
				}
			}
		}
		return null;
	}

	/**
	 * Collects primary-text shapes into the given list and recurses into axis-label groups. It
	 * returns the last title shape found at this level only, because titles found in nested groups
	 * are discarded. Each shape is cast to Shape.
	 */
	private SceneNode getAxisTitleAndLabels(SceneNode axisNode, ArrayList<SceneNode> accessibleNodes) {
		List<SceneNode> children = axisNode.getChildren();
		SceneNode titleNodeCandidate = null;
		for (SceneNode sceneNode : children) {
			SceneNodeClassId nodeType = sceneNode.getClassId();
			if(nodeType == SceneNodeClassId.SHAPE || nodeType == SceneNodeClassId.SCHEMA_SHAPE) {
				if(isAxisTitle(sceneNode)) {
					titleNodeCandidate = sceneNode;
				} else {
					Shape shape = (Shape)sceneNode.getShape();
					if(shape.isPrimaryTextType()){
						accessibleNodes.add(sceneNode);
					}
				}
			} else if(nodeType == SceneNodeClassId.GROUP) {
				if (SceneNodeType.AXIS_LABEL == sceneNode.getType()) {
					getAxisTitleAndLabels(sceneNode, accessibleNodes);
				}
			}
		}
		return titleNodeCandidate;
	}

	private void addAxis(ArrayList<AccessibleNode> accessibleNodes, SceneNodeImpl node, int groupIndex, int groupLength) {
		ArrayList<SceneNode> childNodes = new ArrayList<SceneNode>();
		SceneNode title = getAxisTitleAndLabels(node, childNodes);
		//If no labels and a title present .. we ignore it
		if (childNodes.size() == 0 && title != null) return ;
		// The key is null and combining is off, so the axis keeps only its own existing label.
		AccessibleNode accessibleNode = makeGroupNode(node, null, false, groupIndex, groupLength);
		accessibleNodes.add(accessibleNode);
		for (SceneNode child : childNodes) {
			AccessibleInfo childInfo = ((SceneNodeImpl)child).getA11y();
			String label = childInfo.getStringProperty("label");
			// Falls back to the shape's text and stores it in the child's info, so later readers
			// of that info see the label too.
			if(label == null) { 
				label = getText(child);
				if(label != null) {
					childInfo.setStringProperty("label", label);
				}
			}
			AccessibleNode node2 = new AccessibleNode(childInfo, child.getId());
			accessibleNode.addChild(node2);
		}
	}

	private boolean isAxisTitle(SceneNode sceneNode) {
		String id = sceneNode.getId();
		// Matching is case-sensitive and may occur anywhere in the id.
		return (id != null) && (id.indexOf("Title") != -1);
	}

	/**
	 * Unlike addTypeLabel, this applies no numbering and leaves "type" untouched when there is no
	 * label.
	 */
	private void setTypeFromLabel(AccessibleInfo accInfo) {
		// use simple label as the label may have been modified
		String label = accInfo.getStringProperty("simpleLabel");
		if(label == null) {
			label = accInfo.getStringProperty("label");
		}
		if(label != null) {
			accInfo.setStringProperty("type", label);
		}
	}

	/**
	 * The facet must be a CompositeSceneNode; its children are grouped by their own graph ids in a
	 * separate builder, and the resulting nodes become this node's children.
	 */
	private AccessibleNode makeFacet(SceneNodeImpl childNode) {
		AccessibleInfo a11y = childNode.getA11y() == null ? new AccessibleInfo() : childNode.getA11y(); 
		setTypeFromLabel(a11y);
		AccessibleNode accessibleNode = new AccessibleNode(a11y, null);
		List<AccessibleNode> children = accessibleNode.getChildren();
		AtTreeBuilder builder = new AtTreeBuilder();
		List<AccessibleNode> facetChildren = builder.buildTree((CompositeSceneNode)childNode);
		children.addAll(facetChildren);
		return accessibleNode;
	}

	private boolean ignore(AccessibleInfo a11y) {
		// Only the "ignore" flag on the base info is checked here; per-child ignore flags are
		// checked after combining.
		AccessibleInfo base = (AccessibleInfo) a11y.getProperty("base");	
		if (base == null) return false;
		Boolean ignore = base.getBooleanProperty("ignore");
		if(ignore != null && ignore) {
			return true;
		}
		return false;
	}

	//adds accessible node children and returns true if successful
	private boolean addChildren(AccessibleNode elementGroup, SceneNode childNode, AccessibleInfo a11y, boolean addLabel, boolean mergeSymLabels) {
		// nodes with ignore set to true should be ignored and false condition will be returned
		if (ignore(a11y)) return false;

		// The base info acts as a template for each child. Its label is saved for buildLabel, and
		// a copy with the label cleared is used for combining.
		Object o = a11y.getProperty("base");	
		boolean baseExists = o !=null;
		String baseLabel = null;
		AccessibleInfo basea11y = null;
		if(!baseExists) {
			basea11y = new AccessibleInfo();
		}
		else {
			AccessibleInfo base = (AccessibleInfo)o;
			baseLabel = base.getStringProperty("label");
			basea11y = base.copy();
			basea11y.setStringProperty("label", null);
		}
		if (mergeSymLabels) {
			mergeElementSymbolsAndLabels(childNode, elementGroup, basea11y);
		} else {
			AccessibleInfo combined = null;
			String seperator = Internationalization.getString("comma");
			for (SceneNode sceneNode : childNode.getChildren()) {
				AccessibleInfo a11yChild = ((SceneNodeImpl)sceneNode).getA11y();
				// Each child is combined with the base copy; children whose combined info is
				// marked ignore are skipped.
				combined = basea11y.combine(a11yChild);	
				Boolean ignore = combined.getBooleanProperty("ignore");
				if ( (ignore != null) && ignore) {
					continue;
				}
				buildLabel(addLabel, baseLabel, sceneNode, combined, seperator);
				String id = sceneNode.getId();
				AccessibleNode  accessibleNode = new AccessibleNode(combined, id);
				elementGroup.addChild(accessibleNode);
			}
		}
		return true;
	}

	/**
	 * Does nothing when the combined info already has a label. With addLabel set: if there is
	 * neither text nor a base label, it falls back to the summary label; base only gives the base
	 * label; text only gives the text; both give makeLabel(text, base). Without addLabel, only the
	 * node's own text is used.
	 */
	protected void buildLabel(boolean addLabel, String baseLabel, SceneNode sceneNode, AccessibleInfo combined, String seperator) {
		if(combined.getStringProperty("label") == null) {
			if(addLabel) {
				String combinedLabel = getText(sceneNode);
				if ( (combinedLabel == null) && (baseLabel == null) ) {
					combinedLabel = combined.getLabelFromSummary(seperator);
					if(combinedLabel != null) {
						combined.setStringProperty("label", combinedLabel);
					}
					return;
				}
				if (baseLabel == null) {
				} else if (combinedLabel == null) {
					combinedLabel = baseLabel;
				} else {
					combinedLabel = builder.makeLabel(combinedLabel, baseLabel);
				}
				combined.setStringProperty("label", combinedLabel);
			}
			else {
				String label = getText(sceneNode);
				if(label != null) {
					combined.setStringProperty("label", label);
				}
			}			
		}
	}

	private void mergeElementSymbolsAndLabels(SceneNode childNode, AccessibleNode elementGroup, AccessibleInfo basea11y) {
		// nest the accessible nodes for symbols representing the same element
		String baseLabel = basea11y.getStringProperty("label");
		String seperator = Internationalization.getString("comma");
		// LinkedHashMap keeps elements in the order their first symbol was seen, which sets the
		// order of the children.
		Map<String,List<AccessibleNode>> elementMap = new LinkedHashMap<String,List<AccessibleNode>>();
		Map<String,SceneNode> elementNodeMap = new HashMap<String,SceneNode>();
		for (SceneNode sceneNode : childNode.getChildren()) {
			AccessibleInfo a11yChild = ((SceneNodeImpl)sceneNode).getA11y();
			AccessibleInfo combined = basea11y.combine(a11yChild);
			Boolean ignore = combined.getBooleanProperty("ignore");
			if( (ignore != null) && ignore ) {
				continue;
			}
			String id = sceneNode.getId();
			if (id == null) continue;
			// The key groups the symbols of one element; nodes without an id or a key are dropped.
			String key = SceneIdUtil.getElementMemberKeyFromId(id);
			if (key == null) continue;
			// generate a label for each A11yInfo
			buildLabel(true, baseLabel, sceneNode, combined, seperator);
			List<AccessibleNode> list = elementMap.get(key);
			if (list == null) {
				elementNodeMap.put(key, sceneNode);
				list = new ArrayList<AccessibleNode>();
				elementMap.put(key, list);
			}
			AccessibleNode accessibleNode = new AccessibleNode(combined, id);
			list.add(accessibleNode);
		}
		for (String key : elementMap.keySet()) {
			List<AccessibleNode> list = elementMap.get(key);
			// The first symbol of each element becomes the child, and the labels of the others are
			// merged into it from the last back to the second.
			AccessibleNode accessibleNode = list.get(0);
			elementGroup.addChild(accessibleNode);
			for (int i = list.size()-1; i > 0; i--) {
				accessibleNode.mergeLabel(list.get(i), seperator);
			}
		}
	}


}
