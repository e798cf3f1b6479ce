/*
 * Wrapper spec whose only field, aesthetic, holds an AestheticRefSpec; it is registered under its
 * class name at load, and its dynamic-type lookup returns null.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class AestheticReferenceSpec extends MappedJSONObject {    
    static {
        register("AestheticReferenceSpec", AestheticReferenceSpec.class);    
    }
    
    public AestheticRefSpec aesthetic;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "AestheticReferenceSpec";
    }
}
