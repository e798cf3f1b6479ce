/*
 * Holds the four padding sides as untyped Object values, registered under "PaddingSpec" when the
 * class initializes.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class PaddingSpec extends MappedJSONObject{
	
	static{
		register( "PaddingSpec", PaddingSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "PaddingSpec";
	}

	

	/**
	 * Each side is Object-typed with no dynamic type entry, so the field type puts no limit on the
	 * value kind.
	 */
	public Object right;
    public Object bottom;
    public Object left;
    public Object top;
}
