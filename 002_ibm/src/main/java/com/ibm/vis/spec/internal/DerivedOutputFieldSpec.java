/*
 * Describes a derived output field through its role, the new field's definition, the referenced
 * input field and a DerivedParameterSpec of options. DataSpec holds these in its output array.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class DerivedOutputFieldSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("DerivedOutputFieldSpec", DerivedOutputFieldSpec.class);
	}

	public String getClassName() {
		return "DerivedOutputFieldSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public String role;
	public FieldSpec field;
	public FieldRefSpec input;
	public DerivedParameterSpec parameters;
}
