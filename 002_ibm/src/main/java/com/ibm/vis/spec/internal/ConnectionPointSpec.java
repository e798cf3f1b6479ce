/*
 * Spec holding a FieldValueRefSpec field and a string value; AttachmentPointsSpec uses it for its
 * in and out points, and its dynamic-type lookup returns null.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ConnectionPointSpec extends MappedJSONObject {    
    static {
        register("ConnectionPointSpec", ConnectionPointSpec.class);    
    }
    
    public FieldValueRefSpec field;
    public String value;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "ConnectionPointSpec";
    }
}
