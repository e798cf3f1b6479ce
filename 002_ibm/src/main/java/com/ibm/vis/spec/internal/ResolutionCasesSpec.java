/*
 * Pairs an untyped case value with an array of resolution specs, registered under
 * "ResolutionCasesSpec" when the class initializes. getSpecClassDynamicTypes returns null.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ResolutionCasesSpec extends MappedJSONObject{
	
	static{
		register( "ResolutionCasesSpec", ResolutionCasesSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "ResolutionCasesSpec";
	}

	

	public Object resolutionCase;
    public ResolutionSpec[] resolution;
}
