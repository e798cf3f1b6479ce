/*
 * Builds FeatureNavigation objects from a scene tree, choosing a path from the NavigationInfo
 * feature type and whether the chart is faceted. Each path walks the chart root's children and
 * picks the nodes whose base id matches the target. It groups those nodes by a type-specific key,
 * turns each into a FeaturePart placed at the node's center with shared X and Y sorted lists, and
 * hands them to a shift builder that links neighbours and picks a first part. Faceted paths wrap
 * each facet's first part, plus a facet part at its transformed origin, in a FacetLocator
 * collected by FacetNavigationBuilder. Unfaceted paths put the first part in a one-entry facet map
 * keyed by the target base id. Element groups instead form a tree of GroupParts.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.ElementGroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.ShapeInfo;
import com.ibm.vis.scenetree.provisional.TransformInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Builds FeatureNavigation objects from scene trees
 * <p>
 */
@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of IBM\r\n" + 
		"\r\n" + 
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright IBM Corp. 2012,2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
		"\r\n" + 
		"")
public class FeatureNavigationBuilder {

	private static final String B = "B";
	private static final String N = "N";
	private static final String TEXT = "text";

	private final String CLIP = "clip";
	private final String X = "x";
	private final String Y = "y";
	private final String TRANSFORM = "transform";
	/**
	 * Used only to build chord-layout navigation; every other path works from the scene tree
	 * alone.
	 */
	private InteractivityImpl interactivity;

	public FeatureNavigationBuilder(InteractivityImpl interactivity) {
		this.interactivity = interactivity;
	}

	/**
	 * Returns null when the feature type has no builder for this faceting, such as a faceted
	 * legend or title, or when the chosen builder finds no matching node.
	 */
	public FeatureNavigation getFeatureNavigation(NavigationInfo info,
			SceneTree sceneTree) {

		CompositeSceneNode root = sceneTree.getRoot();
		FeatureNavigation ret = null;

		if (info.isFaceted()) { // chart includes facet

			if (info.getType() == FeatureType.ELEMENT) {
				ret = this.makeFacetedElementNavigation(info, root);
			} else if (info.getType() == FeatureType.AXIS) {
				ret = this.makeFacetedAxisNavigation(info, root);
			} else if (info.getType() == FeatureType.GRIDLINE) {
				ret = this.makeFacetedGridlineNavigation(info, root);
			}
		} else { // chart does not include facet

			if (info.getType() == FeatureType.ELEMENT) {
				ret = this.makeElementNavigation(info, root);
			} else if (info.getType() == FeatureType.AXIS
					|| info.getType() == FeatureType.LEGEND
					|| info.getType() == FeatureType.TITLE) {
				ret = this.makeFeatureNavigation(info, root);
			} else if (info.getType() == FeatureType.GRIDLINE) {
				ret = this.makeUnfacetedGridlineNavigation(info, root);
			}
		}

		return ret;
	}

	/**
	 * For each top-level FACET child, the facet items matching the target base id are turned into
	 * locators, and their parts go into the builder's own parts map so the final navigation sees
	 * every facet's parts.
	 */
	protected FeatureNavigation makeFacetedElementNavigation(
			NavigationInfo info, CompositeSceneNode chartSN) {
		List<SceneNode> children = chartSN.getChildren();
		FacetNavigationBuilder fnb = new FacetNavigationBuilder(info);
		HashMap<String, FeaturePart> partsMap = fnb.getPartsMap();
		String baseId = info.getBaseId();

		for (SceneNode node : children) {
			FeatureType fType = SceneHelper.getFeatureType(node);
			if (FeatureType.FACET == fType) {
				ArrayList<SceneNode> facets = fnb.getFacetItems(node, baseId,
						true, this);
				if (facets != null) {
					for (SceneNode facet : facets) {
						FacetLocator locator = this.makeElementFeatureFacet(
								info, facet, partsMap, node);
						fnb.addFacet(locator);
					}
				}
			}
		}

		return fnb.makeNavigation();
	}

	/**
	 * A facet whose first child is an element group becomes a GroupPart tree; otherwise its nodes
	 * are grouped by element key and linked by an ElementShiftBuilder.
	 */
	private FacetLocator makeElementFeatureFacet(NavigationInfo info,
			SceneNode facet, HashMap<String, FeaturePart> partsMap,
			SceneNode parent) {

		FeaturePart firstPart;
		// The facet's base id serves both as the element id prefix for key grouping and as the id
		// of the facet part in the locator.
		String baseId = SceneIdUtil.getBaseIdForSceneNode(facet);

		if (elementHasGroups(facet)) {
			// created unfaceted hierarchy
			firstPart = this.createElementBranchHierarchy(facet, info, null,
					partsMap);
		} else {
			// add element parts by key
			HashMap<String, ArrayList<SceneNode>> parts = new HashMap<String, ArrayList<SceneNode>>();
			this.addToPartKeyMap(info, parts, facet, baseId);
			HashMap<String, ArrayList<FeaturePart>> partLists = new HashMap<String, ArrayList<FeaturePart>>();
			ArrayList<String> keys = new ArrayList<String>();
			HashMap<String, FeaturePart> elementMap = new HashMap<String, FeaturePart>();
			for (String key : parts.keySet()) {
				ArrayList<FeaturePart> fParts = this.addToMap(parts, key,
						elementMap, false, facet);
				partLists.put(key, fParts);
				keys.add(key);
			}

			// Neighbour links are set up only among this facet's parts in elementMap, which are
			// then merged into the shared map.
			FeaturePartShiftBuilder shiftBuilder = new ElementShiftBuilder(
					baseId, keys);
			shiftBuilder.addShifts(elementMap, parts);
			partsMap.putAll(elementMap);
			// The first part is chosen from the per-key lists, each of which addToMap returns
			// already sorted by X.
			firstPart = shiftBuilder.getFirst(partLists);
		}
		// A facet with no element part yields a null locator, which addFacet skips.
		if (firstPart == null)
			return null;
		Point origin = new Point(0, 0); // get transform for facet and element
		                                // branch
		origin = this.addTransform(parent, this.addTransform(facet, origin));
		FeaturePart facetPart = new FeaturePart(baseId, origin);
		FacetLocator locator = new FacetLocator(firstPart, facetPart);

		return locator;
	}

	/**
	 * Each facet item is built against a fresh parts map, which is merged into the builder's map
	 * only after that facet's shifts are set.
	 */
	protected FeatureNavigation makeFacetedAxisNavigation(NavigationInfo info,
			CompositeSceneNode chart) {
		FacetNavigationBuilder fnb = new FacetNavigationBuilder(info);
		String targetId = info.getBaseId();

		for (SceneNode topNode : chart.getChildren()) {
			FeatureType fType = SceneHelper.getFeatureType(topNode);
			if (FeatureType.FACET == fType) {

				ArrayList<SceneNode> subnodes = fnb.getFacetItems(topNode,
						targetId, false, this);
				if (subnodes == null) {
					continue;
				}
				for (SceneNode facet : subnodes) {
					// Passing only this facet's parts to the shift builder keeps axis neighbour
					// links inside one facet.
					HashMap<String, FeaturePart> partsMap = new HashMap<String, FeaturePart>();

					FacetLocator locator = this.makeAxisFeatureFacet(info,
							facet, partsMap, topNode);
					fnb.getPartsMap().putAll(partsMap);
					// makeAxisFeatureFacet returns null when the facet has no node with an axis
					// key.
					fnb.addFacet(locator);
				}
			}
		}
		return fnb.makeNavigation();
	}

	/**
	 * Make a FeatureNavigation object that contains a target for each facet in
	 * the chart that can be navigated to
	 * 
	 * @param info
	 * @param chart
	 * 
	 * @return a FeatureNavigation object for faceted gridlines
	 */
	protected FeatureNavigation makeFacetedGridlineNavigation(
			NavigationInfo info, CompositeSceneNode chart) {
		// partsMap is the builder's live map, so addBasicFacet writes each facet's parts straight
		// into the final navigation.
		FacetNavigationBuilder fnb = new FacetNavigationBuilder(info);
		HashMap<String, FeaturePart> partsMap = fnb.getPartsMap();
		String targetId = info.getBaseId();
		List<SceneNode> children = chart.getChildren();
		for (SceneNode topNode : children) {
			FeatureType fType = SceneHelper.getFeatureType(topNode);
			if (FeatureType.FACET == fType) {
				ArrayList<SceneNode> subnodes = fnb.getFacetItems(topNode,
						targetId, false, this);
				if (subnodes == null) {
					continue;
				}
				for (SceneNode facet : subnodes) {
					// firstPart is null when no child of the facet has an id, a center and no
					// effect flag.
					FeaturePart firstPart = this.addBasicFacet(facet, partsMap);

					Point origin = new Point(0, 0);
					// Unlike the element and axis paths, only the FACET node's transform is
					// applied here, not the facet item's own.
					origin = this.addTransform(topNode, origin);
					String baseId = SceneIdUtil.getBaseIdForSceneNode(facet);
					FeaturePart facetPart = new FeaturePart(baseId, origin);
					FacetLocator locator = new FacetLocator(firstPart,
							facetPart);
					fnb.addFacet(locator);
				}
			}
		}

		return fnb.makeNavigation();
	}

	/**
	 * Only the first chart child whose base id matches is used; null comes back when none matches.
	 */
	protected FeatureNavigation makeUnfacetedGridlineNavigation(
			NavigationInfo info, CompositeSceneNode chart) {
		String baseId = info.getBaseId();

		for (SceneNode facet : chart.getChildren()) {
			if (this.matchesBaseId(facet, baseId))
				return this.makeGridlineNavigation(facet, info);
		}
		return null;
	}

	protected FeatureNavigation makeGridlineNavigation(SceneNode facet,
			NavigationInfo info) {
		// build parts map and facet map
		HashMap<String, FeaturePart> parts = new HashMap<String, FeaturePart>();
		FeaturePart firstPart = this.addBasicFacet(facet, parts);
		HashMap<String, FacetLocator> facetMap = makeFacetMapForUnfacetedChart(
				info, firstPart);
		// The navigation is keyed by the base id of the first part's id, not by the full id.
		String firstId = SceneIdUtil.baseId(firstPart.getId());
		FeatureNavigation fNav = new FeatureNavigation(parts, info, facetMap,
				firstId);
		return fNav;

	}

	/**
	 * Returns null when no node in the facet yields an axis key, so the facet adds no locator.
	 */
	private FacetLocator makeAxisFeatureFacet(NavigationInfo info,
			SceneNode facet, HashMap<String, FeaturePart> partsMap,
			SceneNode parent) {
		// build parts map

		String baseId = SceneIdUtil.getBaseIdForSceneNode(facet);
		// partMap groups scene nodes by axis key, while partsMap receives the FeatureParts built
		// from them.
		HashMap<String, ArrayList<SceneNode>> partMap = new HashMap<String, ArrayList<SceneNode>>();
		this.addToPartKeyMap(info, partMap, facet, baseId);
		if (partMap.isEmpty())
			return null;

		HashMap<String, ArrayList<FeaturePart>> shiftMap = new HashMap<String, ArrayList<FeaturePart>>();
		ArrayList<String> keys = new ArrayList<String>();
		for (String key : partMap.keySet()) {
			ArrayList<FeaturePart> fParts = this.addToMap(partMap, key,
					partsMap, false, facet);
			shiftMap.put(key, fParts);
			keys.add(key);
		}

		FeaturePartShiftBuilder shiftBuilder = new AxisShiftBuilder(baseId,
				keys);
		shiftBuilder.addShifts(partsMap, partMap);
		FeaturePart firstPart = shiftBuilder.getFirst(shiftMap);

		Point origin = new Point(0, 0); // get transform for facet and axis
		origin = this.addTransform(parent, this.addTransform(facet, origin));
		FeaturePart facetPart = new FeaturePart(baseId, origin);
		return new FacetLocator(firstPart, facetPart);
	}

	/**
	 * Works on one level only: each direct child with an id, a center and no effect flag becomes a
	 * part, and all of them share one X list and one Y list.
	 */
	private FeaturePart addBasicFacet(SceneNode facet,
			HashMap<String, FeaturePart> partsMap) {
		FeaturePart firstPart = null;
		ArrayList<FeaturePart> listX = new ArrayList<FeaturePart>();
		ArrayList<FeaturePart> listY = new ArrayList<FeaturePart>();
		for (SceneNode child : facet.getChildren()) {
			Point p = SceneHelper.getCenter(child);

			String id = child.getId();
			// The cast expects every child to be a SceneNodeImpl so that effect nodes can be left
			// out.
			if (p != null && id != null && !((SceneNodeImpl) child).isEffect()) {
				FeaturePart fPart = new FeaturePart(id, p);
				partsMap.put(id, fPart);
				fPart.setListX(listX);
				fPart.setListY(listY);
				// The first part follows child order, not the sorted position.
				if (firstPart == null)
					firstPart = fPart;
			}
		}
		// sort the parts by x and y location
		BasicFactory.sortList(listX, FeaturePartComparator.X);
		// Nothing in this method adds to the lists directly; they are sorted after the loop, once
		// every part has been handed them.
		BasicFactory.sortList(listY, FeaturePartComparator.Y);
		return firstPart;
	}

	/**
	 * Serves unfaceted axes, legends and titles; only the first child with a matching base id is
	 * used.
	 */
	private FeatureNavigation makeFeatureNavigation(NavigationInfo info,
			CompositeSceneNode chart) {
		String baseId = info.getBaseId();
		for (SceneNode facet : chart.getChildren()) {
			if (this.matchesBaseId(facet, baseId))
				return this.makeUnfacetedNavigation(facet, info);
		}

		return null;
	}

	/**
	 * Returns null when no node under the given node produced a part key.
	 */
	protected FeatureNavigation makeUnfacetedNavigation(SceneNode node,
			NavigationInfo info) {
		HashMap<String, ArrayList<SceneNode>> parts = new HashMap<String, ArrayList<SceneNode>>();
		this.addToPartKeyMap(info, parts, node, info.getBaseId());

		FeatureNavigation ret = null;
		if (parts.size() < 1) {
			return ret;
		}
		ret = this.makeSimpleNavigation(parts, info, node);
		return ret;
	}

	/**
	 * Nodes from every matching, visible child are pooled into one key map, unless the chart uses
	 * chord layout or the child holds element groups; those two cases return at the first
	 * qualifying child.
	 */
	protected FeatureNavigation makeElementNavigation(NavigationInfo info,
			CompositeSceneNode chart) {
		HashMap<String, ArrayList<SceneNode>> parts = new HashMap<String, ArrayList<SceneNode>>();
		for (SceneNode facet : chart.getChildren()) {
			// Children with another base id are skipped, and so are those whose first shape lies
			// fully outside the clip bounds.
			if ((!this.matchesBaseId(facet, info.getBaseId()))
					|| (!this.isFirstChildVisible(facet)))
				continue;

			if (info.isChordLayout()) {
				// Chord layout expects the matching child to be an ElementGroupSceneNode.
				return ChordNavigationBuilder.getChordNavigation(interactivity, 
						info, (ElementGroupSceneNode) facet);
			}

			if (this.elementHasGroups(facet)) {
				HashMap<String, FeaturePart> partsMap = new HashMap<String, FeaturePart>();

				FeaturePart firstPart = this.createElementBranchHierarchy(facet,
						info, null, partsMap);
				if (firstPart == null)
					return null;

				// build faceted map for element groups to move to parts faceted
				// map
				String firstId = SceneIdUtil.baseId(firstPart.getId());
				HashMap<String, FacetLocator> facetMap = makeFacetMapForUnfacetedChart(
						info, firstPart);
				FeatureNavigation fNav = new FeatureNavigation(partsMap, info,
						facetMap, firstId);
				return fNav;
			}

			// Keys from several matching children accumulate in the same lists.
			this.addToPartKeyMap(info, parts, facet, info.getBaseId());
		}

		HashMap<String, FeaturePart> partsMap = new HashMap<String, FeaturePart>();
		HashMap<String, ArrayList<FeaturePart>> partLists = new HashMap<String, ArrayList<FeaturePart>>();
		ArrayList<String> keys = new ArrayList<String>();
		for (String key : parts.keySet()) {
			ArrayList<FeaturePart> fParts = this.addToMap(parts, key, partsMap,
					false, null);
			partLists.put(key, fParts);
			keys.add(key);
		}

		FeaturePartShiftBuilder shiftBuilder = new ElementShiftBuilder(
				info.getBaseId(), keys);

		shiftBuilder.addShifts(partsMap, parts);
		// If no parts were collected, the first part is null and the element is not navigable.
		FeaturePart firstPart = shiftBuilder.getFirst(partLists);
		if (firstPart == null)
			return null;
		String firstId = SceneIdUtil.baseId(firstPart.getId());

		HashMap<String, FacetLocator> facetMap = makeFacetMapForUnfacetedChart(
				info, firstPart);
		FeatureNavigation fNav = new FeatureNavigation(partsMap, info, facetMap,
				firstId);
		return fNav;
	}

	/**
	 * Builds the leaf level of an element group tree: shape parts are collected per group key and
	 * then linked as neighbours.
	 */
	private void addElementBranchLeaves(SceneNode elementGroups,
			NavigationInfo info, GroupPart parentPart,
			HashMap<String, FeaturePart> partMap) {
		String baseId = SceneIdUtil.getBaseIdForSceneNode(elementGroups);
		// baseIdLen tells ElementIdShifter.makeKey how much of each id is the prefix to strip
		// before it derives the group key.
		int baseIdLen = baseId.length();

		HashMap<String, FeaturePart> elementParts = new HashMap<String, FeaturePart>();
		HashMap<String, ArrayList<FeaturePart>> groupParts = new HashMap<String, ArrayList<FeaturePart>>();
		this.addElementShapeParts(elementGroups, info, parentPart, partMap,
				baseIdLen, elementParts, groupParts);

		// sort parts created for each group
		ArrayList<String> groupKeys = new ArrayList<String>();
		// Each group key gets its own X and Y lists, so sorted order and neighbour search stay
		// within one group.
		for (String key : groupParts.keySet()) {
			groupKeys.add(key);
			ArrayList<FeaturePart> parts = groupParts.get(key);
			ArrayList<FeaturePart> listX = new ArrayList<FeaturePart>();
			ArrayList<FeaturePart> listY = new ArrayList<FeaturePart>();
			for (FeaturePart part : parts) {
				part.setListX(listX);
				part.setListY(listY);
			}
			// sort the parts by x and y location
			BasicFactory.sortList(listX, FeaturePartComparator.X);
			BasicFactory.sortList(listY, FeaturePartComparator.Y);
		}

		// set up neighbor references
		ElementShiftBuilder shifter = new ElementShiftBuilder(baseId, groupKeys);
		// Only elementParts is given to the shifter; the scene-node map is null because the parts
		// already exist.
		shifter.addShifts(elementParts, null);

	}

	/**
	 * Recurses through nodes that yield a group key, so every GroupPart goes into fullPartMap,
	 * while only keyed parts reach targetParts and shiftParts.
	 */
	private void addElementShapeParts(SceneNode parentSN, NavigationInfo info,
			GroupPart parentPart, HashMap<String, FeaturePart> fullPartMap,
			int baseIdLen, HashMap<String, FeaturePart> targetParts,
			HashMap<String, ArrayList<FeaturePart>> shiftParts) {

		for (SceneNode node : parentSN.getChildren()) {
			GroupPart gPart = this.makeGroupPart(node, info, parentPart);
			// A child with null physical bounds gives a null GroupPart and is skipped, as in
			// makeElementGroupBranches.
			if (gPart == null)
				continue;
			fullPartMap.put(gPart.getId(), gPart);

			// ignore non-groups within a shift group
			String groupKey = ElementIdShifter.makeKey(baseIdLen,
					gPart.getId());
			// Nodes with no group key are still in fullPartMap but get no neighbours, and their
			// children are not visited.
			if (groupKey != null) {
				ArrayList<FeaturePart> partList = shiftParts.get(groupKey);
				if (partList == null) {
					partList = new ArrayList<FeaturePart>();
					shiftParts.put(groupKey, partList);
				}
				partList.add(gPart);
				targetParts.put(gPart.getId(), gPart);
				// parentPart is passed on unchanged, so nested shapes point to the branch's group
				// part, not to their own enclosing node.
				this.addElementShapeParts(node, info, parentPart, fullPartMap,
						baseIdLen, targetParts, shiftParts);
			}
		}
	}

	/**
	 * Recurses together with makeElementGroupBranches: a level whose first child is an element
	 * group (or is unnamed) becomes group branches, and any other level becomes leaf shapes.
	 */
	private GroupPart createElementBranchHierarchy(SceneNode facet,
			NavigationInfo info, GroupPart parentPart,
			HashMap<String, FeaturePart> partsMap) {
		// use scene node structure to create perimeter
		List<SceneNode> children = facet.getChildren();

		ArrayList<FeaturePart> fParts = null;
		String childId = null;
		// check for element id group children.

		if (children.size() > 0) {
			childId = children.get(0).getId();
		}

		// add element group branches, or shape parts if no element id group
		if (childId == null || SceneIdUtil.isElementGroup(childId)) {
			// add element groups
			fParts = this.makeElementGroupBranches(info, parentPart, partsMap,
					children);
		} else { // its an element. get parts from shifter with key but no shift
					// group.
			this.addElementBranchLeaves(facet, info, parentPart, partsMap);
		}

		GroupPart parent = null;
		// Only the outermost call returns a part: the left-most group by X order. Nested calls
		// return null, and so do the leaf path and a facet with no group part.
		if (parentPart == null && fParts != null && !fParts.isEmpty()) {
			parent = (GroupPart) fParts.get(0);
		}
		return parent;
	}

	/**
	 * Each child becomes a GroupPart under parentPart, is registered, and is then walked as the
	 * parent of its own children; siblings share one pair of sorted lists.
	 */
	private ArrayList<FeaturePart> makeElementGroupBranches(NavigationInfo info,
			GroupPart parentPart, HashMap<String, FeaturePart> partsMap,
			List<SceneNode> children) {
		ArrayList<FeaturePart> listX = new ArrayList<FeaturePart>();
		ArrayList<FeaturePart> listY = new ArrayList<FeaturePart>();
		for (SceneNode child : children) {
			GroupPart childPart = this.makeGroupPart(child, info, parentPart);
			if (childPart == null)
				continue;
			partsMap.put(childPart.getId(), childPart);
			childPart.setListX(listX);
			childPart.setListY(listY);
			this.createElementBranchHierarchy(child, info, childPart, partsMap);
		}
		// sort the parts by x and y location
		BasicFactory.sortList(listX, FeaturePartComparator.X);
		BasicFactory.sortList(listY, FeaturePartComparator.Y);
		// The X-sorted list is returned, so its first entry is the left-most group.
		return listX;
	}

	/**
	 * Returns null for a node without physical bounds; otherwise the part sits at the center of
	 * those bounds.
	 */
	private GroupPart makeGroupPart(SceneNode child, NavigationInfo info,
			GroupPart parent) {

		Rect r = child.getPhysicalBounds();
		if (r == null)
			return null;

		Point p = r.getCenter();
		return new GroupPart(child.getId(), p, parent);
	}

	/**
	 * Only the first child is examined; an empty node or an unnamed first child counts as having
	 * no groups.
	 */
	private boolean elementHasGroups(SceneNode e) {
		List<SceneNode> children = e.getChildren();
		if (children.isEmpty()) {
			return false;
		}

		SceneNode child = children.get(0);
		String id = child.getId();
		return (id != null && SceneIdUtil.isElementGroup(id));
	}

	/**
	 * The shift builder is chosen by feature type; legends also take the center fallback in
	 * addToMap and produce a ListNavigation that knows its first and last part.
	 */
	private FeatureNavigation makeSimpleNavigation(
			HashMap<String, ArrayList<SceneNode>> parts, NavigationInfo info,
			SceneNode root) {
		// create complex data structure for each part

		HashMap<String, FeaturePart> partsMap = new HashMap<String, FeaturePart>();
		HashMap<String, ArrayList<FeaturePart>> partLists = new HashMap<String, ArrayList<FeaturePart>>();
		ArrayList<String> keys = new ArrayList<String>();
		boolean isLegend = (info.getType() == FeatureType.LEGEND);
		for (String key : parts.keySet()) {
			ArrayList<FeaturePart> fParts = this.addToMap(parts, key, partsMap,
					isLegend, root);
			partLists.put(key, fParts);
			keys.add(key);
		}

		FeaturePartShiftBuilder shiftBuilder = null;
		if (info.getType() == FeatureType.ELEMENT) {
			shiftBuilder = new ElementShiftBuilder(info.getBaseId(), keys);
		} else if (info.getType() == FeatureType.AXIS) {
			shiftBuilder = new AxisShiftBuilder(info.getBaseId(), keys);
		} else if (isLegend) {
			shiftBuilder = new LegendShiftBuilder(info.getBaseId());
		} else if (info.getType() == FeatureType.TITLE) {
			shiftBuilder = new TitleShiftBuilder(info.getBaseId());
		}
		shiftBuilder.addShifts(partsMap, parts);
		FeaturePart firstPart = shiftBuilder.getFirst(partLists);
		FeaturePart lastPart = null;
		if (isLegend) {
			lastPart = ((LegendShiftBuilder) shiftBuilder).getLast();
		}

		HashMap<String, FacetLocator> facetMap = makeFacetMapForUnfacetedChart(
				info, firstPart);
		// firstId is the full part id, and baseId is derived from it for the navigation key.
		String firstId = firstPart.getId();
		String baseId = SceneIdUtil.baseId(firstId);
		if (isLegend) {
			return new ListNavigation(partsMap, info, facetMap, baseId,
					firstId, lastPart.getId());
		}
		return new FeatureNavigation(partsMap, info, facetMap, baseId);
	}

	/**
	 * The first part serves as both the facet part and the first part, since an unfaceted chart
	 * has a single facet keyed by the target base id.
	 */
	protected static HashMap<String, FacetLocator> makeFacetMapForUnfacetedChart(
			NavigationInfo info, FeaturePart firstPart) {
		FacetLocator locator = new FacetLocator(firstPart, firstPart);
		HashMap<String, FacetLocator> map = new HashMap<String, FacetLocator>();
		map.put(info.getBaseId(), locator);
		return map;
	}

	/**
	 * Turns the nodes stored under one key into FeatureParts, skipping nodes with no center unless
	 * a legend can take the center of their children, and returns the parts sorted by X.
	 */
	private ArrayList<FeaturePart> addToMap(
			HashMap<String, ArrayList<SceneNode>> parts, String key,
			HashMap<String, FeaturePart> partsMap, boolean isLegend, Object root) {

		ArrayList<SceneNode> nodes = parts.get(key);
		ArrayList<FeaturePart> listX = new ArrayList<FeaturePart>();
		ArrayList<FeaturePart> listY = new ArrayList<FeaturePart>();
		for (SceneNode node : nodes) {
			Point p = SceneHelper.getCenter(node);
			String id = node.getId();
			if (p == null) {
				if (isLegend) {
					// fall back to the center of the node's children
					p = SceneHelper.getCenterFromChildren(node);
					if (p == null)
						continue;
				} else
					continue;
			}

			// A repeated id replaces the earlier part in partsMap.
			FeaturePart fPart = new FeaturePart(id, p);
			fPart.setListX(listX);
			fPart.setListY(listY);
			partsMap.put(id, fPart);
		}
		// sort the parts by x and y location
		BasicFactory.sortList(listX, FeaturePartComparator.X);
		BasicFactory.sortList(listY, FeaturePartComparator.Y);
		return listX;
	}

	private Point addTransform(SceneNode node, Point p) {
		TransformInfo t = node.getTransform();
		if (t != null && t.getAffine() != null) {
			// The point is mapped through the node's affine transform. With no transform or affine
			// the input point is returned, so an untransformed parent keeps the offset already
			// built from its child.
			return t.getAffine().transformPoint(p);
		}
		return p;
	}

	/**
	 * Categorize a scene node and its children by first letter or other encoded
	 * attribute of its id
	 * 
	 * @param map
	 *            a map of partial facets keyed by some subset of ids
	 * @param node
	 *            a scene node to categorize
	 */
	protected void addToPartKeyMap(NavigationInfo info,
			HashMap<String, ArrayList<SceneNode>> map, SceneNode node,
			String targetId) {
		// add scene node to map if is valid
		String id = node.getId();
		// The cast expects a SceneNodeImpl; nodes without an id and effect nodes are not keyed
		// themselves but may still be descended into.
		if (id != null && !((SceneNodeImpl) node).isEffect()) {
			// A null key means the id does not belong to the target feature; an empty key is
			// dropped later in addToMapList.
			String key = this.getPartKey(id, targetId, info);
			if (key != null)
				this.addToMapList(map, node, key);
		}

		// search children for nested (unlabeled) groups
		List<SceneNode> children = node.getChildren();

		if (children == null || children.isEmpty()) {
			return;
		}

		// A legend node itself is searched only when a legend is the target.
		boolean asLegend = (info.getType() == FeatureType.LEGEND && SceneHelper
				.getFeatureType(node) == FeatureType.LEGEND);

		boolean asTitle = (info.getType() == FeatureType.TITLE);

		/* node is top node in scene tree or group node */
		if (id == null || asLegend || asTitle
				|| SceneNodeType.SCHEMA == node.getType()) {
			this.addChildPartKeys(info, map, targetId, children);
		}
	}

	/**
	 * The key decides which list a node joins; for ELEMENT it is derived from the id after the
	 * target-length prefix.
	 */
	private String getPartKey(String id, String targetId, NavigationInfo info) {
		// use sort key as key for target
		String key = null;
		FeatureType type = info.getType();
		if (FeatureType.ELEMENT == type) {
			int prefixLen = targetId.length();
			key = ElementIdShifter.makeKey(prefixLen, id);
		} else if (FeatureType.AXIS == type) {
			key = AxisShiftBuilder.makeKey(id);
		} else if (FeatureType.TITLE == type) {
			key = FeaturePartShiftBuilder.makeTitleKey(id);
		} else if (FeatureType.GRIDLINE == type) {
			// Every gridline shares the single key "G", so all gridlines land in one list.
			key = "G";
		} else if (FeatureType.LEGEND == type) {
			key = LegendShiftBuilder.makeKey(id);
		}
		return key;
	}

	private void addChildPartKeys(NavigationInfo info,
			HashMap<String, ArrayList<SceneNode>> map, String targetId,
			List<SceneNode> children) {

		for (SceneNode child : children) {
			this.addToPartKeyMap(info, map, child, targetId);
		}
	}


	protected void addToMapList(HashMap<String, ArrayList<SceneNode>> map,
			SceneNode node, String key) {
		// An empty key is ignored so that no list is created under it.
		if (key.length() == 0)
			return;
		ArrayList<SceneNode> list = map.get(key);
		if (list == null) {
			list = new ArrayList<SceneNode>();
			map.put(key, list);
		}
		list.add(node);
	}

	/**
	 * Descends through first children until one has a shape, then tests that shape against the
	 * clip; each step uses that node's own clip, so a node without clip bounds counts as visible
	 * and an empty clipped node does not.
	 */
	protected boolean isFirstChildVisible(SceneNode facet) {

		Rect clip = facet.getClipBounds();
		if (clip == null)
			return true;

		List<SceneNode> list = facet.getChildren();
		if (list.isEmpty())
			return false;
		SceneNode first = list.get(0);
		ShapeInfo shapeInfo = first.getShape();
		if (shapeInfo == null)
			return this.isFirstChildVisible(first);

		Rect shapeBounds = shapeInfo.getNodeBounds();
		if (shapeBounds == null)
			return true;
		else
			return clip.containsRect(shapeBounds) || clip.intersectsRect(shapeBounds);
	}

	/**
	 * Compares the base id derived from the node with the target; the target must not be null,
	 * since equals is called on it.
	 */
	private boolean matchesBaseId(SceneNode facet, String baseId) {
		String facetId = SceneIdUtil.getBaseIdForSceneNode(facet);

		return (baseId.equals(facetId));
	}
}
