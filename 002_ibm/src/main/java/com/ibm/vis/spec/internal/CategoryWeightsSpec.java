/*
 * Spec pairing a categories field reference with a weights field reference, both
 * FieldValueRefSpec; it is registered under its class name at load and has a null dynamic-type
 * map.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class CategoryWeightsSpec extends MappedJSONObject {    
    static {
        register("CategoryWeightsSpec", CategoryWeightsSpec.class);    
    }
    
    public FieldValueRefSpec categories;
    public FieldValueRefSpec weights;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "CategoryWeightsSpec";
    }
}
