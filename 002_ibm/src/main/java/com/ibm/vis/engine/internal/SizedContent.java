/*
 * Pairs a list of scene nodes with a size.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.geom.Dim;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.List;

public final class SizedContent {
	private final List<SceneNode> content;
	private final Dim size;
	
	public SizedContent(List<SceneNode> content, Dim size) {
		this.content = content;
		this.size = size;
	}

	public final List<SceneNode> getContent() {
		return content;
	}
}
