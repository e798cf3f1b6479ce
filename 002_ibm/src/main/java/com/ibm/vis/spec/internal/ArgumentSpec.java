/*
 * Spec pairing an args string with a StyleSpec; it is registered under its class name at load, and
 * with no fields of varying type its dynamic-type lookup returns null.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ArgumentSpec extends MappedJSONObject {    
    static {
        register("ArgumentSpec", ArgumentSpec.class);    
    }
    
    public String args;
    public StyleSpec style;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "ArgumentSpec";
    }
}
