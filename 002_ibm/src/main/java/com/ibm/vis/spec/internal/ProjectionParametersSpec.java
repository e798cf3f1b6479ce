/*
 * Holds a projection name, a standard latitude, a method that starts as "fit" and a list of moves,
 * registered under "ProjectionParametersSpec" when the class initializes.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ProjectionParametersSpec extends MappedJSONObject{
	
	static{
		register( "ProjectionParametersSpec", ProjectionParametersSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "ProjectionParametersSpec";
	}

	

	/**
	 * The default is the string "0", not a number.
	 */
	public String name = "0";
    public Number standardLatitude;
    public String method = "fit";
    public ProjectionMoveSpec[] move;
}
