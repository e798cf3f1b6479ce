/*
 * Spec for an augment step, holding source and target data, key lists, method and transform.
 * source is declared as Object, and the dynamic-type map allows a ResourceSpec or a
 * ResourceRefSpec there.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class AugmentSpec extends MappedJSONObject {    
    static {
        register("AugmentSpec", AugmentSpec.class);    
    }
    private static Map<String,String[]> localDynamicTypes = new HashMap<String,String[]>();
    private static void initLocalDynamicTypes() {
        localDynamicTypes.put("source", new String[] {"ResourceSpec","ResourceRefSpec"});
    }
    static {
        initLocalDynamicTypes();
    }
    
    /**
     * Defaults set at construction are includeInRange false, thinningDistanceFraction 0.001 and
     * transform "dateline"; the other fields start null.
     */
    public Boolean includeInRange = false;
    public String method;
    public String[] sourceKeys;
    public FieldRefSpec[] dataKeys;
    public FieldSpec[] sourceFields;
    public DataRefSpec target;
    public Object source;
    public Number thinningDistanceFraction = 0.001;
    public String transform = "dateline";
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return localDynamicTypes;
    }
    public String getClassName() { 
        return "AugmentSpec";
    }
}
