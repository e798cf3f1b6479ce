/*
 * Holds a symbol as bounds, an array of SymbolShapeSpec and a scaleDimensions string in a
 * MappedJSONObject, registered as "SymbolSpec" when the class loads; it declares no dynamic field
 * types.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class SymbolSpec extends MappedJSONObject {
    
    public BoundsSpec bounds;
    public SymbolShapeSpec[] shape;
    public String scaleDimensions;
    
    static {
    	MappedJSONObject.register( "SymbolSpec", SymbolSpec.class);
    }
    
    public SymbolSpec(){
    }
    
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
        // no dynamic types to initiate for this class.
        return null;
    }
    
    public String getClassName() {
        return "SymbolSpec";
    }
}
