/*
 * Holds tooltip content and the PartSpec it modifies as a MappedJSONObject registered as
 * "TooltipSpec"; the static block also records the spec class names allowed for content elements,
 * returned by getSpecClassDynamicTypes.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class TooltipSpec extends MappedJSONObject {
    
    public PartSpec modifies;
    public Object[] content;
    
    private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();

    static {
    	MappedJSONObject.register( "TooltipSpec", TooltipSpec.class);
        initLocalDynamicTypes();
    }
        
    private static void initLocalDynamicTypes() {
        // Same four candidate kinds that TitleSpec lists for its content.
        String[] array = {"ImageSpec", "FieldValueRefSpec", "ArgumentSpec", "StringValueSpec"};
        localDynamicTypes.put("content", array);
    }
    
    public TooltipSpec(){
    }
    
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
        return localDynamicTypes;
    }
    
    public String getClassName() {
        return "TooltipSpec";
    }
}
