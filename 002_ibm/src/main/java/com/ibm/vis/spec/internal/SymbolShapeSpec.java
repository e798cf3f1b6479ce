/*
 * Holds one symbol shape, with bounds, style and path strings, as a MappedJSONObject registered as
 * "SymbolShapeSpec" when the class loads; it declares no dynamic field types.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class SymbolShapeSpec extends MappedJSONObject {
    
    public BoundsSpec bounds;
    public StyleSpec style;
    /**
     * Child shapes of this same type, so shapes can nest to any depth.
     */
    public SymbolShapeSpec[] shape;
    public String part;
    public String path;
    public String scaleDimensions;
    public String type;
    
    static {
    	MappedJSONObject.register( "SymbolShapeSpec", SymbolShapeSpec.class);
    }
    
    public SymbolShapeSpec(){
    }
    
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
        // no dynamic types to initiate for this class.
        return null;
    }
    
    public String getClassName() {
        return "SymbolShapeSpec";
    }
}
