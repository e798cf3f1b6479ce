/*
 * Describes how an image resource is painted into a shape: the placement method name, target
 * rectangle, opacity, clipping, tile counts and an optional highlight rectangle ID. Instances come
 * from the named factories and then change only through the create...Fill methods, each returning
 * this when the requested value already matches and otherwise a new copy; the image methods chain
 * these to reposition, resize, unclip or highlight a fill. The one mutable part is the transform
 * info, created lazily on first request; copies start without it, and it takes part in equals and
 * hashCode.
 */
package com.ibm.vis.engine.internal.image;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.ShapeProperty;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public final class ImageFill implements ShapeProperty {

  /**
   * Placement name set by the factory: "icon", "texture", "fit", "stretch" or "fill".
   */
  private String       method;
  private ImageResource source;

  private double       alpha;
  private double       x, y, width, height;
  private boolean      clip;
  private String       highlightRectID;
  private int          tileX, tileY;
  private TransformInfoImpl transformInfo;

  /**
   * The assertions, when enabled, require at least one tile on each axis and an alpha between 0
   * and 1 inclusive.
   */
  private ImageFill(String method, ImageResource source, double x, double y, double width,
      double height, double alpha, boolean clip, String highlightRectID, int tileX, int tileY) {
    assert (tileX > 0);
    assert (tileY > 0);
    assert (alpha >= 0.0);
    assert (alpha <= 1.0);

    this.method = method;
    this.source = source;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.alpha = alpha;
    this.clip = clip;
    this.highlightRectID = highlightRectID;
    this.tileX = tileX;
    this.tileY = tileY;
  }

  /**
   * Icons always use a single tile, and only this factory takes a highlight ID; the others start
   * with null.
   */
  public static ImageFill createIcon(ImageResource source, Rect bounds, double alpha,
      boolean clip2, String highlightRectID) {
    return new ImageFill("icon", source, bounds.getX(), bounds.getY(), bounds.getWidth(),
        bounds.getHeight(), alpha, clip2, highlightRectID, 1, 1);
  }

  /**
   * Only textures take tile counts from the caller; the other factories use 1 by 1.
   */
  public static ImageFill createTexture(ImageResource source, Rect bounds, double alpha,
      boolean clip2, int tileX, int tileY) {
    return new ImageFill("texture", source, bounds.getX(), bounds.getY(), bounds.getWidth(),
        bounds.getHeight(), alpha, clip2, null, tileX, tileY);
  }

  public static ImageFill createFit(ImageResource source, Rect bounds, double alpha,
      boolean clip2) {
    return new ImageFill("fit", source, bounds.getX(), bounds.getY(), bounds.getWidth(),
        bounds.getHeight(), alpha, clip2, null, 1, 1);
  }

  public static ImageFill createStretch(ImageResource source, Rect bounds, double alpha,
      boolean clip2) {
    return new ImageFill("stretch", source, bounds.getX(), bounds.getY(), bounds.getWidth(),
        bounds.getHeight(), alpha, clip2, null, 1, 1);
  }

  public static ImageFill createFill(ImageResource source, Rect bounds, double alpha,
      boolean clip2) {
    return new ImageFill("fill", source, bounds.getX(), bounds.getY(), bounds.getWidth(),
        bounds.getHeight(), alpha, clip2, null, 1, 1);
  }

  public String getMethod() {
    return method;
  }

  public ImageResource getImageResource() {
    return source;
  }

  public double getAlpha() {
    return alpha;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public boolean isClipped() {
    return clip;
  }

  public String getHighlightRectID() {
    return highlightRectID;
  }

  public int getTileX() {
    return tileX;
  }

  public int getTileY() {
    return tileY;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof ImageFill)) return false;
    final ImageFill other = (ImageFill) obj;
    // A null highlight ID equals only another null one; method and source are compared with equals
    // and so must be non-null.
    if (highlightRectID == null) {
      if (other.highlightRectID != null) return false;
    }
    else if (!highlightRectID.equals(other.highlightRectID)) return false;

    // Transform info is compared by identity, so two fills that each created their own are
    // unequal, and one that has called getTransformInfo is unequal to an otherwise identical fill
    // that has not.
    return alpha == other.alpha
        && clip == other.clip
        && method.equals(other.method)
        && source.equals(other.source)
        && tileX == other.tileX && tileY == other.tileY
        && x == other.x && y == other.y && width == other.width && height == other.height
        && transformInfo == other.transformInfo;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Doubles are scaled and truncated to ints, so alpha 0.5 adds 127 and x 12.3456 adds 12345;
    // equal fills still hash alike because equal fields truncate alike.
    result = prime * result + (int) (alpha * 255);
    result = prime * result + (clip ? 1231 : 1237);
    result = prime * result + ((highlightRectID == null) ? 0 : highlightRectID.hashCode());
    result = prime * result + method.hashCode();
    result = prime * result + source.hashCode();
    result = prime * result + tileX;
    result = prime * result + tileY;
    result = prime * result + (int) (x * 1000);
    result = prime * result + (int) (y * 1000);
    result = prime * result + (int) (width * 1000);
    result = prime * result + (int) (height * 1000);
    if (transformInfo != null) {
      result = prime * result + transformInfo.hashCode();
    }
    return result;
  }

  /**
   * Like the other create methods below, returns this when nothing changes and otherwise copies
   * every field except the transform info.
   */
  public ImageFill createResizedFill(double width, double height) {
    if (this.width == width && this.height == height) return this;
    return new ImageFill(method, source, x, y, width, height, alpha, clip, highlightRectID, tileX,
    		tileY);
  }

  public ImageFill createMovedFill(double x, double y) {
    if (this.x == x && this.y == y) return this;
    return new ImageFill(method, source, x, y, width, height, alpha, clip, highlightRectID, tileX,
        tileY);
  }

  public ImageFill createFillInBounds(double x, double y, double width, double height) {
    if (this.x == x && this.y == y && this.width == width && this.height == height) return this;
    return new ImageFill(method, source, x, y, width, height, alpha, clip, highlightRectID, tileX,
        tileY);
  }

  public ImageFill createClippedFill(boolean clip) {
    if (this.clip == clip) return this;
    return new ImageFill(method, source, x, y, width, height, alpha, clip, highlightRectID, tileX,
        tileY);
  }

  public ImageFill createTiledFill(int tileX, int tileY) {
    if (this.tileX == tileX && this.tileY == tileY) return this;
    return new ImageFill(method, source, x, y, width, height, alpha, clip, highlightRectID, tileX,
        tileY);
  }


  /**
   * The argument must not be null, since equals is called on it.
   */
  public ImageFill createHighlightedFill(final String highlightRectID) {
    if (highlightRectID.equals(this.highlightRectID)) return this;
    return new ImageFill(method, source, x, y, width, height, alpha, clip, highlightRectID, tileX,
        tileY);
  }

	/**
	 * Created on first call and kept, so calling this getter changes the fill's equality and hash.
	 */
	public TransformInfoImpl getTransformInfo() {
		if (transformInfo == null) {
			transformInfo = new TransformInfoImpl();
		}
		return transformInfo;
	}

}
