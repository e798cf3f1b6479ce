/*
 * Image placement: a source that may be a resource spec or a resource reference, plus method,
 * alpha, and horizontal and vertical alignment, each with a preset.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class ImageSpec extends MappedJSONObject {

	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();

	static
	{
		MappedJSONObject.register("ImageSpec", ImageSpec.class);
		initLocalDynamicTypes();
	}

	public String getClassName() {
		return "ImageSpec";
	}

	private static void initLocalDynamicTypes()
	{
		localDynamicTypes.put("source", new String[] {"ResourceSpec", "ResourceRefSpec"});
	}
	
	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return localDynamicTypes;
	}

	/* Properties */
	public Object source;
	public String method = "icon";
	/**
	 * The preset alpha is 1.0; align and valign both start as middle, and method starts as icon.
	 */
	public Number alpha = 1.0;
	public String align = "middle";
	public String valign = "middle";
}
