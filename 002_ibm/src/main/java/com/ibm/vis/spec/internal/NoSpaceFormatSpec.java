/*
 * Wraps a single pattern string and registers under "NoSpaceFormatSpec" when the class
 * initializes. It has no dynamic type table, so getSpecClassDynamicTypes returns null.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class NoSpaceFormatSpec extends MappedJSONObject{
	
	static{
		register( "NoSpaceFormatSpec", NoSpaceFormatSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "NoSpaceFormatSpec";
	}

	

	public String pattern;
}
