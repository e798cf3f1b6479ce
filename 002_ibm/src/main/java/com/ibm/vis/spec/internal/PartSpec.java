/*
 * Names a single part as a string, registered under "PartSpec" when the class initializes, with no
 * dynamic type table.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class PartSpec extends MappedJSONObject{
	
	static{
		register( "PartSpec", PartSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "PartSpec";
	}

	

	public String part;
}
