/*
 * Holds legend settings as public fields on a MappedJSONObject subclass. When the class
 * initializes, it calls register with the name "LegendSpec" and fills a static table. That table
 * lists spec class names for the Object-typed location field and the title array, and the base
 * class reaches it through getSpecClassDynamicTypes. Most fields start null, but method, multiline
 * and mirroredLabels start with defaults.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class LegendSpec extends MappedJSONObject{
	
	/**
	 * Declared above the static block so the map already exists when initLocalDynamicTypes fills
	 * it, because Java runs static initializers in text order.
	 */
	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();
	
	static{
		register( "LegendSpec", LegendSpec.class);
		initLocalDynamicTypes();
		
	}
	
	private static void initLocalDynamicTypes(){
		
		localDynamicTypes.put("location", new String[]{"BoundsSpec"});
		localDynamicTypes.put("title", new String[]{"ImageSpec", "FieldValueRefSpec", "ArgumentSpec", "StringValueSpec"});
		
	}
	
	@Override
    protected Map<String, String[]> getSpecClassDynamicTypes(){
	    return localDynamicTypes;
	}
	
	
	@Override
    public String getClassName(){
	    return "LegendSpec";
	}

	

	public String method = "simple";

	
    public StyleSpec markStyle;
    public Object[] title;
    public StyleSpec titleStyle;
    public Object location;
    public StyleSpec itemStyle;
    public StyleSpec labelStyle;
    public AestheticReferenceSpec[] aesthetics;
    public String orientation;
    public StyleSpec minorStyle;
    public Number maximumSwatches;
    public StyleSpec tickStyle;
    public String multiline = "consistent";
    public Number columns;
    public Number rows;
    public StyleSpec legendEntryStyle;
    public Number stripes;
    public Boolean mirroredLabels = false;
    public StyleSpec boundsStyle;
    public StyleSpec itemBoxStyle;
    public ScaleSpec scale;
    public ElementRefSpec[] elements;
    public StyleSpec lineStyle;
}
