package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Pairs the inward and outward connection points of a layout subtree.
 */
public class AttachmentPointsSpec extends MappedJSONObject {
	//connection point facing out from the layout subtree. 
	public ConnectionPointSpec outPoint ;
	//connection point facing into the layout subtree. 
	public ConnectionPointSpec inPoint ;

}
