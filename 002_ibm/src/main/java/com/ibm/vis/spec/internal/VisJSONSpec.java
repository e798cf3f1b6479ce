/*
 * Gathers version text, parameters, legends, localization, resources, size, style, titles,
 * grammar, data and augment sections as public fields of a MappedJSONObject registered as
 * "VisJSONSpec" when the class loads; it declares no dynamic field types.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class VisJSONSpec extends MappedJSONObject {
	public String version;
    public String description;
    public String copyright;
    public ParameterSpec[] parameters;
    public ParameterValueSpec[] parameterValues;
    public LegendSpec[] legends;
    /**
     * A new instance holds "right" here until something assigns the field.
     */
    public String legendPosition = "right";
    public LocalizationSpec localization;
    public ResourceSpec[] resource; 
    public SizeSpec size;
    public StyleSpec style;
    public TitleSpec[] titles;
    public GrammarSpec[] grammar;
    public DataSpec[] data;
    public AugmentSpec[] augment;

    static {
    	MappedJSONObject.register( "VisJSONSpec", VisJSONSpec.class);
    }
    
    public VisJSONSpec(){
    }

    @Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
        // no dynamic types to initiate for this class.
        return null;
    }
    
    public String getClassName() {
        return "VisJSONSpec";
    }
}
