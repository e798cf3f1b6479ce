/*
 * Holds one reference string, registered under "ResourceRefSpec" when the class initializes.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ResourceRefSpec extends MappedJSONObject{
	
	static{
		register( "ResourceRefSpec", ResourceRefSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "ResourceRefSpec";
	}

	

	/**
	 * The $ sign is legal in a Java identifier, so the field name keeps it as written.
	 */
	public String $ref;
}
