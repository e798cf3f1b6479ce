/*
 * Scales an image to fit wholly inside its shape's image bounds with its aspect ratio kept, then
 * places it within those bounds by align and valign.
 */
package com.ibm.vis.engine.internal.image;

import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

public class FitMethod extends ImageMethod {

  public FitMethod(String align, String valign) {
    super(align, valign);
  }

  protected int getType() {
    return ImageMethodType.fit;
  }

  public ImageFill modifyFillForShape(ImageFill fill, Shape shape) {

    Rect clip = getImageShapeBounds(shape);

    double destX = clip.getX();
    double destY = clip.getY();
    double destW = clip.getWidth();
    double destH = clip.getHeight();

    double widgetW = clip.getWidth();
    double widgetH = clip.getHeight();

    // an empty widget or image gives an empty fill
    double scaledW = 0.0;
    double scaledH = 0.0;
    if (widgetW > 0 && widgetH > 0 && fill.getWidth() > 0) {
      // The relatively taller axis is pinned to the bounds: a 200x200 image in 100x50 bounds gives
      // 4 > 2, so height 50 and width 50, and "middle" then shifts x by (100 - 50) / 2 = 25.
      if ((fill.getHeight() / destH) > (fill.getWidth() / destW)) {
        scaledH = destH;
        scaledW = scaledH * fill.getWidth() / fill.getHeight();
      }
      else {
        scaledW = destW;
        scaledH = scaledW * fill.getHeight() / fill.getWidth();
      }
    }

    if ("middle".equals(align)) {
      destX += (destW - scaledW) / 2.0;
    }
    else if ("end".equals(align)) {
      destX += destW - scaledW;
    }
    // start by default

    if ("middle".equals(valign)) {
      destY += (destH - scaledH) / 2.0;
    }
    else if ("end".equals(valign)) {
      destY += destH - scaledH;
    }

    return fill.createFillInBounds(destX, destY, scaledW, scaledH);
  }
}
