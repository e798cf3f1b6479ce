/*
 * Holds one mapping's settings, registered under "MappingSpec" when the class initializes. The
 * Object-typed color and symbol fields each get one spec class name in the static table returned
 * by getSpecClassDynamicTypes. The at and size fields are Object-typed too but have no table
 * entry.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class MappingSpec extends MappedJSONObject{
	
	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();
	
	static{
		register( "MappingSpec", MappingSpec.class);
		initLocalDynamicTypes();
		
	}
	
	private static void initLocalDynamicTypes(){
		
		localDynamicTypes.put("color", new String[]{"ColorSpec"});
		localDynamicTypes.put("symbol", new String[]{"SymbolSpec"});
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return localDynamicTypes;
	}
	
	
	@Override
    public String getClassName(){
	    return "MappingSpec";
	}

	

	public String atLabel;
    public String text;
    public StyleSpec style;
    public Object at;
    public Object symbol;
    public Object size;
    public String pattern;
    public Number value;
    public Object color;
    public FontSpec font;
    public Boolean state;
    public Boolean visible;
}
