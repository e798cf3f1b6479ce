/*
 * Pairs a target string with a StyleSpec in a MappedJSONObject registered as "TargetedStyleSpec"
 * when the class loads; getSpecClassDynamicTypes returns null, declaring no dynamic field types.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class TargetedStyleSpec extends MappedJSONObject {
    
    public String target;
    public StyleSpec style;
    
    static {
    	MappedJSONObject.register( "TargetedStyleSpec", TargetedStyleSpec.class);
    }
    
    public TargetedStyleSpec(){
    }
    
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
        // no dynamic types to initiate for this class.
        return null;
    }
    
    public String getClassName() {
        return "TargetedStyleSpec";
    }
}
