/*
 * Holds a scientific pattern and a numeric pattern as strings, registered under
 * "NegativeFormatSpec" when the class initializes. getSpecClassDynamicTypes returns null, and
 * neither field is Object-typed.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class NegativeFormatSpec extends MappedJSONObject{
	
	static{
		register( "NegativeFormatSpec", NegativeFormatSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "NegativeFormatSpec";
	}

	

	public String scientificPattern;
    public String numericPattern;
}
