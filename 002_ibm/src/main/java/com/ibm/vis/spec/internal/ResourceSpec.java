/*
 * Describes a resource by id, type, an array of URIs and an embedded data string. It registers
 * under "ResourceSpec" when the class initializes and has no dynamic type table.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ResourceSpec extends MappedJSONObject{
	
	static{
		register( "ResourceSpec", ResourceSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "ResourceSpec";
	}

	

	public String type;
    public String[] URIs;
    public String id;
    public String embeddedData;
}
