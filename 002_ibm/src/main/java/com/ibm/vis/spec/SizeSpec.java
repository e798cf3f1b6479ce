/*
 * Holds a width and height pair, both typed Object, so any value kind fits.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

public class SizeSpec extends MappedJSONObject
{

  public SizeSpec()
  {
    super();
  }

  public Object width;
  public Object height;
}
