/*
 * Holds label content and a field reference, and registers under "LevelsSpec" when the class
 * initializes. Its static table lists four spec class names for the labelContent array, and
 * getSpecClassDynamicTypes hands that table to the base class.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class LevelsSpec extends MappedJSONObject{
	
	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();
	
	static{
		register( "LevelsSpec", LevelsSpec.class);
		initLocalDynamicTypes();
		
	}
	
	private static void initLocalDynamicTypes(){
		
		localDynamicTypes.put("labelContent", new String[]{"ImageSpec", "FieldValueRefSpec", "ArgumentSpec", "StringValueSpec"});
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return localDynamicTypes;
	}
	
	
	@Override
    public String getClassName(){
	    return "LevelsSpec";
	}

	

	public Object[] labelContent;
    public FieldRefSpec field;
}
