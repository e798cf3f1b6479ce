/*
 * Integer codes that each ImageMethod subclass returns from getType, one per placement method.
 */
package com.ibm.vis.engine.internal.image;

public interface ImageMethodType {

  public static final int fill    = 1000;
  public static final int fit     = 1001;
  public static final int icon    = 1002;
  public static final int stretch = 1003;
  public static final int texture = 1004;

}
