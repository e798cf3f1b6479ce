/*
 * Four insets, top, right, bottom and left, each declared Object so its value type is left open.
 * The class registers itself by name at class load.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class InsetParametersSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("InsetParametersSpec", InsetParametersSpec.class);
	}

	public String getClassName() {
		return "InsetParametersSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public Object top;
	public Object right;
	public Object bottom;
	public Object left;
}
