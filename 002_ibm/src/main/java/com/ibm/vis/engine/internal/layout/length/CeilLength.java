package com.ibm.vis.engine.internal.layout.length;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Represents a length that is the ceil of its child length
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
final class CeilLength implements Length {

  private final Length child;

  /**
   * @param child
   *          the sole child
   */
  public CeilLength(Length child) {
    this.child = child;
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.length.Length#resolve(double, double) */
  @Override
  public double resolve(double parDim, double overallDim) {
    // Rounds up after resolving, so the result depends on the parent and overall sizes given.
    return Math.ceil(child.resolve(parDim, overallDim));
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.length.Length#isNegative() */
  @Override
  public boolean isNegative() {
    // The sign is reported from the child, since ceil never moves a negative value above zero,
    // except for values in (-1, 0).
    return child.isNegative();
  }

}
