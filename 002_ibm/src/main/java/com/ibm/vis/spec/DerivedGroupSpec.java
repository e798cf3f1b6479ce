package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Granularity lies between 0 and 1 and sets the size threshold at which a new group starts.
 */
public class DerivedGroupSpec extends MappedJSONObject {
	//between 0 and 1. The size threshold before a new group is created. - Number
	public Number granularity ;
	//The resulting grouping. May point to an inline or externally defined category field. - Field
	public FieldSpec output ;
	//list of field references to fold into the input. - Reference
	public ReferenceSpec input ;

}
