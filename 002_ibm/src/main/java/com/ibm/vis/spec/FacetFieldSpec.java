package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * One faceting field together with its axis.
 */
public class FacetFieldSpec extends MappedJSONObject {
	//axis to apply to the facet - Axis
	public AxisSpec axis ;
	//categorical field to facet by. - Reference
	public ReferenceSpec field ;

}
