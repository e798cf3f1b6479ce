package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Resolves a value into the target JSON path, for example "style.fontSize".
 */
public class ResolutionSpec extends MappedJSONObject {
	//hidden from target and target derived - Object
	public Object sourceParameter ;
	//id of list entry to use as a base. It may be from modifies, mapping, or appears in resolution. - Object
	public Object sourceValue ;
	//name of JSONPath fragment .(e.g. "style.fontSize".) - String
	public String target ;
	//currently DERIVED_CANG for language translation and METADATA_FOR_ALL and . Other naive, indicated_hierarchical. - String
	public String method ;

}
