/*
 * Holds a transform type string plus projection, polar and inset parameter specs as a
 * MappedJSONObject registered as "TransformSpec" when the class loads; getSpecClassDynamicTypes
 * returns null, declaring no dynamic field types.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class TransformSpec extends MappedJSONObject {
    
    public String type;
    public ProjectionParametersSpec projectionParameters;
    public PolarParametersSpec polarParameters;
    public InsetParametersSpec insetParameters;
    
    static {
    	MappedJSONObject.register( "TransformSpec", TransformSpec.class);
    }
    
    public TransformSpec(){
    }
    
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
        // no dynamic types to initiate for this class.
        return null;
    }
    
    public String getClassName() {
        return "TransformSpec";
    }
}
