/*
 * Binds a role string to a field reference; DataSpec keeps these in its input array. The static
 * block registers it under the name getClassName returns.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class DerivedInputFieldSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("DerivedInputFieldSpec", DerivedInputFieldSpec.class);
	}

	public String getClassName() {
		return "DerivedInputFieldSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public String role;
	public FieldRefSpec field;
}
