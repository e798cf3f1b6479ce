/*
 * Spec for an aesthetic with field, scale, palette, value and mapping settings. modifies,
 * nullValue and palette are declared as Object (palette as an array), and the static map names the
 * spec classes allowed for each: ModifiesSpec for modifies, and ColorSpec, StyleSpec, SymbolSpec
 * or FontSpec for nullValue and the palette entries. getSpecClassDynamicTypes returns that map.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class AestheticSpec extends MappedJSONObject {    
    static {
        register("AestheticSpec", AestheticSpec.class);    
    }
    /**
     * Static and shared by every instance; the second static block fills it once, after register
     * has run.
     */
    private static Map<String,String[]> localDynamicTypes = new HashMap<String,String[]>();
    private static void initLocalDynamicTypes() {
        localDynamicTypes.put("modifies", new String[] {"ModifiesSpec"});
        localDynamicTypes.put("nullValue", new String[] {"ColorSpec","StyleSpec","SymbolSpec","FontSpec"});
        localDynamicTypes.put("palette", new String[] {"ColorSpec","StyleSpec","SymbolSpec","FontSpec"});
    }
    static {
        initLocalDynamicTypes();
    }
    
    public FieldValueRefSpec field;
    public String id;
    public String key;
    public Object modifies;
    public Object nullValue;
    public Object[] palette;
    public ScaleSpec scale;
    public Number value;
    public MappingSpec[] mapping;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return localDynamicTypes;
    }
    public String getClassName() { 
        return "AestheticSpec";
    }
}
