/*
 * Gathers an element's visual style as public fields, some typed as nested specs and others as
 * Object. For the Object-typed fields, addDynamicTypes names the spec classes each one may hold;
 * fill is the only field given more than one.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

public class StyleSpec extends MappedJSONObject {

  public StyleSpec() {
    super();
  }
  
  public StrokeSpec stroke;

  public Object fill;
  public FontSpec font;
  public String align;
  public String alignEdge;

  public String valign;
  public Object padding;
  public EffectSpec effect;

  public String location;
  public String outlineMethod;
  public Object symbol;
  public Object width;
  public Object cornerRadius;
  public Object size;
  public Boolean snap;
  public Object height;
  public Object angle;
  public Object outline;
  public String startArrow;
  public String endArrow;
  
  /**
   * Each key is a field name and each array lists fully qualified class names for it; fill lists
   * ColorSpec before FillSpec, and the other six keys list one class each.
   */
  @Override
  protected void addDynamicTypes(HashMap<String, String[]> map) {
    map.put("padding", new String[] { "com.ibm.vis.spec.PaddingSpec" }); 
    map.put("size", new String[] { "com.ibm.vis.spec.PreferredSizeSpec" }); 
    map.put("outline", new String[] { "com.ibm.vis.spec.ColorSpec" }); 
    map.put("fill", new String[] { "com.ibm.vis.spec.ColorSpec", "com.ibm.vis.spec.FillSpec" }); 
    map.put("width", new String[] { "com.ibm.vis.spec.PreferredSizeSpec" }); 
    map.put("height", new String[] { "com.ibm.vis.spec.PreferredSizeSpec" }); 
    map.put("symbol", new String[] { "com.ibm.vis.spec.SymbolSpec" }); 
  }
}
