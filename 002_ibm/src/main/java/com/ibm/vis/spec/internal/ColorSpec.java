/*
 * Spec holding twelve Number fields, a, r, g, b, h, s, l, v, dAlpha, dSaturation, dLightness and
 * dValue, all null until set; with no varying types, getSpecClassDynamicTypes returns null.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class ColorSpec extends MappedJSONObject {    
    static {
        register("ColorSpec", ColorSpec.class);    
    }
    
    public Number dAlpha;
    public Number a;
    public Number dSaturation;
    public Number s;
    public Number g;
    public Number r;
    public Number b;
    public Number dLightness;
    public Number l;
    public Number dValue;
    public Number v;
    public Number h;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return null;
    }
    public String getClassName() { 
        return "ColorSpec";
    }
}
