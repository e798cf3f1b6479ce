/*
 * Reference to a field by its $ref string, used by many specs here such as LayoutSpec and
 * DerivedGroupSpec. It registers itself by name.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class FieldRefSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("FieldRefSpec", FieldRefSpec.class);
	}

	public String getClassName() {
		return "FieldRefSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public String $ref;
}
