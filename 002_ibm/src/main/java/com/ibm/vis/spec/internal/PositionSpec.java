/*
 * Holds a field reference, an untyped value, a derived value, a span and an includeInRange flag
 * that starts false. It registers under "PositionSpec" when the class initializes.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class PositionSpec extends MappedJSONObject{
	
	static{
		register( "PositionSpec", PositionSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "PositionSpec";
	}

	

	public FieldValueRefSpec field;
    public Object value;
    public Number span;
    public Boolean includeInRange = false;
    public DerivedValueSpec derivedValue;
}
