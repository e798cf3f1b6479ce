/*
 * Holds locale, text direction, contextual and national shaping, and a mirror flag, registered
 * under "LocalizationSpec" when the class initializes.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class LocalizationSpec extends MappedJSONObject{
	
	static{
		register( "LocalizationSpec", LocalizationSpec.class);
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    // No field here has a dynamic type entry, so null is returned.
	    return null;
	}
	
	
	@Override
    public String getClassName(){
	    return "LocalizationSpec";
	}

	
    public ContextualShapingSpec contextualShaping;
    public String baseTextDirection;
    public NationalShapingSpec nationalShaping;
    public Boolean mirror;
    public String locale;
}
