/*
 * Holds a numeric and a scientific pattern string as a MappedJSONObject registered as
 * "ZeroFormatSpec" when the class loads; getSpecClassDynamicTypes returns null, declaring no
 * dynamic field types.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ZeroFormatSpec extends MappedJSONObject {
    
	public String numericPattern;
	public String scientificPattern;
	
	static {
    	MappedJSONObject.register( "ZeroFormatSpec", ZeroFormatSpec.class);
    }
    
    public ZeroFormatSpec(){
    }
    
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
        // no dynamic types to initiate for this class.
        return null;
    }
    
    public String getClassName() {
        return "ZeroFormatSpec";
    }
}
