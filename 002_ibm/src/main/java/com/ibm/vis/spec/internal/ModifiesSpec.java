/*
 * Names a part and a type, with a flag for descendants. It registers under "ModifiesSpec" when the
 * class initializes and returns null for its dynamic type table.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ModifiesSpec extends MappedJSONObject{
	
	static{
		register( "ModifiesSpec", ModifiesSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "ModifiesSpec";
	}

	

	public String part;
    public String type;
    public Boolean descendants;
}
