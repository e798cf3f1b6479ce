/*
 * Base for the strategies that place an ImageFill in a shape; each subclass reports its
 * ImageMethodType code and computes a new fill from the shape's bounds. The align and valign
 * strings are read by subclasses, where "middle" and "end" are recognised and anything else means
 * start.
 */
package com.ibm.vis.engine.internal.image;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeNearShape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.geom.Rect;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public abstract class ImageMethod {

  protected String align;
  protected String valign;

  protected ImageMethod(String align, String valign) {
    this.align = align;
    this.valign = valign;
  }

  protected abstract int getType();

  public abstract ImageFill modifyFillForShape(ImageFill imageFill, Shape imageShape);

  /**
   * Poly shapes, and path shapes when filled, use their full bounds instead of the aligned label
   * bounds.
   */
  protected final Rect getImageShapeBounds(Shape shape) {
    if (shape.getType() == ShapeType.poly
        || (shape.getType() == ShapeType.path && shape.isFilled())) {
      return shape.getBounds();
    }
    else {
      return getShapeBounds(shape);
    }
  }

  protected final Rect getShapeBounds(Shape shape) {
    // The label shape is requested with "inside" placement on both axes and this method's
    // alignment; its bounds become the image area.
    Shape labelShape = ShapeNearShape.getLabelShape(shape, align, valign,
        "inside", "inside");
    return labelShape.getBounds();
  }
}
