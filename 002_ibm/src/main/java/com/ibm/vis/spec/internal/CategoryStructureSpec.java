/*
 * Spec for category layout, holding alignment, gap, nesting and width. gap and width are declared
 * as Object, and the dynamic-type map names PreferredSizeSpec for both.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class CategoryStructureSpec extends MappedJSONObject {    
    static {
        register("CategoryStructureSpec", CategoryStructureSpec.class);    
    }
    private static Map<String,String[]> localDynamicTypes = new HashMap<String,String[]>();
    private static void initLocalDynamicTypes() {
        localDynamicTypes.put("width", new String[] {"PreferredSizeSpec"});
        localDynamicTypes.put("gap", new String[] {"PreferredSizeSpec"});
    }
    static {
        initLocalDynamicTypes();
    }
    
    /**
     * Defaults at construction are align "start" and nest false; gap and width start null.
     */
    public String align = "start";
    public Object gap;
    public Boolean nest = false;
    public Object width;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return localDynamicTypes;
    }
    public String getClassName() { 
        return "CategoryStructureSpec";
    }
}
