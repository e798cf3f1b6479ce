/*
 * Scene node whose node type is given at construction and which reports the GROUP class id; it
 * adds nothing else to CompositeSceneNode.
 */
package com.ibm.vis.scenetree.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneNodeType;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class GroupSceneNode extends CompositeSceneNode {

	/**
	 * Package-private, so these nodes are created within this package with a chosen SceneNodeType,
	 * unlike ElementGroupSceneNode, which always uses ELEMENT.
	 */
	GroupSceneNode(SceneNodeType type) {
		this.setType(type);
	}

	@Override
	public SceneNodeClassId getClassId() {
		return SceneNodeClassId.GROUP;
	}
}
