/*
 * Immutable pair of font ascent and descent with height derived as their sum, e.g. ascent 12 and
 * descent 4 give height 16.
 */
package com.ibm.vis.engine.internal.scene;

public class FontHeightMetrics {
  private final double ascent;
  private final double descent;

  public FontHeightMetrics(double ascent, double descent)
  {
    this.ascent = ascent;
    this.descent = descent;
  }

  public double getAscent() {
    return ascent;
  }

  public double getHeight() {
      return ascent + descent;
  }

  public double getDescent()
  {
    return descent;
  }
}
