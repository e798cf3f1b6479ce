/*
 * Holds shadow settings, registered under "ShadowSpec" when the class initializes. ColorSpec is
 * listed for the color field in its dynamic type table.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class ShadowSpec extends MappedJSONObject{
	
	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();
	
	static{
		register( "ShadowSpec", ShadowSpec.class);
		initLocalDynamicTypes();
		
	}
	
	private static void initLocalDynamicTypes(){
		
		localDynamicTypes.put("color", new String[]{"ColorSpec"});
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return localDynamicTypes;
	}
	
	
	@Override
    public String getClassName(){
	    return "ShadowSpec";
	}

	

	public Object stdDev;
    /**
     * The default is a string literal with r, g, b and a entries, not a ColorSpec instance.
     */
    public Object color = "{'r' : 255, 'g' : 255, 'b' : 0, 'a' : 1}";
    /**
     * The literal 2.0 is boxed to a Double and held as Object, and dy does the same.
     */
    public Object dx = 2.0;
    public Object dy = 2.0;
}
