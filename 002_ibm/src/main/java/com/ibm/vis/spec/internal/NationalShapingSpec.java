/*
 * Holds one digits setting, registered under "NationalShapingSpec" when the class initializes,
 * with no dynamic type table.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class NationalShapingSpec extends MappedJSONObject{
	
	static{
		register( "NationalShapingSpec", NationalShapingSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "NationalShapingSpec";
	}

	

	/**
	 * Starts as "EUROPEAN" unless another value is assigned.
	 */
	public String digits = "EUROPEAN";
}
