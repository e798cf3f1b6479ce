/*
 * Builds keyboard navigation for a chord diagram from the children of a root element scene node.
 * Children whose accessibility info carries a numeric "chordFrom" or "chordTo" property become
 * ChordGroupPart groups keyed by that number, and all other children are set aside. The group maps
 * are then re-keyed by category names from the from and to fields. Each element symbol among the
 * set-aside children becomes a ChordPart that links its source and target groups, anchored at the
 * shape points nearest each group. Every group is given the same two lists, which are sorted by X
 * and Y and used to build the FeatureNavigation.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.internal.accessibility.AccessibleInfo;
import com.ibm.vis.scenetree.internal.ElementGroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

@Copyright
class ChordNavigationBuilder {

	/**
	 * Resolves the from and to fields for the chart's base id; one helper serves the builder's
	 * single build.
	 */
	private SceneHelper _helper;

	static FeatureNavigation getChordNavigation(InteractivityImpl interactivity, NavigationInfo info,
			ElementGroupSceneNode rootElementSceneNode) {
		return new ChordNavigationBuilder(interactivity).getFeatureNavigation(info, rootElementSceneNode);
	}

	private ChordNavigationBuilder(InteractivityImpl interactivity) {
		_helper = new SceneHelper(interactivity.getVisInstance());
	}

	FeatureNavigation getFeatureNavigation(NavigationInfo info, ElementGroupSceneNode rootElementSceneNode) {
		HashMap<Double, ChordGroupPart> sourceGroupMap = new HashMap<Double, ChordGroupPart>();
		HashMap<Double, ChordGroupPart> targetGroupMap = new HashMap<Double, ChordGroupPart>();
		HashMap<String, FeaturePart> featurePartsMap_for_FeatureNavigation = new HashMap<String, FeaturePart>();
		ArrayList<SceneNodeImpl> nonGroupSceneNodesList = new ArrayList<SceneNodeImpl>();

		// A child carrying both properties goes only into the source map, because addToGroupMap
		// returns true there and the target check is skipped.
		for (SceneNode child : rootElementSceneNode.getChildren()) {
			SceneNodeImpl childSceneNodeImpl = (SceneNodeImpl) child;
			AccessibleInfo a11y = childSceneNodeImpl.getA11y();
			if (a11y != null) {
				if (!addToGroupMap(sourceGroupMap, childSceneNodeImpl, "chordFrom", a11y)) {
					boolean isAdded = addToGroupMap(targetGroupMap, childSceneNodeImpl, "chordTo", a11y);
					if (!isAdded)
						nonGroupSceneNodesList.add(childSceneNodeImpl);
				}
			} else {
				nonGroupSceneNodesList.add(childSceneNodeImpl);
			}
		}

		Field targetField = _helper.getToField(info.getBaseId());
		Field sourceField = _helper.getFromField(info.getBaseId());
		HashMap<String, ChordGroupPart> sourceCatMap = mapToCategory(sourceField, sourceGroupMap);
		HashMap<String, ChordGroupPart> targetCatMap = mapToCategory(targetField, targetGroupMap);
		// Each category map gets the categories it lacks from the other map. For example, if
		// category "A" has only a source group, targetCatMap gains that group under "A", so a
		// chord ending at A still finds a group. Entries that already exist are never replaced.
		populateCombinedCategories(targetField, sourceCatMap, targetCatMap);
		populateCombinedCategories(sourceField, targetCatMap, sourceCatMap);

		for (SceneNodeImpl sceneNode : nonGroupSceneNodesList) {
			String id = sceneNode.getId();
			// Only element symbols become chords; other set-aside nodes are dropped from
			// navigation.
			if (SceneHelper.isElementSymbol(id)) {
				Shape shape = (Shape) sceneNode.getShape();
				int[] rows = shape.getRows();
				// Only the shape's first row is used to look up both field values.
				int row = rows[0];

				ChordGroupPart targetPort = getGroup(targetGroupMap, targetCatMap, targetField, row);
				ChordGroupPart sourcePort = getGroup(sourceGroupMap, sourceCatMap, sourceField, row);
				// The chord's from point is its vertex nearest the source group, and its to point
				// is its vertex nearest the target group.
				Point fromPoint = getNearestPointToAnchor(shape, sourcePort.getAnchor());
				Point toPoint = getNearestPointToAnchor(shape, targetPort.getAnchor());
				ChordPart chord = new ChordPart(id, fromPoint, toPoint, sourcePort, targetPort);
				featurePartsMap_for_FeatureNavigation.put(id, chord);
			}
		}
		ArrayList<FeaturePart> nonSegementedRectListX = new ArrayList<FeaturePart>();
		ArrayList<FeaturePart> nonSegementedRectListY = new ArrayList<FeaturePart>();
		// Groups and chords share one map keyed by scene id, so a group whose id matches a chord's
		// id replaces that chord.
		for (ChordGroupPart groupPort : sourceGroupMap.values()) {
			groupPort.sort();
			groupPort.setListX(nonSegementedRectListX);
			groupPort.setListY(nonSegementedRectListY);
			featurePartsMap_for_FeatureNavigation.put(groupPort.getId(), groupPort);
		}
		for (ChordGroupPart groupPort : targetGroupMap.values()) {
			groupPort.sort();
			groupPort.setListX(nonSegementedRectListX);
			groupPort.setListY(nonSegementedRectListY);
			featurePartsMap_for_FeatureNavigation.put(groupPort.getId(), groupPort);
		}
		// Sorting happens only after every group has been given the lists.
		BasicFactory.sortList(nonSegementedRectListX, FeaturePartComparator.X);
		BasicFactory.sortList(nonSegementedRectListY, FeaturePartComparator.Y);

		// The first part by X serves as the sample for the default facets and the base id; an
		// empty list throws IndexOutOfBoundsException here.
		FeaturePart arbitrary = nonSegementedRectListX.get(0);
		HashMap<String, FacetLocator> defaultFacets = FeatureNavigationBuilder.makeFacetMapForUnfacetedChart(info,
				arbitrary);
		FeatureNavigation featureNavigation = new FeatureNavigation(featurePartsMap_for_FeatureNavigation, info,
				defaultFacets, SceneIdUtil.baseId(arbitrary.getId()));
		// Parts that share a coordinate on the axis of movement stay eligible as move targets.
		featureNavigation.setSkipEquals(false);
		return featureNavigation;
	}

	/**
	 * For poly and path shapes, scans the vertices linearly for the smallest squared distance to
	 * the anchor, and ties keep the earlier vertex. For example, with anchor (0,0) and vertices
	 * (3,4), (1,1), (1,-1), the squared distances are 25, 2 and 2, so the result is (1,1). Other
	 * shapes return their center.
	 */
	private Point getNearestPointToAnchor(Shape shape, Point anchor) {
		int type = shape.getType();
		// only poly and path shapes (both PolyShape) are searched for their nearest vertex
		if ((ShapeType.poly == type || ShapeType.path == type)) {
			PolyShape polyShape = (PolyShape) shape;
			double[] xArray = polyShape.getXArray();
			double[] yArray = polyShape.getYArray();
			double anchorX = anchor.getX();
			double anchorY = anchor.getY();
			double x = xArray[0];
			double y = yArray[0];
			// Comparing squared distances gives the same order as true distances without a square
			// root.
			double lengthSquared = (anchorX - x) * (anchorX - x) + (anchorY - y) * (anchorY - y);
			for (int i = 1; i < xArray.length; i++) {
				double currentLengthSquared = (anchorX - xArray[i]) * (anchorX - xArray[i]) + (anchorY - yArray[i])
						* (anchorY - yArray[i]);
				if (currentLengthSquared < lengthSquared) {
					lengthSquared = currentLengthSquared;
					x = xArray[i];
					y = yArray[i];
				}
			}
			return new Point(x, y);
		} else {
			return shape.getCenter();
		}
	}

	/**
	 * For each category of the field, copies the group stored under that category in the second
	 * map into the third map when the third map has no entry for it.
	 */
	private void populateCombinedCategories(Field sourceField, HashMap<String, ChordGroupPart> sourceCatMap,
			HashMap<String, ChordGroupPart> targetCatMap) {
		String[] categories = sourceField.categories;
		for (String cat : categories) {
			ChordGroupPart targetGroup = targetCatMap.get(cat);
			if (targetGroup == null) {
				ChordGroupPart sourceGroup = sourceCatMap.get(cat);
				if (sourceGroup != null) {
					targetCatMap.put(cat, sourceGroup);
				}
			}
		}
	}

	/**
	 * Rounds each numeric group key to an index into the field's categories; for example, key 2.0
	 * maps to categories[2]. If two keys round to the same index, the one iterated later wins, and
	 * HashMap iteration order is unspecified.
	 */
	private HashMap<String, ChordGroupPart> mapToCategory(Field field, HashMap<Double, ChordGroupPart> groupMap) {
		HashMap<String, ChordGroupPart> ports = new HashMap<String, ChordGroupPart>();
		Set<Double> keySet = groupMap.keySet();
		for (Double d : keySet) {
			int x = (int) Math.round(d);
			String cat = field.categories[x];
			ChordGroupPart groupPart = groupMap.get(d);
			ports.put(cat, groupPart);
		}
		return ports;
	}

	/**
	 * Tries an exact match on the row's numeric value first. It then falls back to the category
	 * map, which may hold a group copied over from the other direction.
	 */
	private ChordGroupPart getGroup(HashMap<Double, ChordGroupPart> groupPorts,
			HashMap<String, ChordGroupPart> catPorts, Field field, int row) {
		double rowValue = field.getRowValue(row);
		ChordGroupPart sourcePort = groupPorts.get(rowValue);
		if (sourcePort == null) {
			sourcePort = catPorts.get(toCat(field, rowValue));
		}
		return sourcePort;
	}

	/**
	 * Rounds to the nearest index; for example, 1.6 gives categories[2].
	 */
	private String toCat(Field field, double value) {
		int pos = (int) Math.round(value);
		return field.categories[pos];
	}

	/**
	 * Returns false when the property is absent, so the caller can try the other direction. The
	 * property must be a Double, otherwise the cast throws ClassCastException. The group's anchor
	 * is the center of the node's physical bounds, and a repeated key replaces the earlier group.
	 */
	private boolean addToGroupMap(HashMap<Double, ChordGroupPart> groupMap, SceneNodeImpl sceneNode,
			String chordGroupToken, AccessibleInfo a11y) {
		Object property = a11y.getProperty(chordGroupToken);
		if (property == null)
			return false;
		Rect physicalBounds = sceneNode.getPhysicalBounds();
		ChordGroupPart part = new ChordGroupPart(sceneNode.getId(), physicalBounds.getCenter());
		groupMap.put((Double) property, part);
		return true;
	}
}
