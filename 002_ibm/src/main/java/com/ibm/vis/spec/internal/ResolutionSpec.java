/*
 * Holds one resolution step with a target, a method and sourcePath, sourceValue and
 * sourceParameter fields. When the class initializes, it registers under "ResolutionSpec". Its
 * dynamic type table lists ColorSpec, SizeSpec and FontSpec for sourceValue, the same names
 * ParameterSpec uses.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class ResolutionSpec extends MappedJSONObject{
	
	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();
	
	static{
		register( "ResolutionSpec", ResolutionSpec.class);
		initLocalDynamicTypes();
		
	}
	
	private static void initLocalDynamicTypes(){
		
		localDynamicTypes.put("sourceValue", new String[]{"ColorSpec", "SizeSpec", "FontSpec"});
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return localDynamicTypes;
	}
	
	
	@Override
    public String getClassName(){
	    return "ResolutionSpec";
	}

	

	public String target;
    public Object sourcePath;
    public String method;
    public Object sourceValue;
    public Object sourceParameter;
}
