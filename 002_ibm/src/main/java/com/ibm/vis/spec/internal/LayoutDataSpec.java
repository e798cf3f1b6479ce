/*
 * Pairs a field reference with a numeric value. LayoutSpec keeps an array of these in its data
 * property, and the class registers itself by name.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class LayoutDataSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("LayoutDataSpec", LayoutDataSpec.class);
	}

	public String getClassName() {
		return "LayoutDataSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public FieldRefSpec field;
	public Number value;
}
