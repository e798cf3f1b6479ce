/*
 * A plain node with public fields and no behavior: map holds child Branch nodes by string, list
 * holds Shape objects, and key holds a string. None of them is initialized, so each starts as
 * null.
 */
package com.ibm.vis.engine.internal.util;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;

import java.util.List;
import java.util.Map;

@Copyright(
    "\r\n\r\n" +
    "Licensed Materials - Property of IBM\r\n" + 
    "\r\n" + 
    "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
    "\r\n" + 
    "(C) Copyright IBM Corp. 2014\r\n" + 
    "\r\n" + 
    "US Government Users Restricted Rights - Use, duplication or\r\n" + 
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
    "\r\n")
public class Branch {
  public Map<String, Branch> map;
  public List<Shape> list;
  public String key;
}
