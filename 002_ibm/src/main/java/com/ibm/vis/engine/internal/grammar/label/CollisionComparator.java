/*
 * Orders collision items top to bottom by bounds y, then by x, then by index, so items at equal
 * positions still get a fixed order.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class CollisionComparator implements Comparator<CollisionItem> {
  @Override
  public int compare(CollisionItem a, CollisionItem b) {
    double yd = a.getOverallBounds().getY() - b.getOverallBounds().getY();
    if(yd!=0)
      return yd<0 ? -1 : 1;
    double xd = a.getOverallBounds().getX() - b.getOverallBounds().getX();
    if(xd!=0)
      return xd<0 ? -1 : 1;
    // Example: equal y and x with indices 3 and 5 give -2, so index 3 sorts first.
    return a.index()-b.index();
  }

}
