/*
 * Holds spiral settings: a spiral type, an array of orientations, an orientation scheme and a
 * fitAll flag. It registers under "SpiralParametersSpec" when the class initializes and has no
 * dynamic type table.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class SpiralParametersSpec extends MappedJSONObject{
	
	static{
		register( "SpiralParametersSpec", SpiralParametersSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "SpiralParametersSpec";
	}

	

	public String spiralType;
    public Number[] orientations;
    public String orientationScheme;
    public Boolean fitAll;
}
