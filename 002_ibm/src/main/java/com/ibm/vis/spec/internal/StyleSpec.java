/*
 * Holds style settings as public fields of a MappedJSONObject, several of them typed Object so
 * they can hold more than one spec kind. Loading the class registers it as "StyleSpec" and fills a
 * static table that maps those field names to the spec class names allowed for them;
 * getSpecClassDynamicTypes hands that table to the base class.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class StyleSpec extends MappedJSONObject {

    public AccessibilityStyleSpec accessibility;
    public String align;
    public String alignEdge;
    public Object angle;
    public Object cornerRadius;
    public Object fill;
    public Object height;
    public EffectSpec effect;
    public FontSpec font;
    public Object outline;
    public String outlineMethod;
    public Object padding;
    public String endArrow;
    public String startArrow;
    public String location;
    public Object size;
    public Boolean snap;
    public Object width;
    public StrokeSpec stroke;
    public ImageSpec image;
    public Object symbol;
    public String valign;
    
    /**
     * Field name to candidate spec class names; one table shared by every instance and filled once
     * in the static initializer.
     */
    private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();

    static {
    	MappedJSONObject.register( "StyleSpec", StyleSpec.class);
        initLocalDynamicTypes();
    }
        
    private static void initLocalDynamicTypes() {
        localDynamicTypes.put("padding", new String[] {"PaddingSpec"});
        localDynamicTypes.put("size", new String[] {"PreferredSizeSpec"});
        localDynamicTypes.put("outline", new String[] {"ColorSpec"});
        // fill is the only entry with two candidates, ColorSpec or FillSpec.
        localDynamicTypes.put("fill", new String[] {"ColorSpec", "FillSpec"});
        localDynamicTypes.put("width", new String[] {"PreferredSizeSpec"});
        localDynamicTypes.put("height", new String[] {"PreferredSizeSpec"});
        localDynamicTypes.put("symbol", new String[] {"SymbolSpec"});
    }
    
    public StyleSpec(){
    }
    
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
        return localDynamicTypes;
    }
    
    public String getClassName() {
        return "StyleSpec";
    }
}
