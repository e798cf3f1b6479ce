/*
 * Spec naming a function, a target element and a variable. The variable property is declared
 * Object and listed in the dynamic-type map with FieldValueRefSpec as its type.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class DerivedValueSpec extends MappedJSONObject {

	/**
	 * Shared by every instance; filled once in the static block and returned as is by
	 * getSpecClassDynamicTypes.
	 */
	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();

	static
	{
		MappedJSONObject.register("DerivedValueSpec", DerivedValueSpec.class);
		initLocalDynamicTypes();
	}

	public String getClassName() {
		return "DerivedValueSpec";
	}

	private static void initLocalDynamicTypes()
	{
		localDynamicTypes.put("variable", new String[] {"FieldValueRefSpec"});
	}
	
	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return localDynamicTypes;
	}

	/* Properties */
	public String functionName;
	public ElementRefSpec target;
	public Object variable;
}
