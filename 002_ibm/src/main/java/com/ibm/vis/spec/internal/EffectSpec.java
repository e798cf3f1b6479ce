/*
 * Holds optional glow and shadow effect specs. It registers itself by name at class load and has
 * no dynamic-typed properties.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class EffectSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("EffectSpec", EffectSpec.class);
	}

	public String getClassName() {
		return "EffectSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public GlowSpec glow;
	public ShadowSpec shadow;
	
}
