/*
 * Holds three ReferenceSpec fields for a swim lane: its id, its maximum row value and its ideal
 * node count value.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

public class SwimLaneSpec extends MappedJSONObject
{

  public SwimLaneSpec()
  {
    super();
  }

  public ReferenceSpec id;
  public ReferenceSpec maxRowValue;
  public ReferenceSpec idealNodeCountValue;

}
