package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * Splits a target element into cells, one per value of each listed field.
 */
public class FacetSpec extends MappedJSONObject {
	//Facet cell padding. - Object
	public Object padding ;
	// - element
	public ReferenceSpec targetElement ;
	//coordinates that take their domain from the the first element spec targeted by the facet. If more than one field (across on inside), that will reference a domain partiton of the first. - Number
	public Number[] sharedAxes ;
	//method used to select a facet layout: 
	// bordered - String
	public String method ;
	//region of chart plot to draw the facet into (outer, inner) - String
	public String targetPart ;
	//facet geometry and axis configuration - Facet Field
	public FacetFieldSpec[] fields ;

	/**
	 * Padding is declared as Object; registering PaddingSpec lets it be read as per-side padding.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		dynamicTypes.put("padding", new String[]{"com.ibm.vis.spec.PaddingSpec"});
	}
}
