package com.ibm.vis.engine.internal.layout.length;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Represents a fraction of the size of the overall container that an item is in
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
final class FractionOverallLength implements Length {

  private final double value;

  /**
   * Constructs a new {@link FractionOverallLength} that is a fraction of the enclosing region.
   * 
   * @param value
   *          the value of the fractional length
   */
  public FractionOverallLength(double value) {
    this.value = value;
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.length.Length#resolve(double, double) */
  @Override
  public double resolve(double parDim, double overallDim) {
    // Value is a fraction, not a percentage, so 0.25 of an overall dimension of 400 resolves to
    // 100.
    return overallDim * value;
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.length.Length#isNegative() */
  @Override
  public boolean isNegative() {
    // Checks the stored fraction, so the result is known without resolving against any dimension.
    return LengthMathUtil.isNegativeValue(value);
  }

  double getValue() {
    return value;
  }

}
