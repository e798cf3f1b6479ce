/*
 * Holds a title as a type, a content array and two StyleSpec values in a MappedJSONObject. The
 * static block registers the class as "TitleSpec", then records the spec class names allowed for
 * content items, which getSpecClassDynamicTypes returns.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class TitleSpec extends MappedJSONObject { 
    public String type;
    public Object[] content;
    public StyleSpec style;
    public StyleSpec backgroundStyle;
    
    private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();

    static {
    	MappedJSONObject.register( "TitleSpec", TitleSpec.class);
        initLocalDynamicTypes();
    }
        
    private static void initLocalDynamicTypes() {
        // Each content element may be any of these four spec kinds.
        String[] array = {"ImageSpec", "FieldValueRefSpec", "ArgumentSpec", "StringValueSpec"};
        localDynamicTypes.put("content", array);
    }
    
    public TitleSpec(){
    }
    
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
        return localDynamicTypes;
    }
    
    public String getClassName() {
        return "TitleSpec";
    }
}
