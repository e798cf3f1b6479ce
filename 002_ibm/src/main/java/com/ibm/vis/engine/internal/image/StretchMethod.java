/*
 * Stretches an image to the exact image bounds of its shape, ignoring the aspect ratio; alignment
 * matters only where those bounds come from the label shape.
 */
package com.ibm.vis.engine.internal.image;

import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

public class StretchMethod extends ImageMethod {

  public StretchMethod(String align, String valign) {
    super(align, valign);
  }

  protected int getType() {
    return ImageMethodType.stretch;
  }

  public ImageFill modifyFillForShape(ImageFill fill, Shape shape) {

    Rect clip = getImageShapeBounds(shape);

    double destX = clip.getX();
    double destY = clip.getY();
    double destW = clip.getWidth();
    double destH = clip.getHeight();

    return fill.createFillInBounds(destX, destY, destW, destH);
  }
}
