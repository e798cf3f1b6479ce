package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * Describes one aesthetic as either a constant value or a key-driven mapping with an optional
 * palette and scale.
 */
public class AestheticSpec extends MappedJSONObject {
	// modifier for key-based values in mapping. - object
	public Object modifies ;
	//output scale and output properties. - object
	public ScaleSpec scale ;
	//identifier - string
	public String id ;
	//set of colors to use in default mapping. - object[]
	public Object[] palette ;
	//input categorical field reference.  - object
	public ReferenceSpec field ;
	//value for constant aesthetic or override value for a specific key - number
	public Number value ;
	//user-provided mapping values. - mapping
	public MappingSpec[] mapping ;
	//key for data-driven aesthetic. - string
	public String key ;
	/**
	 * Lists the concrete spec classes a loosely typed field may hold, keyed by JSON property name.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		// A palette entry may be a color, a style or a symbol spec, so all three classes are
		// listed.
		dynamicTypes.put("palette", new String[]{"com.ibm.vis.spec.ColorSpec", "com.ibm.vis.spec.StyleSpec", "com.ibm.vis.spec.SymbolSpec"});
		// Registers the spec class that an object-valued modifies field may hold.
		dynamicTypes.put("modifies", new String[]{"com.ibm.vis.spec.ModifiesSpec"});
	}
}
