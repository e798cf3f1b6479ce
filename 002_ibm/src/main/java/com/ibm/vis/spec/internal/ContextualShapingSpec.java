/*
 * Spec with a defaultContext string, set to "EUROPEAN" at construction, and a digits string array;
 * it is registered by class name on load and has no fields of varying type.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ContextualShapingSpec extends MappedJSONObject {    
    static {
        register("ContextualShapingSpec", ContextualShapingSpec.class);    
    }
    
    public String defaultContext = "EUROPEAN";
    public String[] digits;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "ContextualShapingSpec";
    }
}
