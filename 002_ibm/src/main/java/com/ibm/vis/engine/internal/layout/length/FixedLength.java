package com.ibm.vis.engine.internal.layout.length;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Represents a fixed length
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
final class FixedLength implements Length {

  private final double value;

  /**
   * Constructs a new {@link FixedLength}.
   * 
   * @param value
   *          the value of the fixed length
   */
  public FixedLength(double value) {
    this.value = value;
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.length.Length#resolve(double, double) */
  @Override
  public double resolve(double parDim, double overallDim) {
    // Both arguments are ignored, so the result is the same in any container.
    return value;
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.length.Length#isNegative() */
  @Override
  public boolean isNegative() {
    // The sign test is delegated to LengthMathUtil so every length kind checks negativity the same
    // way.
    return LengthMathUtil.isNegativeValue(value);
  }

  double getValue() {
    return value;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString() */
  @Override
  public String toString() {
    return value + "px"; //$NON-NLS-1$
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object) */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ( !(o instanceof FixedLength)) {
      return false;
    }
    final FixedLength other = (FixedLength) o;
    // Uses exact double comparison, so values that differ only by rounding are unequal.
    return value == other.value;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode() */
  @Override
  public int hashCode() {
    // The value is scaled by 1000 before truncating. For example, 1.5 hashes to 1500, and values
    // within 0.001 of each other can share a hash.
    return (int) (value * 1000);
  }

}
