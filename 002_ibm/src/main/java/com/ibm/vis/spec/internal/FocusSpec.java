/*
 * Holds a focus point as x and y, each declared Object so its value type is not fixed here.
 * FillSpec refers to it.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class FocusSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("FocusSpec", FocusSpec.class);
	}

	public String getClassName() {
		return "FocusSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public Object x;
	public Object y;
}
