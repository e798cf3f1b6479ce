/*
 * Holds tooltip content and the PartSpec it modifies; content entries may map to ReferenceSpec or
 * DerivedValueSpec, in that listed order.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

public class TooltipSpec extends MappedJSONObject {

  public TooltipSpec()
  {
    super();
  }

  public Object[] content;
  public PartSpec modifies;
  
  @Override
  protected void addDynamicTypes(HashMap<String, String[]> map) {
    map.put("content", new String[] { "com.ibm.vis.spec.ReferenceSpec", "com.ibm.vis.spec.DerivedValueSpec" });
  }
}
