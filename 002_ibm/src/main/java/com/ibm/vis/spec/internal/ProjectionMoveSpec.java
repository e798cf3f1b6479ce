/*
 * Holds a from array and a to array of numbers, registered under "ProjectionMoveSpec" when the
 * class initializes, with no dynamic type table.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ProjectionMoveSpec extends MappedJSONObject{
	
	static{
		register( "ProjectionMoveSpec", ProjectionMoveSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "ProjectionMoveSpec";
	}

	

	public Number[] from;
    public Number[] to;
}
