/*
 * Spec that pairs an input field reference with an output field definition and an optional
 * granularity. The static block registers it by name when the class loads.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class DerivedGroupSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("DerivedGroupSpec", DerivedGroupSpec.class);
	}

	public String getClassName() {
		return "DerivedGroupSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public Number granularity;
	public FieldSpec output;
	public FieldRefSpec input;
}
