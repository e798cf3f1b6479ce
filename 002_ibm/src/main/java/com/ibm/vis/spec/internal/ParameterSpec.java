/*
 * Describes one parameter: id, type, label, description, a required flag, resolution steps and
 * cases, a resolve order and a default value. When the class initializes, it registers under
 * "ParameterSpec". It also lists ColorSpec, SizeSpec and FontSpec for defaultValue in the table
 * that getSpecClassDynamicTypes returns.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class ParameterSpec extends MappedJSONObject{
	
	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();
	
	static{
		register( "ParameterSpec", ParameterSpec.class);
		initLocalDynamicTypes();
		
	}
	
	private static void initLocalDynamicTypes(){
		
		localDynamicTypes.put("defaultValue", new String[]{"ColorSpec", "SizeSpec", "FontSpec"});
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return localDynamicTypes;
	}
	
	
	@Override
    public String getClassName(){
	    return "ParameterSpec";
	}

	

	public String type;
    public ResolutionSpec[] resolution;
    public String description;
    public String label;
    public Boolean required;
    public ResolutionCasesSpec[] resolutionCases;
    public Object defaultValue;
    public Integer resolveOrder;
    public String id;
}
