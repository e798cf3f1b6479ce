/*
 * Swaps the x and y axes of shapes within the canvas bounds. Glyph-like shapes are only moved to
 * their transposed centre, and other shapes transpose themselves. Any reversed-axis flag is
 * switched to the other axis. inverseTransform overwrites the given coordinate array in place.
 */
package com.ibm.vis.engine.internal.grammar.coordinate;

import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;

/**
 * A coordinate transform that transposes values from one axis to another.
 */
@Copyright("\r\n\r\n"
             + "Licensed Materials - Property of IBM\r\n\r\n"
             + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
             + "(C) Copyright IBM Corp. 2011\r\n\r\n"
             + "US Government Users Restricted Rights - Use, duplication or\r\n"
             + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class TransposeTransform extends CoordinateTransform
{
    /**
    * Returns true if this Coordinate Transform transposes values from one axis to another, for example y to x.
    */
   @Override
   public boolean isTranspose()
   {
      return true;
   }

   @Override
   protected Shape transformShape(Shape tshape, Dim bounds, Scale[] scales)
   {
      assert bounds != null;
      if (tshape.isGlyphLike()) {
         Point p1 = tshape.getCenter();
         // The centre's y in [0,H] maps to x in [W,0], and x in [0,W] maps to y in [H,0]. For
         // W=200, H=100 and centre (50,25), this gives (150,75).
         double t1 = bounds.getWidth() - (bounds.getWidth() * p1.getY() / bounds.getHeight());
         double t2 = bounds.getHeight() * (1 - (p1.getX() / bounds.getWidth()));
         tshape.affine(1.0, t1 - p1.getX(), 1.0, t2 - p1.getY(), false);
      }
      else {
         tshape.transpose(bounds);
      }
      // The local value is read once, so "x" becomes "y" and the second check, still seeing "x",
      // does not switch it back.
      String reversed = tshape.getReversed();
      if (reversed != null) {
         if (reversed.equals("x")) {
            tshape.setReversed("y");
         }
         if (reversed.equals("y")) {
            tshape.setReversed("x");
         }
      }
      return tshape;
   }

   @Override
   public double[] inverseTransform(double[] coords, Dim bounds, Scale[] scales)
   {
      assert coords != null;
      assert bounds != null;
      // Both results are computed before writing, because each reads the original other
      // coordinate. The caller's array is then returned.
      double x = bounds.getWidth() * (1 - (coords[0] / bounds.getHeight()));
      double y = bounds.getHeight() * (1 - (coords[1] / bounds.getWidth()));
      coords[0] = y;
      coords[1] = x;
      return coords;
   }

   @Override
   public boolean appliesToAxisTickOrLabel()
   {
      return true;
   }

   @Override
   protected double calculateGapSize(double gap, int levels)
   {
      // Gaps are always zero under this transform.
      return 0;
   }
};
