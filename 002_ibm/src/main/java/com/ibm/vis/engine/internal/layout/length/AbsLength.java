package com.ibm.vis.engine.internal.layout.length;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Represents the magnitude of the child length
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
final class AbsLength implements Length {

  /**
   * May be any Length, including composites that cannot be folded into a single value.
   */
  private final Length operand;

  /**
   * @param operand
   *          the operand to find the abs of
   */
  public AbsLength(Length operand) {
    this.operand = operand;
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.length.Length#resolve(double, double) */
  @Override
  public double resolve(double parDim, double overallDim) {
    return Math.abs(operand.resolve(parDim, overallDim));
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.length.Length#isNegative() */
  @Override
  public boolean isNegative() {
    // Always false, because the resolved value is passed through Math.abs.
    return false;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString() */
  @Override
  public String toString() {
    return "abs(" + operand + ")"; //$NON-NLS-1$ //$NON-NLS-2$
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object) */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ( !(o instanceof AbsLength)) {
      return false;
    }
    final AbsLength other = (AbsLength) o;
    // Equal only when the operands are equal, so abs(x) and x are never equal even when x is
    // non-negative.
    return operand.equals(other.operand);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode() */
  @Override
  public int hashCode() {
    return operand.hashCode();
  }
}
