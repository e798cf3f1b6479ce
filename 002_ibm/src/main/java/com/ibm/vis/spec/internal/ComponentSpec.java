/*
 * Spec with a numeric value and a FieldValueRefSpec field reference; it is registered by its class
 * name when loaded and supplies no dynamic-type map.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ComponentSpec extends MappedJSONObject {    
    static {
        register("ComponentSpec", ComponentSpec.class);    
    }
    
    public Number value;
    public FieldValueRefSpec field;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "ComponentSpec";
    }
}
