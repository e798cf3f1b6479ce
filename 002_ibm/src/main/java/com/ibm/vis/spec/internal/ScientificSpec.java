/*
 * Holds numeric upper and lower values, registered under "ScientificSpec" when the class
 * initializes. getSpecClassDynamicTypes returns null because neither field is Object-typed.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ScientificSpec extends MappedJSONObject{
	
	static{
		register( "ScientificSpec", ScientificSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "ScientificSpec";
	}

	

	public Number upper;
    public Number lower;
}
