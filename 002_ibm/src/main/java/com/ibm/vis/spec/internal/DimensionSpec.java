/*
 * Groups the axes and scale of one dimension. It registers itself under its class name when loaded
 * and returns null for dynamic types.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class DimensionSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("DimensionSpec", DimensionSpec.class);
	}

	public String getClassName() {
		return "DimensionSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public AxisSpec[] axis;
	public ScaleSpec scale;

}
