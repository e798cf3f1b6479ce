/*
 * Spec for an axis, holding styles for its box, grid, lines, marks, ticks and title along with
 * layout flags. title is an Object array whose entries may be an ImageSpec, FieldValueRefSpec,
 * ArgumentSpec or StringValueSpec, as listed in the map that getSpecClassDynamicTypes returns.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class AxisSpec extends MappedJSONObject {    
    static {
        register("AxisSpec", AxisSpec.class);    
    }
    private static Map<String,String[]> localDynamicTypes = new HashMap<String,String[]>();
    private static void initLocalDynamicTypes() {
        localDynamicTypes.put("title", new String[] {"ImageSpec","FieldValueRefSpec","ArgumentSpec","StringValueSpec"});
    }
    static {
        initLocalDynamicTypes();
    }
    
    public Boolean alignWithOtherAxis;
    public StyleSpec boxStyle;
    public StyleSpec gridStyle;
    public GridBandSpec gridBand;
    public StyleSpec lineStyle;
    /**
     * Defaults at construction are method "auto", segmented and visible true and tickAs "normal";
     * the other Boolean flags start null.
     */
    public String method = "auto";
    public Boolean opposite;
    public Boolean outsideTickLabels;
    public PreferredSizeSpec preferredSize;
    public Boolean segmented = true;
    public Boolean visible = true;
    public StyleSpec markStyle;
    public StyleSpec minorStyle;
    public StyleSpec tickStyle;
    public String tickAs = "normal";
    public Object[] title;
    public StyleSpec titleStyle;
    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes() {
       return localDynamicTypes;
    }
    public String getClassName() { 
        return "AxisSpec";
    }
}
