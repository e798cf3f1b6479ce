/*
 * Shrinks plotted shapes into the node, leaving a margin on each side given as a fraction of the
 * node size. Area shapes are scaled and shifted. Glyph-like shapes keep their size and only move
 * their center to where the scaled position would put it.
 */
package com.ibm.vis.engine.internal.grammar.coordinate;

import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;

/**
 * Shrinks the size of a visualization inside its coordinate frame.
 * Glyph-like shapes are moved without being resized.
 * Inset sizes are specified as a fraction of the total size, left/right/top/bottom
 * order.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class InsetTransform extends CoordinateTransform {
  private final double left;
  private final double right;
  private final double top;
  private final double bottom;

  /**
   * A null inset means zero on that side, so all-null arguments leave shapes where they are.
   */
  public InsetTransform(Number left, Number right, Number top, Number bottom) {
    this.left = (left == null) ? 0 : left.doubleValue();
    this.right = (right == null) ? 0 : right.doubleValue();
    this.top = (top == null) ? 0 : top.doubleValue();
    this.bottom = (bottom == null) ? 0 : bottom.doubleValue();
  }

  @Override
  public boolean needsInsideAxes() {
    return true;
  }

  @Override
  protected Shape transformShape(Shape singleShape, Dim size, Scale[] scales) {
    if (singleShape.isGlyphLike()) {
      Point center = singleShape.getCenter();
      // Example: left 0.1, right 0.1 and width 200 map center x 100 to 100*0.8 + 20 = 100, and
      // center x 0 to 20.
      double x = center.getX() * (1 - left - right) + left * size.getWidth();
      double y = center.getY() * (1 - bottom - top) + top * size.getHeight();

      // A scale of 1 with the position difference as offset moves the glyph by exactly as far as
      // its center moved.
      singleShape.affine(1, x - center.getX(), 1, y - center.getY(), false);
    }
    else {
      singleShape.affine(1 - left - right, left * size.getWidth(), 1 - bottom - top, top * size.getHeight(), false);
    }

    return singleShape;
  }

  @Override
  public double[] inverseTransform(double[] in, Dim size, Scale[] scales) {
    // Undoes the offset and then the scale, writing into the caller's array and returning it.
    // in[0] is reversed with the top inset and height, in[1] with the left inset and width. If two
    // opposite insets sum to 1, the divisor is zero.
    in[0] = (in[0] - top * size.getHeight()) / (1 - bottom - top);
    in[1] = (in[1] - left * size.getWidth()) / (1 - left - right);

    return in;
  }

  @Override
  protected double calculateGapSize(double chartSize, int bars) {
    return 0;
  }

}
