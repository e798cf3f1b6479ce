/*
 * Spec entry pairing a string key with a Boolean value, registered under its class name when the
 * class loads; getSpecClassDynamicTypes returns null because no field has a varying type.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class AccessibilityStateSpec extends MappedJSONObject {    
    static {
        register("AccessibilityStateSpec", AccessibilityStateSpec.class);    
    }
    
    public String key;
    public Boolean value;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "AccessibilityStateSpec";
    }
}
