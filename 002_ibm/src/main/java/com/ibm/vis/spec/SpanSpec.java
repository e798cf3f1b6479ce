/*
 * Holds a span's settings as typed fields: numeric bounds, tick spacing, category numbers, an
 * out-of-range SpanOutRangeSpec, and fit and unit strings.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

public class SpanSpec extends MappedJSONObject {

  public SpanSpec()
  {
    super();
  }

  public String method;
  public Number min;
  public Number max;
  public Number tickDelta;
  public Number minorDivisions;
  public Number [] categories;
  public SpanOutRangeSpec outRange;
  public String fit;
  public String unit;
}
