/*
 * Holds scale settings: padding, local and reverse flags, a span list and a category structure. It
 * registers under "ScaleSpec" when the class initializes. Its static table names PaddingSpec as
 * the one spec class for the Object-typed padding field.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class ScaleSpec extends MappedJSONObject{
	
	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();
	
	static{
		register( "ScaleSpec", ScaleSpec.class);
		initLocalDynamicTypes();
		
	}
	
	private static void initLocalDynamicTypes(){
		
		localDynamicTypes.put("padding", new String[]{"PaddingSpec"});
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return localDynamicTypes;
	}
	
	
	@Override
    public String getClassName(){
	    return "ScaleSpec";
	}

	

	public Object padding;
    public Boolean local;
    public SpanSpec[] spans;
    public CategoryStructureSpec categoryStructure;
    public Boolean reverse;
}
