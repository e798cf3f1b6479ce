/*
 * Holds packing settings: a method, row and column counts and orders, a major setting and ellipsis
 * position and inclusion. It registers under "PackParametersSpec" when the class initializes and
 * returns null for its dynamic type table.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class PackParametersSpec extends MappedJSONObject{
	
	static{
		register( "PackParametersSpec", PackParametersSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "PackParametersSpec";
	}

	

	public String method;
    public Number ellipsisPosition;
    public String rowOrder;
    public String major;
    public String columnOrder;
    public Boolean includeEllipsis;
    public Number rows;
    public Number columns;
}
