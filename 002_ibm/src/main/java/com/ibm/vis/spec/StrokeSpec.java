/*
 * Holds stroke settings; width and join are typed Object, while style and cap must be strings.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

public class StrokeSpec extends MappedJSONObject
{

  public StrokeSpec()
  {
    super();
  }

  public Object width;
  public String style;
  public String cap;
  public Object join;
}
