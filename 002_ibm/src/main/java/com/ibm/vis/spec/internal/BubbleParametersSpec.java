/*
 * Defines a mapped JSON spec class with one numeric threshold field, registered under its name
 * when the class loads.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class BubbleParametersSpec extends MappedJSONObject{
  static{
    // The registered name matches the string getClassName returns.
    MappedJSONObject.register("BubbleParametersSpec", BubbleParametersSpec.class);
  }
     
  public java.lang.Number threshold;
  
  @Override
  protected Map<String, String[]> getSpecClassDynamicTypes()
  {
    return null;
  }
  
  @Override
  public String getClassName()
  {
    return "BubbleParametersSpec";
  }
}
