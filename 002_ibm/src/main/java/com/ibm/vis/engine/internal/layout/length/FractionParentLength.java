package com.ibm.vis.engine.internal.layout.length;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * 
 * Represents a length as a fraction of the parent length.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
final class FractionParentLength implements Length {

  private final double value;

  /**
   * Constructs a new {@link FractionParentLength} that is a fraction of the parent length.
   * 
   * @param value
   *          the value of this fractional length
   */
  public FractionParentLength(double value) {
    this.value = value;
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.length.Length#resolve(double, double) */
  @Override
  public double resolve(double parDim, double overallDim) {
    // Value is a fraction, so 0.5 of a parent dimension of 300 resolves to 150.
    return value * parDim;
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.length.Length#isNegative() */
  @Override
  public final boolean isNegative() {
    // Checks the stored fraction, so the result is known without resolving against any dimension.
    return LengthMathUtil.isNegativeValue(value);
  }

  final double getValue() {
    return value;
  }

}
