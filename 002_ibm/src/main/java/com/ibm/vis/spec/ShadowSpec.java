/*
 * Holds a shadow's offsets, blur deviation and color as public fields; addDynamicTypes links the
 * color entry to ColorSpec as its candidate class.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

public class ShadowSpec extends MappedJSONObject
{

  public ShadowSpec()
  {
    super();
  }

  public Object dx;
  public Object dy;
  public Object stdDev;
  public Object color;
  
  @Override
  protected void addDynamicTypes(HashMap<String, String[]> map) {
    map.put("color", new String[] { "com.ibm.vis.spec.ColorSpec" }); 
  }
  
}
