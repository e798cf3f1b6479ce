/*
 * Spec with a single $ref string field, named with the dollar sign as written; it is registered by
 * class name when loaded and has no fields of varying type.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class AestheticRefSpec extends MappedJSONObject {    
    static {
        register("AestheticRefSpec", AestheticRefSpec.class);    
    }
    
    public String $ref;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "AestheticRefSpec";
    }
}
