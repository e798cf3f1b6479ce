/*
 * Collects scene nodes into separate groups around the axes and appends a chosen group to a shared
 * parent list. The order in which the add methods are called sets the order of the nodes in the
 * parent list.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class SceneParts {
	
	/**
	 * The list is shared with the caller, who sees the nodes appended here.
	 */
	private final List<SceneNode> sceneParent;
	public final List<SceneNode> beforeAxis;
	public final List<SceneNode> afterAxis;
	public final List<SceneNode> axis;
	public final List<SceneNode> elementsBeforeAxis;
	public final List<SceneNode> elementsAfterAxis;
	public Rect outerClipBounds;
	
	public SceneParts(List<SceneNode> sceneParent) {
		
		this.sceneParent = sceneParent;
		this.beforeAxis = new ArrayList<SceneNode>();
		this.afterAxis = new ArrayList<SceneNode>();
		this.axis = new ArrayList<SceneNode>();
		this.elementsBeforeAxis = new ArrayList<SceneNode>();
		this.elementsAfterAxis = new ArrayList<SceneNode>();

	}
	
	public void addBeforeAxesItems() {
		
		addItems(beforeAxis);
	
	}
	
	public void addAfterAxesItems() {
		
		addItems(afterAxis);
	
	}
	
	public void addAxesItems() {
		
		addItems(axis);
	}
	
	/**
	 * Appends without clearing either list, so adding the same group twice puts its nodes into the
	 * parent twice.
	 */
	public void addItems(List<SceneNode> items) {
	
		for(final SceneNode sceneNode :items) {
				
			sceneParent.add(sceneNode);

		}
	}
	
}
