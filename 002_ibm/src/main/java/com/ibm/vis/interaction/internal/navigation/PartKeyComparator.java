/*
 * Orders string keys by the base-10 number that follows their first two characters, so keys sort
 * by numeric suffix rather than by text.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.IntegerUtil;

import java.util.Comparator;

/**
 * Comparator used for orders the parts 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class PartKeyComparator implements Comparator
{

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public int compare(Object o1, Object o2)
  {
    // The first two characters are dropped before parsing, so "ab12" yields 12.
    int lhs = IntegerUtil.parseInt(((String) o1).substring(2), 10).intValue();
    int rhs = IntegerUtil.parseInt(((String) o2).substring(2), 10).intValue();
    // For suffixes 3 and 10 this returns -7, placing the key ending in 3 first, whereas text order
    // would place "10" before "3".
    return lhs - rhs;
  }

}
