/*
 * Holds a min and a max that start at 0.0 and 1.0, both boxed as Double, registered under
 * "SpanOutRangeSpec" when the class initializes.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class SpanOutRangeSpec extends MappedJSONObject{
	
	static{
		register( "SpanOutRangeSpec", SpanOutRangeSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "SpanOutRangeSpec";
	}

	

	public Number min = 0.0;
    public Number max = 1.0;
}
