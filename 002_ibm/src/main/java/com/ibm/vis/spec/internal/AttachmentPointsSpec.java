/*
 * Spec holding an in and an out ConnectionPointSpec; it is registered by class name when the class
 * loads and returns null from getSpecClassDynamicTypes, since each field has a fixed type.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class AttachmentPointsSpec extends MappedJSONObject {    
    static {
        register("AttachmentPointsSpec", AttachmentPointsSpec.class);    
    }
    
    public ConnectionPointSpec inPoint;
    public ConnectionPointSpec outPoint;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "AttachmentPointsSpec";
    }
}
