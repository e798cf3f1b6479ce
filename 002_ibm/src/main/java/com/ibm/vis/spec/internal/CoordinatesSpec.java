/*
 * Spec holding an array of DimensionSpec, a StyleSpec and an array of TransformSpec; it is
 * registered under its class name on load and returns a null dynamic-type map.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class CoordinatesSpec extends MappedJSONObject {    
    static {
        register("CoordinatesSpec", CoordinatesSpec.class);    
    }
    
    public DimensionSpec[] dimensions;
    public StyleSpec style;
    public TransformSpec[] transforms;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "CoordinatesSpec";
    }
}
