/*
 * Spec pairing a color with a numeric offset. color is declared as Object, and the static
 * dynamic-type map names ColorSpec as its class; the map is filled once, after register has run.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class ColorOffsetSpec extends MappedJSONObject {    
    static {
        register("ColorOffsetSpec", ColorOffsetSpec.class);    
    }
    private static Map<String,String[]> localDynamicTypes = new HashMap<String,String[]>();
    private static void initLocalDynamicTypes() {
        localDynamicTypes.put("color", new String[] {"ColorSpec"});
    }
    static {
        initLocalDynamicTypes();
    }
    
    public Object color;
    public Number offset;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return localDynamicTypes;
    }
    public String getClassName() { 
        return "ColorOffsetSpec";
    }
}
