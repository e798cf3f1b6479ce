/*
 * Pairs a parameter id with a value, registered under "ParameterValueSpec" when the class
 * initializes. The value field gets the same three spec class names that ParameterSpec lists for
 * defaultValue, supplied through getSpecClassDynamicTypes.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class ParameterValueSpec extends MappedJSONObject{
	
	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();
	
	static{
		register( "ParameterValueSpec", ParameterValueSpec.class);
		initLocalDynamicTypes();
		
	}
	
	private static void initLocalDynamicTypes(){
		
		localDynamicTypes.put("value", new String[]{"ColorSpec", "SizeSpec", "FontSpec"});
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return localDynamicTypes;
	}
	
	
	@Override
    public String getClassName(){
	    return "ParameterValueSpec";
	}

	

	public String id;
    public Object value;
}
