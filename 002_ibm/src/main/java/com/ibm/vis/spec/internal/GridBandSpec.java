/*
 * Holds the fills of a grid band as an Object array. The dynamic-type map lets each entry be a
 * FillSpec or a ColorSpec.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class GridBandSpec extends MappedJSONObject {

	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();

	static
	{
		MappedJSONObject.register("GridBandSpec", GridBandSpec.class);
		initLocalDynamicTypes();
	}

	public String getClassName() {
		return "GridBandSpec";
	}

	private static void initLocalDynamicTypes()
	{
		// The key matches the field name fill below.
		localDynamicTypes.put("fill", new String[] {"FillSpec", "ColorSpec"});
	}
	
	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return localDynamicTypes;
	}

	/* Properties */
	public Object[] fill;
	
}
