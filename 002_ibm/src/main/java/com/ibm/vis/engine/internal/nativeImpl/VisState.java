package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.scenetree.provisional.SceneTree;

/**
 * What a Vis hands back after its specification is set or its scene tree is built: the Vis
 * and its latest scene tree.
 */
public class VisState {

	private final Vis vis;

	/**
	 * Null until a scene tree is built; replaced each time one is built again.
	 */
	private SceneTree sceneTree;

	public VisState(Vis vis) {
		this.vis = vis;
	}

	/**
	 * @return true if the Vis holds a specification
	 */
	public boolean isSpecSet() {
		// Asks the Vis on every call, so it reflects a spec set after this state was made.
		return vis.getCurrentSpec() != null;
	}

	public SceneTree getSceneTree() {
		return sceneTree;
	}

	public void setSceneTree(SceneTree sceneTree) {
		this.sceneTree = sceneTree;
	}
}
