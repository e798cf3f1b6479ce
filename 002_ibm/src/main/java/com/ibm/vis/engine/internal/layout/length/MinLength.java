package com.ibm.vis.engine.internal.layout.length;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Represents the minimum length of two child lengths.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
final class MinLength implements Length {

  private final Length first;

  private final Length second;

  /**
   * @param first
   *          the first child length
   * @param second
   *          the second child length
   */
  public MinLength(Length first, Length second) {
    // Both children must be non-negative, which is why isNegative can always return false.
    assert !first.isNegative();
    assert !second.isNegative();

    this.first = first;
    this.second = second;
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.length.Length#resolve(double, double) */
  @Override
  public double resolve(double parDim, double overallDim) {
    // Both children are resolved on every call. Nothing is cached.
    return Math.min(first.resolve(parDim, overallDim), second.resolve(parDim, overallDim));
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.length.Length#isNegative() */
  @Override
  public boolean isNegative() {
    return false;
  }

}
