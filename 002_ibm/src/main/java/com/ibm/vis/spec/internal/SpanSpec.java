/*
 * Holds one span's settings: a method, min and max, fit, tick delta, minor divisions, a unit,
 * categories with weights and an out-of-range spec. It registers under "SpanSpec" when the class
 * initializes. Its static table lists for the tickLabel array the same four spec class names that
 * LegendSpec lists for title.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpanSpec extends MappedJSONObject{
	
	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();
	
	static{
		register( "SpanSpec", SpanSpec.class);
		initLocalDynamicTypes();
		
	}
	
	private static void initLocalDynamicTypes(){
		
		localDynamicTypes.put("tickLabel", new String[]{"ImageSpec", "FieldValueRefSpec", "ArgumentSpec", "StringValueSpec"});
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return localDynamicTypes;
	}
	
	
	@Override
    public String getClassName(){
	    return "SpanSpec";
	}

	

	public Boolean ignoreZero;
    /**
     * Starts as "linear", while the other fields stay null until set.
     */
    public String method = "linear";
    public Number minorDivisions;
    public String fit;
    public Number min;
    public Number max;
    public String unit;
    public Object[] tickLabel;
    public Number tickDelta;
    public Number[] categories;
    public CategoryWeightsSpec categoryWeights;
    public SpanOutRangeSpec outRange;
}
