package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * One gradient stop, giving a color at an offset.
 */
public class ColorOffsetSpec extends MappedJSONObject {
	//color at given offset as CSS string, or a structure containing all the sub-properties. May be null if referenced namespace is empty. - Object
	public Object color ;
	//offset along the gradient, an offset of 1 is absolute, and 0.5 is 50%. - Number
	public Number offset ;
	/**
	 * Color may be a CSS string or a structured ColorSpec, so ColorSpec is registered for this
	 * field.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		dynamicTypes.put("color", new String[]{"com.ibm.vis.spec.ColorSpec"});
	}
}
