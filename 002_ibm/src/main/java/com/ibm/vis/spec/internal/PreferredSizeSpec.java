/*
 * Holds preferred, minimum and maximum sizes as untyped Object values, registered under
 * "PreferredSizeSpec" when the class initializes, with no dynamic type table.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class PreferredSizeSpec extends MappedJSONObject{
	
	static{
		register( "PreferredSizeSpec", PreferredSizeSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "PreferredSizeSpec";
	}

	

	public Object preferred;
    public Object min;
    public Object max;
}
