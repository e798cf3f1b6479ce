/*
 * Facet settings: a target element reference and part, a method name, the facet fields, and
 * numbers that list shared axes. The class registers itself by name when loaded.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class FacetSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("FacetSpec", FacetSpec.class);
	}

	public String getClassName() {
		return "FacetSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public ElementRefSpec targetElement;
	public String targetPart;
	public String method;
	public FacetFieldSpec[] fields;
	public Number[] sharedAxes;
}
