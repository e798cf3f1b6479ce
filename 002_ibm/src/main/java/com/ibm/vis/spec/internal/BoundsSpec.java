/*
 * Spec holding a center flag and six position or size fields declared as Object; with no
 * dynamic-type map, getSpecClassDynamicTypes returns null.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class BoundsSpec extends MappedJSONObject {    
    static {
        register("BoundsSpec", BoundsSpec.class);    
    }
    
    public Boolean center;
    public Object bottom;
    public Object top;
    public Object width;
    public Object height;
    public Object right;
    public Object left;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "BoundsSpec";
    }
}
