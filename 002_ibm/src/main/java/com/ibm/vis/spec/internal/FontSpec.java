/*
 * Font settings: a family list preset to Arial,SanSerif, a style, a weight, and a size declared
 * Object so its value type stays open.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class FontSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("FontSpec", FontSpec.class);
	}

	public String getClassName() {
		return "FontSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public String family = "Arial,SanSerif";
	public String style;
	public String weight;
	public Object size;
}
