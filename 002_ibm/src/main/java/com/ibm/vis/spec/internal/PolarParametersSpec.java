/*
 * Holds a start angle, a diameter size spec and a CCW flag that starts false, registered under
 * "PolarParametersSpec" when the class initializes.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class PolarParametersSpec extends MappedJSONObject{
	
	static{
		register( "PolarParametersSpec", PolarParametersSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "PolarParametersSpec";
	}

	

	/**
	 * The literal 0 is boxed to an Integer, not a Double.
	 */
	public Number startAngle = 0;
    public PreferredSizeSpec diameter;
    public Boolean CCW = false;
}
