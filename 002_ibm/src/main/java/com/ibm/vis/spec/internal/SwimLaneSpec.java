/*
 * Holds three field references of a swim lane as a MappedJSONObject, registered under the name
 * "SwimLaneSpec" when the class loads; getSpecClassDynamicTypes returns null, declaring no dynamic
 * field types.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class SwimLaneSpec extends MappedJSONObject {
	public FieldRefSpec id;
	public FieldRefSpec maxRowValue;
	public FieldRefSpec idealNodeCountValue;
	
	static {
    	MappedJSONObject.register( "SwimLaneSpec", SwimLaneSpec.class);
    }
    
    public SwimLaneSpec(){
    }
    
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
        // no dynamic types to initiate for this class.
        return null;
    }
    
    public String getClassName() {
        return "SwimLaneSpec";
    }
}
