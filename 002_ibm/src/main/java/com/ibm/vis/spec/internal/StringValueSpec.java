/*
 * Pairs a string value with a style spec, registered under "StringValueSpec" when the class
 * initializes. getSpecClassDynamicTypes returns null.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class StringValueSpec extends MappedJSONObject{
	
	static{
		register( "StringValueSpec", StringValueSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "StringValueSpec";
	}

	

	public String value;
    public StyleSpec style;
}
