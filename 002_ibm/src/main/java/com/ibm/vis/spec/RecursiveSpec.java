package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Parent and child references that keep a subtree linked when it moves.
 */
public class RecursiveSpec extends MappedJSONObject {
	//Reference to the target's parent in the layout that will need to be moved to keep it 				associated with it's suvtree.  This field cannot be obtained from the placement field directly, it must match a layer defined in this layout. - Reference
	public ReferenceSpec parent ;
	//Reference to the child in a connectivity object such as a tree that should be associated with the parent's field and ids.  May be the same as directly from the layer. - Reference
	public ReferenceSpec child ;

}
