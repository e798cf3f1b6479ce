/*
 * Stacks every child of a frame in the same area: each child is laid out over the frame's whole
 * extent, clipped to its own specified bounds when it has any. getSizeInfo sizes the frame as the
 * per-axis maximum over its children, after modifyWithDefinedPositions has replaced or widened
 * each child's size from its bounds' width, height and edge offsets, with adjustDim doing the
 * per-axis arithmetic. The class keeps no fields, so one shared instance serves any frame.
 */
package com.ibm.vis.engine.internal.layout;

import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.layout.length.Length;
import com.ibm.vis.engine.internal.layout.length.Lengths;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;

/**
 * Layout used to place elements in identically sized larger sets of pixels
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class OverlayLayout implements ContentLayout {

  /**
   * Shared instance; sharing works because the layout has no fields.
   */
  public static final OverlayLayout INSTANCE = new OverlayLayout();

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.ContentLayout#getSizeInfo(com.ibm.vis.engine.internal.ContentFrame, java.lang.Double,
   * java.lang.Double) */
  @Override
  public SizeInfo getSizeInfo(ContentFrame contentFrame, Double availableWidth, Double availableHeight) {
    // Starting at zero means a frame with no children reports zero for all three sizes.
    Size minimumSize = Size.ZERO;
    Size preferredSize = Size.ZERO;
    Size maximumSize = Size.ZERO;

    for (final ContentFrame child : contentFrame.getChildren()) {
      final SizeInfo sizes = child.getSizeInfo(availableWidth, availableHeight);
      final Bounds bounds = child.getSpecifiedBounds();

      // The same bounds are applied to minimum, preferred and maximum alike, so a specified width
      // replaces all three.
      minimumSize = Size.max(minimumSize, modifyWithDefinedPositions(sizes.getMinimum(), bounds));
      preferredSize = Size.max(preferredSize, modifyWithDefinedPositions(sizes.getPreferred(), bounds));
      maximumSize = Size.max(maximumSize, modifyWithDefinedPositions(sizes.getMaximum(), bounds));
    }

    // Arguments go in SizeInfo's constructor order: preferred, minimum, maximum.
    return new SizeInfo(preferredSize, minimumSize, maximumSize);
  }

  /* (non-Javadoc)
   * @see com.ibm.vis.engine.internal.layout.ContentLayout#layout(com.ibm.vis.engine.internal.ContentFrame, com.ibm.vis.geom.Dim,
   * com.ibm.vis.geom.Dim) */
  @Override
  public void layout(ContentFrame contentFrame, Dim parentSize, Dim overallSize) {
    final Dim size = contentFrame.getExtent();
    // The area starts at the origin, so children are placed in this frame's own coordinates.
    final Rect rect = new Rect(0.0, 0.0, size.getWidth(), size.getHeight());
    for (final ContentFrame child : contentFrame.getChildren()) {
      final Bounds bounds = child.getSpecifiedBounds();
      if (bounds != null) {
        // The bounds are resolved against this frame's extent, and intersecting keeps the child
        // within that extent.
        child.layoutWithBounds(rect.makeIntersection(bounds.getRect(size)), parentSize, overallSize);
      } else {
        child.layoutWithBounds(rect, parentSize, overallSize);
      }
    }
  }

  private static Size modifyWithDefinedPositions(Size defaultSize, Bounds bounds) {
    // Children without bounds keep their own measured size.
    if (bounds == null) {
      return defaultSize;
    }

    // Specified width and height override the measured values; edge offsets stay null when absent
    // so adjustDim can tell missing from zero.
    Length width = defaultSize.getWidth();
    Length height = defaultSize.getHeight();
    Length left = null;
    Length top = null;
    Length right = null;
    Length bottom = null;

    final Object specWidth = bounds.getValue("width"); //$NON-NLS-1$
    if (specWidth != null) {
      width = Lengths.fromSpec(specWidth);
    }
    final Object specHeight = bounds.getValue("height"); //$NON-NLS-1$
    if (specHeight != null) {
      height = Lengths.fromSpec(specHeight);
    }

    final Object specLeft = bounds.getValue("left"); //$NON-NLS-1$
    if (specLeft != null) {
      left = Lengths.fromSpec(specLeft);
    }
    final Object specRight = bounds.getValue("right"); //$NON-NLS-1$
    if (specRight != null) {
      right = Lengths.fromSpec(specRight);
    }

    final Object specTop = bounds.getValue("top"); //$NON-NLS-1$
    if (specTop != null) {
      top = Lengths.fromSpec(specTop);
    }
    final Object specBottom = bounds.getValue("bottom"); //$NON-NLS-1$
    if (specBottom != null) {
      bottom = Lengths.fromSpec(specBottom);
    }

    // Left and top act as the start edge, right and bottom as the end edge.
    final Length resultingWidth = adjustDim(width, left, right);
    final Length resultingHeight = adjustDim(height, top, bottom);

    return new Size(resultingWidth, resultingHeight);
  }

  /**
   * An end offset takes precedence over start: a negative end adds its magnitude to the dimension,
   * and a non-negative end becomes the dimension itself; otherwise a non-negative start is added.
   * With width 50px, right -20px gives 70px, right 100px gives 100px, and left 10px with no right
   * gives 60px.
   */
  private static Length adjustDim(Length dim, Length start, Length end) {
    Length resultingDim = dim;
    if (end != null) {
      if (end.isNegative()) {
        resultingDim = Lengths.sum(Lengths.abs(end), resultingDim);
      } else {
        resultingDim = end;
      }
    } else if (start != null && resultingDim != null && !start.isNegative()) {
      resultingDim = Lengths.sum(start, resultingDim);
    }
    return resultingDim;
  }
}
