package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * A component given either by a field or by a constant value.
 */
public class ComponentSpec extends MappedJSONObject {
	//field to sum to derive the input field - Reference Spec
	public ReferenceSpec field ;
	//static component value - Number
	public Number value ;

}
