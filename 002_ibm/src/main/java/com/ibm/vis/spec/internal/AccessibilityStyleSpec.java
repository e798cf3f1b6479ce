/*
 * Spec holding an ignore flag, role, label and hint strings, and an array of
 * AccessibilityStateSpec entries; it is registered by class name at load and declares no fields of
 * varying type.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class AccessibilityStyleSpec extends MappedJSONObject {    
    static {
        register("AccessibilityStyleSpec", AccessibilityStyleSpec.class);    
    }
    
    public Boolean ignore;
    public String role;
    public String label;
    public String hint;
    public AccessibilityStateSpec[] state;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "AccessibilityStyleSpec";
    }
}
