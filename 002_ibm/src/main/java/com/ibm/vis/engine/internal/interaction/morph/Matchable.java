/*
 * Groups scene nodes of one SceneNodeType into a source list and a target list. The add methods
 * ignore null, so the lists hold only non-null nodes unless a caller adds to the public lists
 * directly.
 */
package com.ibm.vis.engine.internal.interaction.morph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNodeType;

import java.util.ArrayList;

@Copyright("\r\n\r\n" +
"Licensed Materials - Property of IBM\r\n" +
"\r\n" +
"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
"\r\n" +
"(C) Copyright IBM Corp. 2012\r\n" +
"\r\n" +
"US Government Users Restricted Rights - Use, duplication or\r\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
"\r\n")
public class Matchable {
	
	public ArrayList<SceneNodeImpl> sources;
	public ArrayList<SceneNodeImpl> targets;
	public SceneNodeType type;
	
	public Matchable(SceneNodeType type) {
		sources = new ArrayList<SceneNodeImpl>();
		targets = new ArrayList<SceneNodeImpl>();
		this.type = type;
	}
	
	/**
	 * A null node is skipped silently rather than stored, so callers may pass a lookup result
	 * without checking it first.
	 */
	public void addSource(SceneNodeImpl sourceNode) {
		if (sourceNode != null) {
			sources.add(sourceNode);
		}
	}
	
	public void addTarget(SceneNodeImpl targetNode) {
		if (targetNode != null) {
			targets.add(targetNode);
		}
	}
}
