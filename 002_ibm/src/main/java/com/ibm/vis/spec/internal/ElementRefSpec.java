/*
 * Reference to an element by its $ref string, used by the FacetSpec and DerivedValueSpec targets.
 * It registers under its class name at load.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ElementRefSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("ElementRefSpec", ElementRefSpec.class);
	}

	public String getClassName() {
		return "ElementRefSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public String $ref;
}
