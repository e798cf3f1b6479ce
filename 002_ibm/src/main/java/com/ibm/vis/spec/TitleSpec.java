/*
 * Holds a title's type, its content items and two StyleSpec fields; addDynamicTypes ties each
 * content entry to ReferenceSpec.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

public class TitleSpec extends MappedJSONObject {

  public TitleSpec()
  {
    super();
  }

  public String type;
  public Object[] content;
  public StyleSpec style;
  public StyleSpec backgroundStyle;
  
  @Override
  protected void addDynamicTypes(HashMap<String, String[]> map) {
    map.put("content", new String[] { "com.ibm.vis.spec.ReferenceSpec" }); 
  }
}
