/*
 * Holds stroke settings as public fields of a MappedJSONObject; loading the class registers it
 * under the name "StrokeSpec", and getSpecClassDynamicTypes returns null, declaring no dynamic
 * field types.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class StrokeSpec extends MappedJSONObject {
    public String cap;
    public Object join;
    public String style;
    public Object width;
    
    static {
    	MappedJSONObject.register( "StrokeSpec", StrokeSpec.class);
    }
    
    public StrokeSpec(){
    }
    
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
        // no dynamic types to initiate for this class.
        return null;
    }
    
    public String getClassName() {
        return "StrokeSpec";
    }
}
