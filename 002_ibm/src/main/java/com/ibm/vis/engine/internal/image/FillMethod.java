/*
 * Sizes an image to cover its shape's image bounds while keeping its aspect ratio, then offsets it
 * by align and valign; the result may extend past those bounds.
 */
package com.ibm.vis.engine.internal.image;

import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

public class FillMethod extends ImageMethod {

  public FillMethod(String align, String valign) {
    super(align, valign);
  }

  protected int getType() {
    return ImageMethodType.fill;
  }

  public ImageFill modifyFillForShape(ImageFill fill, Shape shape) {

    Rect clip = getImageShapeBounds(shape);

    double destX = clip.getX();
    double destY = clip.getY();
    double destW = clip.getWidth();
    double destH = clip.getHeight();

    double srcW = fill.getWidth();
    double srcH = fill.getHeight();

    // The widget size is truncated to whole units, so a width of 100.7 is scaled against 100.
    int widgetW = (int) clip.getWidth();
    int widgetH = (int) clip.getHeight();

    // an empty widget or image gives an empty fill
    double scaledW = 0.0;
    double scaledH = 0.0;
    if (widgetW > 0 && widgetH > 0 && srcW > 0 && srcH > 0) {
      // The axis with the larger source-to-widget ratio decides: for a 100x50 widget and a 200x200
      // image, 4 > 2, so the width becomes 100 and the height 100, overflowing the 50-high widget.
      if ((srcH / widgetH) > (srcW / widgetW)) {
        scaledW = (int) Math.ceil(widgetW);
        scaledH = scaledW * srcH / srcW;
      }
      else {
        scaledH = (int) Math.ceil(widgetH);
        scaledW = scaledH * srcW / srcH;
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
