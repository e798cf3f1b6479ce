/*
 * Pairs a field reference with an axis spec. FacetSpec keeps an array of these, and the class
 * registers itself by name at load.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class FacetFieldSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("FacetFieldSpec", FacetFieldSpec.class);
	}

	public String getClassName() {
		return "FacetFieldSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public FieldRefSpec field;
	public AxisSpec axis;
}
