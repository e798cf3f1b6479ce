package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * A value computed by the named function and written to the target.
 */
public class DerivedValueSpec extends MappedJSONObject {
	//target of the derived value - Reference Spec
	public ReferenceSpec target ;
	//Can be boolean, number, string or reference. - Object
	public Object variable ;
	//currently supported values are data for source only and arithmetic on chart or element data which borrow their aggregation method from original fields. - String
	public String functionName ;
	/**
	 * Variable may be a boolean, number or string, or a reference read as ReferenceSpec.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		dynamicTypes.put("variable", new String[]{"com.ibm.vis.spec.ReferenceSpec"});
	}
}
