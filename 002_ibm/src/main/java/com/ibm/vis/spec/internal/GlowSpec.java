/*
 * Glow effect with a standard deviation preset to 2.0 and a color whose type the dynamic-type map
 * limits to ColorSpec.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class GlowSpec extends MappedJSONObject {

	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();

	static
	{
		MappedJSONObject.register("GlowSpec", GlowSpec.class);
		initLocalDynamicTypes();
	}

	public String getClassName() {
		return "GlowSpec";
	}

	private static void initLocalDynamicTypes()
	{
		localDynamicTypes.put("color", new String[] {"ColorSpec"});
	}
	
	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return localDynamicTypes;
	}

	/* Properties */
	public Object stdDev = 2.0;
	public Object color;
	
}
