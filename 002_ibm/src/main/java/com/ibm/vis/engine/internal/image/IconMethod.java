/*
 * Places an image at its own size inside the label bounds of a shape, aligned by align and valign,
 * then adjusts clipping and highlighting for the result.
 */
package com.ibm.vis.engine.internal.image;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class IconMethod extends ImageMethod {

  public IconMethod(String align, String valign) {
    super(align, valign);
  }

  protected int getType() {
    return ImageMethodType.icon;
  }

  public ImageFill modifyFillForShape(ImageFill fill, Shape shape) {

    // Uses the label bounds for every shape type, unlike the methods that scale the image.
    Rect clip = getShapeBounds(shape);

    double destX;
    if ("middle".equals(align)) {
      // A 20-wide icon in bounds starting at x 100 with width 60 lands at 100 + (60 - 20) / 2 =
      // 120 when centred; "end" would give 160 - 20 = 140.
      destX = clip.getX() + (clip.getWidth() - fill.getWidth()) / 2.0;
    }
    else if ("end".equals(align)) {
      destX = clip.getMaxX() - fill.getWidth();
    }
    else {
      // start by default
      destX = clip.getX();
    }

    double destY;
    if ("middle".equals(valign)) {
      destY = clip.getY() + (clip.getHeight() - fill.getHeight()) / 2.0;
    }
    else if ("end".equals(valign)) {
      destY = clip.getMaxY() - fill.getHeight();
    }
    else {
      // start by default
      destY = clip.getY();
    }

    ImageFill imageFill = fill.createMovedFill(destX, destY);
    double x = imageFill.getX();
    double y = imageFill.getY();
    double w = imageFill.getWidth();
    double h = imageFill.getHeight();
    // no clipping needed when the icon lies fully inside the shape
    if (shape.contains(x, y) && shape.contains(x + w, y) && shape.contains(x, y + h)
        && shape.contains(x + w, y + h)) {
      imageFill = imageFill.createClippedFill(false);
    }
    // When the shape has an ID, the highlight ID is derived from it with BasicFactory.replace of
    // "S" by "I"; without an ID the fill keeps its previous highlight ID.
    String id = shape.getID();
    if (id != null) {
      imageFill = imageFill.createHighlightedFill(BasicFactory.replace(id, "S", "I"));
    }
    return imageFill;
  }
}
