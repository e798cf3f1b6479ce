package com.ibm.vis.engine.internal.interaction.morph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneNodeTypeUtil;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.TransformInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\n" +
"Licensed Materials - Property of IBM\r\n" +
"\r\n" +
"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
"\r\n" +
"(C) Copyright IBM Corp. 2012, 2013\r\n" +
"\r\n" +
"US Government Users Restricted Rights - Use, duplication or\r\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
"\r\n")
/**
 *
 *	Generates one FeatureGroup object for each set of SceneNodes with the same base id. The Feature Group
 *	objects contain the list of source and target items (shapes) with all the necessary data for
 *	matching those items within the set.
 *
 */
public class ItemMatcher {

	private final Map<String, FeatureGroup> sceneParts;
	public final List<FeatureGroup> featureGroups;
	private int pseudoIdCounter;
	// maps source ids to matched target ids
	private final Map<String, String> idMap; 

	public static final SceneNodeType SCENE_ROOT = SceneNodeType.ROOT; 
	public static final String SCENE_ROOT_BASEID =  SceneNodeTypeUtil.toString(SceneNodeType.ROOT);
	
	public ItemMatcher(SceneTree sourceSceneTree, SceneTree targetSceneTree) {

		sceneParts = new HashMap <String, FeatureGroup>();
		featureGroups = new ArrayList <FeatureGroup>();
		idMap = new HashMap <String, String>();
		
		pseudoIdCounter = 0;

		// The source tree must be processed first so that groups exist before target nodes are
		// added; match() must run only after both trees are in.
		processScene(sourceSceneTree.getRoot(), true);
		processScene(targetSceneTree.getRoot(), false);
		match();

	}

	public Map<String, String> getIDMap() {
		return idMap;
	}
	
	// generates list of featureGroups by processing the source and target scene trees
	private void processScene(SceneNodeImpl root, boolean isFrom) {
		// Both passes share the one root group, keyed by the root base id, so source and target
		// top-level shapes land in the same group.
		FeatureGroup rootGroup = getFeatureGroup(SCENE_ROOT_BASEID, SCENE_ROOT, 0);
		
		if (!isFrom) {
			// Set provisionally to the root; processSceneRecursive overwrites it with the deepest
			// non-leaf node visited on the target pass.
			rootGroup.setTargetAddLocation(root);
		}
		
		processSceneRecursive(rootGroup, root, isFrom);

	}

	private void processSceneRecursive(FeatureGroup group, SceneNodeImpl node, boolean isFrom) {

		// A transition shape is collected as-is and its children are never visited.
		if(FeatureGroup.isTransitionShape(node)) {
			if (isFrom == true) {
				group.addSource(node);
			}
			else
				group.addTarget(node);
		} 
		else if (node.getChildren().size() == 0) {
			// ignore leaves which aren't transition shapes
			return;
		} 
		else { 
			// don't mark target location as 'root' unless it actually has children
			if (!isFrom) {
				group.setTargetAddLocation(node);
			}
			
			// if node has children, check if any are transition shapes
			for (SceneNode child: node.getChildren()) {
				if (needsFeatureGroup(child)) {
					// Groups are found by base id, so a source and a target node with the same
					// base id share one group; a null base id yields a fresh pseudo group that
					// never pairs.
					FeatureGroup newFG = getFeatureGroup(FeatureGroup.getBaseId(child), child.getType(), FeatureGroup.getKey(child));				
					// Transform and clip are overwritten by each later node with the same base id
					// in the same tree.
					setTransformAndClipInfo(newFG, (SceneNodeImpl) child, isFrom);
					processSceneRecursive(newFG, (SceneNodeImpl) child, isFrom);
				} else {
					processSceneRecursive(group, (SceneNodeImpl) child, isFrom);
				}
			}
		}

	}
	
	/** returns true if a given node has children and is of a feature group type */
	private static boolean needsFeatureGroup(SceneNode node) {
		if (node.getChildren().size() == 0) {
			// leaves never get their own feature group
			return false;
		} 
		else  { 
			return FeatureGroup.isFeatureGroupType(node);
		}
	}
	
	// Saves the node's transform and clipping info as the group's source or target info
	private void setTransformAndClipInfo(FeatureGroup currentGroup, SceneNodeImpl targetList, boolean isFrom) {
		TransformInfo transform = targetList.getTransform();
		Rect clip = targetList.getClipBounds();
		
		if (isFrom == true) {
			currentGroup.sourceTransform = transform;
			currentGroup.sourceClip = clip;
		}
		else {
			currentGroup.targetGroup = targetList;
			currentGroup.targetTransform = transform;
			currentGroup.targetClip = clip;
		}		
	}
	
	/** Returns the feature group for a base id, creating and registering it if it doesn't exist yet.
	 * A null base id is replaced by a newly constructed pseudo id.
	 * @param baseID
	 * @param type
	 * @param key
	 * @return FeatureGroup
	 */
	private FeatureGroup getFeatureGroup(String baseID, SceneNodeType type, int key) {
		
		if (baseID == null) {
			// The counter is never reset, so each null base id gets a distinct group, for example
			// "PFG0" then "PFG1".
			baseID = "PFG" + this.pseudoIdCounter;
			this.pseudoIdCounter++;
		}
		FeatureGroup featureGroup = sceneParts.get(baseID);
		
		if(featureGroup == null){
			featureGroup = new FeatureGroup(baseID, type, key);
			
			sceneParts.put(baseID, featureGroup);
			featureGroups.add(featureGroup);			
		}

		return featureGroup;
	}
	
	/** The part where the actual matching of transition shapes is performed. */
	private void match() {
		
		// HashMap iteration order is unspecified, so groups are matched in no fixed order; idMap
		// entries from different groups must not depend on each other.
		for(String baseID : sceneParts.keySet()) {
			FeatureGroup featureGroup = sceneParts.get(baseID);
			featureGroup.match(idMap);
		}

	}

}
