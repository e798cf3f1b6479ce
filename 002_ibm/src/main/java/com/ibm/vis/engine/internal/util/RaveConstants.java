/*
 * Holds shared string constants and no behavior. Some are key names such as transform, type,
 * children, clip, outline, width and height, and others are short tokens. As static final String
 * literals they are compile-time constants, inlined into the classes that use them. A changed
 * value therefore reaches those classes only when they are recompiled.
 */
package com.ibm.vis.engine.internal.util;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright(
    "\r\n\r\n" +
    "Licensed Materials - Property of IBM\r\n" + 
    "\r\n" + 
    "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
    "\r\n" + 
    "(C) Copyright IBM Corp. 2013,2014\r\n" + 
    "\r\n" + 
    "US Government Users Restricted Rights - Use, duplication or\r\n" + 
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
    "\r\n")
public class RaveConstants {

  public static final String TITLE_PREFIX = "D";
  public static final String TRANSFORM = "transform";
  public static final String TYPE = "type";
  public static final String CHILDREN = "children";
  public static final String CLIP = "clip";
  public static final String LB = "LB";
  public static final String AXIS_SEPARATOR ="A";
  public static final String SHAPE_SEPARATOR ="S";
  public static final String ELEMENT_SEPARATOR ="E";
  /**
   * "L" is also the first letter of LABEL_LINE_SEPARATOR "LN" and of LB.
   */
  public static final String LABEL_SEPARATOR = "L";
  public static final String LABEL_LINE_SEPARATOR ="LN";
  public static final String OUTLINE ="outline";
  public static final String WIDTH = "width";
  public static final String HEIGHT ="height";
  public static final String LABEL_PRODUCER_SEPARATOR ="P";
  
}
