package com.ibm.vis.engine.internal.grammar.coordinate;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.PointTransform;

/**
 * A Simple point transform
 */
@Copyright("\r\n\r\n"
             + "Licensed Materials - Property of IBM\r\n\r\n"
             + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
             + "(C) Copyright IBM Corp. 2011\r\n\r\n"
             + "US Government Users Restricted Rights - Use, duplication or\r\n"
             + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class SimplePointTransform extends PointTransform
{
   // the x delta 
   private final double dx;
   // the y delta
   private final double dy;

   /**
    * Constructs a simple point transform with delta x and y.
    * Transforms can be called in one direction only.
    * 
    * @param dx
    *           point delta from x value.
    * @param dy
    *           point delta from y value
    */
   public SimplePointTransform(double dx, double dy) {
      // The deltas are fixed at construction; every point is moved by the same offset.
      this.dx = dx;
      this.dy = dy;
   }

   /**
    * Transforms a point using delta dx and dy values respectively
    * 
    * @param x
    *           the x value
    * @param y
    *           the y value
    * @return the transformed point
    */
   public Point transform(double x, double y) {
      return new Point(x + dx, y + dy);
   }

   @Override
   public boolean preservesLines()
   {
      // A pure translation keeps straight lines straight.
      return true;
   }
}
