package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Label settings for leaf nodes and, one per level, for internal nodes.
 */
public class LevelLabelSpec extends MappedJSONObject {
	//default leaf node label. - ElementLabel
	public ElementLabelSpec leaf ;
	//default internal node label. - ElementLabel
	public ElementLabelSpec[] internal ;
	//Collision handling method for internal node labels:  - String
	public String labelCollisionHandling ;

}
