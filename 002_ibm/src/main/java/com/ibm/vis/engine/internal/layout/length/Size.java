package com.ibm.vis.engine.internal.layout.length;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.PaddingSpec;

/**
 * Represents a size using a {@link Length} for the width and height.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public final class Size {

  /**
   * The zero {@link Size}.
   */
  public static final Size ZERO = makeFixed(0.0, 0.0);

  /**
   * The unlimited {@link Size}.
   */
  public static final Size UNLIMITED = makeFixed(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

  private final Length width;

  private final Length height;

  /**
   * Creates a {@link Size} with the specified lengths.
   * 
   * @param width
   *          the width of the size
   * @param height
   *          the height of the size
   */
  public Size(Length width, Length height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Creates a {@link Size} with the specified fixed size.
   * 
   * @param fixedWidth
   *          the fixed width of the size
   * @param fixedHeight
   *          the fixed height of the size
   * @return the newly created {@link Size}
   */
  public static Size makeFixed(double fixedWidth, double fixedHeight) {
    return new Size(Lengths.makeFixed(fixedWidth), Lengths.makeFixed(fixedHeight));
  }

  /**
   * Creates a new size with the width and height ceiled.
   * 
   * @param size
   *          the original size
   * @return the newly created size
   */
  public static Size ceil(final Size size) {
    return new Size(Lengths.ceil(size.width), Lengths.ceil(size.height));
  }

  /**
   * Creates a new {@link Size} with the max of each width and height.
   * 
   * @param first
   *          the first {@link Size}
   * @param second
   *          the second {@link Size}
   * @return the newly created {@link Size}
   */
  public static Size max(final Size first, final Size second) {
    return new Size(Lengths.max(first.width, second.width), Lengths.max(first.height, second.height));
  }

  /**
   * Creates a new {@link Size} with the sum of each width and height components.
   * 
   * @param first
   *          the first {@link Size}
   * @param second
   *          the second {@link Size}
   * @return the newly created {@link Size}
   */
  public static Size sum(final Size first, final Size second) {
    return new Size(Lengths.sum(first.width, second.width), Lengths.sum(first.height, second.height));
  }

  /**
   * Gets the width of the size
   * 
   * @return the width
   */
  public Length getWidth() {
    return width;
  }

  /**
   * Gets the height of the size
   * 
   * @return the height
   */
  public Length getHeight() {
    return height;
  }

  /**
   * Compute the actual concrete {@link Dim} for the size.
   * 
   * @param parentSize
   *          the parent size (for parent-size-relative lengths (relative to the parent))
   * @param overallSize
   *          the size of the entire drawable (for fraction-size-relative lengths)
   * @return a {@link Dim} whose width and length are the concrete width and height for the {@link Size}
   */
  public Dim toDim(Dim parentSize, Dim overallSize) {
    // Fraction lengths scale these dimensions, so they must be non-negative. This is only checked
    // when assertions are enabled.
    assert parentSize.getWidth() >= 0 && parentSize.getHeight() >= 0;
    assert overallSize.getWidth() >= 0 && overallSize.getHeight() >= 0;

    final double resolvedWidth = width.resolve(parentSize.getWidth(), overallSize.getWidth());
    final double resolvedHeight = height.resolve(parentSize.getHeight(), overallSize.getHeight());
    return new Dim(resolvedWidth, resolvedHeight);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object) */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ( !(o instanceof Size)) {
      return false;
    }

    final Size size = (Size) o;

    // Compares structure, not resolved value, so 10px and a sum of 5px and 5px built as different
    // kinds may compare unequal.
    if ( !height.equals(size.height)) {
      return false;
    }
    if ( !width.equals(size.width)) {
      return false;
    }

    return true;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode() */
  @Override
  public int hashCode() {
    int result = width.hashCode();
    result = 31 * result + height.hashCode();
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString() */
  @Override
  public String toString() {
    return width + " x " + height; //$NON-NLS-1$
  }

  /**
   * Pads this size with the given padding.
   * 
   * @param padding
   *          the padding (should be parsable by {@link Lengths#fromSpec(Object)} or a padding spec
   * @return the new padded size
   */
  public Size pad(Object padding) {
    Length rightPadding = Lengths.ZERO;
    Length leftPadding = Lengths.ZERO;
    Length bottomPadding = Lengths.ZERO;
    Length topPadding = Lengths.ZERO;

    // A PaddingSpec may set each side separately, and missing sides stay zero. Any other value is
    // parsed once and applied to all four sides.
    if (padding instanceof PaddingSpec) {
      final PaddingSpec spec = (PaddingSpec) padding;

      if (spec.right != null) {
        rightPadding = Lengths.fromSpec(spec.right);
      }
      if (spec.left != null) {
        leftPadding = Lengths.fromSpec(spec.left);
      }
      if (spec.top != null) {
        topPadding = Lengths.fromSpec(spec.top);
      }
      if (spec.bottom != null) {
        bottomPadding = Lengths.fromSpec(spec.bottom);
      }

    } else {
      final Length resolvedPadding = Lengths.fromSpec(padding);
      rightPadding = resolvedPadding;
      leftPadding = resolvedPadding;
      bottomPadding = resolvedPadding;
      topPadding = resolvedPadding;
    }

    // The width is padded by left and right, and the height by top and bottom. The parameter order
    // of padLength does not affect the sum.
    final Length newWidth = padLength(width, rightPadding, leftPadding);
    final Length newHeight = padLength(height, topPadding, bottomPadding);

    return new Size(newWidth, newHeight);
  }

  /**
   * For a fixed content length, fraction padding is a share of the padded total, so total =
   * (content + fixed pads) / (1 - fractions). For example, 80px with 10% on each side gives 80 /
   * 0.8 = 100. A fraction sum of 1 divides by zero and gives infinity. Parent and overall
   * fractions are added together without distinction.
   */
  private static Length padLength(Length unpaddedLength, Length left, Length right) {

    if (unpaddedLength instanceof FixedLength) {
      double fraction = 0;
      double fixedLength = ((FixedLength) unpaddedLength).getValue();

      if (left instanceof FixedLength) {
        final double leftValue = ((FixedLength) left).getValue();
        fixedLength += leftValue;
      } else if (left instanceof FractionParentLength) {
        final double leftValue = ((FractionParentLength) left).getValue();
        fraction += leftValue;
      } else if (left instanceof FractionOverallLength) {
        final double leftValue = ((FractionOverallLength) left).getValue();
        fraction += leftValue;
      } else {
        // Only plain fixed or fraction pads can be folded into a fixed length here. Composite pads
        // are rejected.
        throw new EngineException("Size#padLength was called with an unknown pad type (not fixed value, fraction, or percent)", //$NON-NLS-1$
            ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);
      }

      if (right instanceof FixedLength) {
        final double rightValue = ((FixedLength) right).getValue();
        fixedLength += rightValue;
      } else if (right instanceof FractionParentLength) {
        final double rightValue = ((FractionParentLength) right).getValue();
        fraction += rightValue;
      } else if (right instanceof FractionOverallLength) {
        final double rightValue = ((FractionOverallLength) right).getValue();
        fraction += rightValue;
      } else {
        throw new EngineException("Size#padLength was called with an unknown pad type (not fixed value, fraction, or percent)", //$NON-NLS-1$
            ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);
      }

      return new FixedLength(fixedLength / (1 - fraction));
    } else {
      // A non-fixed content length is summed with the pads directly, so fractional pads are not
      // scaled as a share of the total.
      return Lengths.sum(unpaddedLength, Lengths.sum(left, right));
    }
  }

}
