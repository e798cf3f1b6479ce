/*
 * Holds numeric min and max bounds, which SpanSpec uses as its outRange field.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

public class SpanOutRangeSpec extends MappedJSONObject {

  public SpanOutRangeSpec()
  {
    super();
  }

  public Number min;
  public Number max;
}
