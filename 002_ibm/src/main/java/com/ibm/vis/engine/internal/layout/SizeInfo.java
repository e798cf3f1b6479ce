package com.ibm.vis.engine.internal.layout;

import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.geom.Dim;

/**
 * Contains the minimum, maximum, and preferred sizes for an element
 * 
 */
public class SizeInfo {

  private final Size minimum;

  private final Size maximum;

  private final Size preferred;

  /**
   * @param preferred
   * @param minimum
   * @param maximum
   */
  public SizeInfo(Size preferred, Size minimum, Size maximum) {
    this.preferred = preferred;
    this.minimum = minimum;
    this.maximum = maximum;
  }

  /**
   * @return the minimum
   */
  public Size getMinimum() {
    return minimum;
  }

  /**
   * @return the maximum
   */
  public Size getMaximum() {
    return maximum;
  }

  /**
   * @return the preferred size
   */
  public Size getPreferred() {
    return preferred;
  }

  /**
   * Computes the constrained preferred size.
   * 
   * @param parentSize
   *          the size of the parent
   * @param overallSize
   *          the size of the space containing the parent
   * @return the constrained preferred size
   */
  public Dim getConstrainedPreferred(Dim parentSize, Dim overallSize) {
    // All three sizes are resolved against the same parent and overall dimensions before clamping.
    final Dim prefDim = preferred.toDim(parentSize, overallSize);
    final Dim minimumDim = minimum.toDim(parentSize, overallSize);
    final Dim maximumDim = maximum.toDim(parentSize, overallSize);

    // Clamps preferred to maximum first, then raises it to minimum, so minimum wins when min >
    // max. For example, pref 80, max 60, min 70 gives 70.
    final double constrainedWidth = Math.max(Math.min(prefDim.getWidth(), maximumDim.getWidth()), minimumDim.getWidth());
    final double constrainedHeight = Math.max(Math.min(prefDim.getHeight(), maximumDim.getHeight()), minimumDim.getHeight());

    return new Dim(constrainedWidth, constrainedHeight);
  }

}
