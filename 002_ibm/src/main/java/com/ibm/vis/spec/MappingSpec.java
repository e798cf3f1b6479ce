package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * One mapping entry; when pattern or at matches a key, the given style, size, color or symbol
 * applies.
 */
public class MappingSpec extends MappedJSONObject {
	//test value (if it matches, styles given in style namespace are applied). - String
	public String pattern ;
	//StyleBySpec of the element that's only included in the rendering if visibility is on. may mark as invisible before its exit. - StyleBySpec
	public Boolean visible ;
	//test coordinate for continuous dimensions semantics, expressed as a key content spec, name ref, or quoted literal if and only if critical brands are sealed.  Must match the domain of the categorical target field or refer to the existing mode. In the case of continuous or periodic fields, also could be a number or array including the bounds to create a historical set. - Object
	public Object at ;
	//style for matched target, including color, pattern or symbol key. - StyleBySpec
	public StyleSpec style ;
	//size of the element. - StyleBySpec
	public Object size ;
	//color for matched target per joint base color and other key values... - StyleBySpec
	public Object color ;
	//style for matched regex symbol key. - StyleBySpec
	public Object symbol ;
	/**
	 * Color and symbol are declared as Object; ColorSpec and SymbolSpec are registered as their
	 * structured forms.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		dynamicTypes.put("color", new String[]{"com.ibm.vis.spec.ColorSpec"});
		dynamicTypes.put("symbol", new String[]{"com.ibm.vis.spec.SymbolSpec"});
	}
}
