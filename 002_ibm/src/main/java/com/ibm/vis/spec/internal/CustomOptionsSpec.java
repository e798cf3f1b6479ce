/*
 * Spec holding maxZoom, minZoom and tileSize numbers and a uri string, all null until set; it is
 * registered by class name at load and declares no fields of varying type.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class CustomOptionsSpec extends MappedJSONObject {    
    static {
        register("CustomOptionsSpec", CustomOptionsSpec.class);    
    }
    
    public Number maxZoom;
    public Number minZoom;
    public Number tileSize;
    public String uri;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "CustomOptionsSpec";
    }
}
