/*
 * Holds width and height as untyped Object values, registered under "SizeSpec" when the class
 * initializes, with no dynamic type table.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class SizeSpec extends MappedJSONObject{
	
	static{
		register( "SizeSpec", SizeSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "SizeSpec";
	}

	

	public Object width;
    public Object height;
}
