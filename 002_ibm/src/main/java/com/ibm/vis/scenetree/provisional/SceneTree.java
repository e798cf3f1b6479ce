/*
 * Holds a scene: a root group node, a localization spec, an unscaled size and a map from node id
 * to node. getScaledSize multiplies the size by the root's scale. The id map is built on first use
 * by walking the tree from the root. After that, it changes only through addNodeID and
 * removeNodeID. Map access is synchronized on the tree.
 */
package com.ibm.vis.scenetree.provisional;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.spec.internal.LocalizationSpec;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SceneTree {
	
	/**
	 * Created as a group node with no parent. Nothing here replaces the root, but its children can
	 * change.
	 */
	private CompositeSceneNode root = SceneNodeFactory.createGroupNode(null);
	
	private LocalizationSpec localization = null;
	private Dim sceneSize = new Dim(0,0);
	
	private Map<String,SceneNode> idMap=null; // built lazily for id look-ups
	
	/**
	 * Copies localization, size and root transform from another tree.
	 * @param other the tree to copy from
	 */
	public void copyInfoFrom(SceneTree other) {
		// Copies only localization, size and root affine. Children and the id map are left as they
		// are.
		if (other == null || other == this) return;
		
		this.localization = other.localization;
		this.sceneSize = new Dim(other.sceneSize.getWidth(),other.sceneSize.getHeight());
		// The other tree's root must have a transform. This tree's root transform must be a
		// TransformInfoImpl, or the cast below fails.
		Affine rootAffine = other.root.getTransform().getAffine();
		//fall back to identity when the source root has no affine
		if (rootAffine == null) rootAffine = Affine.identity();
		((TransformInfoImpl)this.root.getTransform()).setAffine(rootAffine);
	}

	
	/**
	 * Finalizes the tree for rendering.
	 * @return The finalized tree.
	 */
	public final SceneTree finalizeTree() {
		// Returns this so the call can be chained.
		root.finalizeTree(false, 0);
		return this;
	}
	
	public final CompositeSceneNode getRoot() {
		return root;
	}

	public final void setLocalization(LocalizationSpec localization) {
		this.localization = localization;
	}

	public final LocalizationSpec getLocalization() {
		return localization;
	}
	
	/**
	 * Set the unscaled size of the scene.
	 * @param dim the unscaled size
	 */
	public final void setSize(Dim dim) {
		// dim must not be null. It is copied, so the caller's Dim object is not kept.
		sceneSize = new Dim(dim.getWidth(),dim.getHeight());
	}
	
	public final Dim getSize() {
		return sceneSize;
	}
	
	/**
	 * @return the scene size multiplied by the root node's scale
	 */
	public final Dim getScaledSize() {
		Dim absoluteSize = getSize();
		Point scale = root.getScale();
		// For example, a size of 400 by 300 with a root scale of (2, 0.5) gives 800 by 150.
		return new Dim(absoluteSize.getWidth() * scale.getX(), absoluteSize.getHeight() * scale.getY());
	}
	
	private Map<String,SceneNode> getIDMap(){
		synchronized(this){
			// Built at most once. Nodes added to the tree later are indexed only through
			// addNodeID.
			if (idMap==null){
				idMap = new HashMap<String,SceneNode>();
				buildIDMap(root);
			}
		}
		return idMap;
	}
	
	/**
	 * Depth-first walk that puts a parent before its children. When two nodes share an id, the one
	 * visited later replaces the earlier one. getChildren must not return null.
	 */
	private void buildIDMap(SceneNode parent){
		if (parent!=null){
			String id = parent.getId();
			if (id!=null) {
				this.idMap.put(id, parent);
			}
			for (SceneNode node: parent.getChildren()){
				buildIDMap(node);
			}
		}
	}
	
	public SceneNode findNode(String id){
		SceneNode node;
		// A null id returns at once, without building the map.
		if (id==null) return null;
		synchronized(this){
			Map<String,SceneNode> map = getIDMap();
			node=map.get(id);
		}
		return node;
	}
	
	/**
	 * node must not be null. An existing entry with the same id is replaced.
	 */
	public void addNodeID(SceneNode node){
		String id = node.getId();
		if (id != null) {
			synchronized(this){
				Map<String,SceneNode> map = getIDMap();
				map.put(id, node);
			}
		}
	}
	
	public void removeNodeID(SceneNode node){
		String id = node.getId();
		if (id != null) {
			synchronized(this){
				Map<String,SceneNode> map = getIDMap();
				// Removes by id alone, so it also drops the entry when that id is mapped to a
				// different node.
				map.remove(id);
			}
		}
	}
	
	public Set<String> getAllNodeIDs(){
		// Returns the map's live key set outside the lock. Later add and remove calls show through
		// it, and removing a key from it removes that node from the map.
		return getIDMap().keySet();
	}
	
}
