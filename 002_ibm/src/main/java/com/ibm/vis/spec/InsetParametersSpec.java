package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Insets per side, each measured toward the item's opposite anchor.
 */
public class InsetParametersSpec extends MappedJSONObject {
	//inset from the right of the item toward its left anchor. - Object
	public Object left ;
	//inset below the item toward its top anchor. - Object
	public Object bottom ;
	//inset from the left of the item toward its right anchor. - Object
	public Object right ;
	//inset above the item toward its bottom anchor. - Object
	public Object top ;

}
