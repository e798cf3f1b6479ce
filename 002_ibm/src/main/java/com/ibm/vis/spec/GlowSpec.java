package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * A glow effect given by its size, softness and base color.
 */
public class GlowSpec extends MappedJSONObject {
	//number of pixels the glow extends into the shape. - Object
	public Object stdDev ;
	//glow width including transparency.  1 is 100%, shape color will be used. - Object
	public Object size ;
	//glow base color . A transparency could be encoded in a r,g,b,a quartet, but an opaqueOpacity value is always preferred. - Object
	public Object color ;
	/**
	 * Color may be a CSS string or a structured ColorSpec, so ColorSpec is registered for this
	 * field.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		dynamicTypes.put("color", new String[]{"com.ibm.vis.spec.ColorSpec"});
	}
}
