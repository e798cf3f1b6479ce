/*
 * Holds numeric x, y and node values, registered under "PositionOverrideSpec" when the class
 * initializes. getSpecClassDynamicTypes returns null because no field is Object-typed.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class PositionOverrideSpec extends MappedJSONObject{
	
	static{
		register( "PositionOverrideSpec", PositionOverrideSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "PositionOverrideSpec";
	}

	

	public Number x;
    public Number y;
    public Number node;
}
