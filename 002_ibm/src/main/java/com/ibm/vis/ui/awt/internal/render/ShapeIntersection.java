/*
 * Tests whether an AWT shape hits a polygon, with a tolerance taken from an optional stroke. The
 * static intersects method runs cheap checks first: a padded bounding-box rejection, then vertex
 * containment, then containment of one reference point of the shape. Only then does it walk the
 * shape's path through a private iterator that turns path commands into line arrays or Bezier
 * curves, testing each against the polygon. The iterator carries the current subpath start and
 * last endpoint between calls, so segments must be consumed in order.
 */
package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Bezier;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Poly;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.util.MathUtil;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Iterator;

@Copyright(
        "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ShapeIntersection
{

   /**
    * True if the shape and the polygon intersect. Unlike Shape.intersects(), a stroke tolerance is
    * taken into account and the shape's edges are tested against the polygon directly.
    * 
    * @param shape1 The shape to test
    * @param shape2 The polygon to test against
    * @param testVertices Whether to test for the vertices being inside of each other
    * @param strokeChart The stroke of the shape, or null
    * @return True if the shape and the polygon intersect
    */
   public static boolean intersects(Shape shape1, Poly shape2, boolean testVertices, BasicStroke strokeChart)
   {
      // With fewer than two polygon points the bounding-box rejection and the edge tests are
      // skipped, so only vertex containment can report a hit.
      boolean isDegenerate = shape2.length() < 2;
      double strokeSize = (strokeChart != null ? strokeChart.getLineWidth() : 0);
      // Text is tested by its bounding rectangle, which is a RectangularShape, so the center test
      // further down also applies to it.
      if (shape1 instanceof TextShape) {
          // Optimize text hit-testing 
          shape1 = shape1.getBounds2D();
      }
      if (!isDegenerate)
      {
         Rect shape2b = shape2.getBounds();
         Rectangle2D shape1b = shape1.getBounds2D();
         // Pads the shape bounds by half a unit on every side, so width and height grow by one.
         shape1b = new Rectangle2D.Double(shape1b.getX()-0.5,shape1b.getY()-0.5,shape1b.getWidth()+1,shape1b.getHeight()+1);
         // Grow the bounds by the stroke size
         if (strokeSize != -1)
         {
            // The growth is the rounded stroke width but never less than 2; for example, width 5.6
            // gives 6, and no stroke (0) gives 2.
            int eValue = (int) Math.max(Math.round(strokeSize), 2);
            Rect modRect =
               new Rect(shape1b.getMinX(), shape1b.getMinY(), shape1b.getWidth(), shape1b.getHeight());
            modRect = modRect.expand(eValue);
            shape1b =
               new Rectangle2D.Double(modRect.x, modRect.y, modRect.width, modRect.height);
         }
         // Disjoint boxes mean no edge or vertex can meet, so the remaining work is skipped.
         if (!shape1b.intersects(shape2b.x, shape2b.y, shape2b.width, shape2b.height))
         {
            return false;
         }
      }
      if (testVertices)
      {
          Shape shp1 = null;
          if (strokeChart != null) {
              // Grow ellipses and rectangles by half the stroke width
              Rectangle rect = shape1.getBounds();
              Rect modRect =
                  new Rect(rect.getX(), rect.getY(),  rect.getWidth(), rect.getHeight());
              modRect = modRect.expand(strokeSize/2);
              if (shape1 instanceof Ellipse2D) {
                  shp1 = new Ellipse2D.Double(modRect.x, modRect.y, modRect.width, 
                          modRect.height);
              } else if (shape1 instanceof Rectangle2D) {
                  shp1 = new Rectangle2D.Double(modRect.x, modRect.y, modRect.width, 
                          modRect.height);
              } 
          } 
          if (shp1 == null) {
              shp1 = shape1;
          }
         // Any polygon vertex inside the (possibly grown) shape counts as a hit.
         for (int i = 0; i < shape2.length(); i++)
         {
             if (shp1.contains(shape2.x[i], shape2.y[i]))
               return true;
         }
      }
      if (isDegenerate)
      {
         return false; // Cannot test beyond this
      }

      // A polygon containing a rectangle's center, either line endpoint or a polygon's first
      // vertex is a hit even when no edges cross, for example a polygon lying wholly inside the
      // shape.
      if (shape1 instanceof RectangularShape)
      {
         RectangularShape rs = (RectangularShape) shape1;
         if (shape2.contains(rs.getCenterX(), rs.getCenterY()))
            return true;
      }
      else if (shape1 instanceof Line2D)
      {
         Line2D line2d = (Line2D) shape1;
         if (shape2.contains(line2d.getX1(), line2d.getY1()))
            return true;
         if (shape2.contains(line2d.getX2(), line2d.getY2()))
            return true;
      }
      else if (shape1 instanceof Poly)
      {
         Poly poly1 = (Poly) shape1;
         if (shape2.contains(poly1.x[0], poly1.y[0]))
            return true;
      }
      // At this point, the only possibility for intersection is for some edges to actually
      // intersect.

      Poly nonDegPoly = null;
      // The edge tests below use the polygon from constructNonDegeneratePolygon instead of the
      // original when the polygon reports itself degenerate.
      if (shape2.isDegenerate())
      {
         nonDegPoly = shape2.constructNonDegeneratePolygon();
      }

      // Test each segment of the shape against the polygon:
      Poly poly2 = nonDegPoly != null ? nonDegPoly : shape2;
      Iterator<?> s1 = new ShapeSegmentIterator(shape1);
      GeneralPath path2D = getPathFromPoly(poly2);
      // Edge tolerance is half the stroke width rounded, at least 2; for example, width 7 gives
      // round(3.5) = 4, width 2 gives 2.
      int exactHit = (int) Math.max(Math.round(strokeSize / 2), 2);
      if (strokeSize == -1)
         exactHit = 2;
      while (s1.hasNext())
      {
         Object next = s1.next();
         // A null from the iterator matches neither branch and is skipped.
         if (next instanceof Line2D[])
         {
            if (segmentInPolygon((Line2D[]) next, poly2, path2D, exactHit, strokeChart))
            {
               return true;
            }
         }
         else if (next instanceof Bezier)
         {
            if (((Bezier) next).intersectsPolygon(poly2, exactHit))
            {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Builds a closed float path over the polygon's points with the non-zero winding rule. It reads
    * the first point unconditionally, so the polygon needs at least one point, which the earlier
    * degenerate check guarantees here.
    */
   private static GeneralPath getPathFromPoly(Poly shape2)
   {
      GeneralPath path = new GeneralPath(Path2D.WIND_NON_ZERO, shape2.length());
      path.moveTo(Double.valueOf(shape2.x[0]).floatValue(), Double.valueOf(shape2.y[0]).floatValue());
      for (int i = 1; i < shape2.length(); i++)
      {
         path.lineTo(Double.valueOf(shape2.x[i]).floatValue(), Double.valueOf(shape2.y[i]).floatValue());
      }
      path.closePath();
      return path;
   }

   /**
    * For each segment, reports a hit if its start lies in the polygon or it crosses a polygon
    * edge. With a stroke, it also reports a hit if a polygon vertex is close enough, using a rule
    * chosen by the stroke's end cap.
    */
   private static boolean segmentInPolygon(Line2D[] next, Poly poly2, GeneralPath path2D, int exactHit, BasicStroke stroke)
   {

      for (Line2D seg : next)
      {
         // j trails i by one vertex, starting at the last vertex, so the pairs cover every edge
         // including the closing edge from the last vertex back to the first.
         int j = poly2.length() - 1;
         if (path2D.contains(seg.getX1(), seg.getY1()))
            return true; // The segment's start point is within poly2.
         for (int i = 0; i < poly2.length(); i++)
         {
            if (seg.intersectsLine(poly2.x[j], poly2.y[j], poly2.x[i], poly2.y[i]))
               return true; // The segment crosses an edge of poly2.
               if (stroke != null) {
                   // v1 is the distance from the vertex to the finite segment and v2 to the
                   // infinite line through it, both passed through MathUtil.r3 before comparison.
                   double v1 = MathUtil.r3(seg.ptSegDist(poly2.x[i], poly2.y[i])).doubleValue();
                   double v2 = MathUtil.r3(seg.ptLineDist(poly2.x[i], poly2.y[i])).doubleValue();
                   if (stroke.getEndCap() == BasicStroke.CAP_ROUND) {
                       if (v1 <= exactHit) {
                           return true;
                       }
                   } else if (stroke.getEndCap() == BasicStroke.CAP_BUTT) {
                       if (v1 <= exactHit && v1 == v2) {
                           return true;
                       }
                   } else if(stroke.getEndCap() == BasicStroke.CAP_SQUARE) {
                       // With a square cap the vertex must be within the tolerance of the line and
                       // within the hypotenuse past the end; for example, v2 = 1 and exactHit = 2
                       // allow v1 up to the square root of 5, about 2.24.
                       if ((v2 <= exactHit)) {
                           if (v1 <= Math.sqrt(Math.pow(v2,2)+Math.pow(exactHit,2))) 
                           {
                               return true;
                           }
                       }
                   }
               }
            j = i;
         }
      }
      return false;
   }

   private static class ShapeSegmentIterator implements Iterator
   {
      /**
       * last holds the endpoint of the previous segment and base the start of the current subpath,
       * which SEG_CLOSE returns to.
       */
      private final double[] last = new double[2];
      private final double[] base = new double[2];
      /**
       * Six slots fit the largest segment, a cubic with three points.
       */
      private final double[] coords = new double[6];
      private final PathIterator path;

      /**
       * @see java.util.Iterator#remove()
       */
      public void remove()
      {
         throw new UnsupportedOperationException("Cannot change a shape");
      }

      private ShapeSegmentIterator(Shape shape)
      {
         path = shape.getPathIterator(null);
      }

      /**
       * @see java.util.Iterator#hasNext()
       */
      public boolean hasNext()
      {
         return !path.isDone();
      }

      /**
       * @see java.util.Iterator#next()
       */
      public Object next()
      {
         if (path.isDone())
            return null;
         int type = path.currentSegment(coords);
         path.next();
         Line2D[] lines;
         switch (type)
         {
            case PathIterator.SEG_MOVETO:
               base[0] = coords[0];
               base[1] = coords[1];
               last[0] = base[0];
               last[1] = base[1];
               // A move produces no segment, so the call recurses to return the next real one; a
               // trailing move therefore yields null.
               return next();
            case PathIterator.SEG_CLOSE:
               lines = new Line2D[1];
               lines[0] = new Line2D.Double(last[0], last[1], base[0], base[1]);
               last[0] = base[0];
               last[1] = base[1];
               break;
            case PathIterator.SEG_LINETO:
               lines = new Line2D[1];
               lines[0] = new Line2D.Double(last[0], last[1], coords[0], coords[1]);
               last[0] = coords[0];
               last[1] = coords[1];
               break;
            case PathIterator.SEG_QUADTO:
               Bezier bez =
                  new Bezier(new Point[] {new Point(last[0], last[1]), new Point(coords[0], coords[1]), new Point(coords[2], coords[3])});
               last[0] = coords[2];
               last[1] = coords[3];
               return bez;
            case PathIterator.SEG_CUBICTO:
               Bezier bez2 =
                  new Bezier(new Point[] {new Point(last[0], last[1]), new Point(coords[0], coords[1]), new Point(coords[2], coords[3]), new Point(
                     coords[4], coords[5])});
               last[0] = coords[4];
               last[1] = coords[5];
               return bez2;
            default:
               throw new IllegalStateException();
         }
         if (lines.length == 1)
         {
            // Lines with a squared length below 1e-9 become an empty array, so segmentInPolygon
            // tests nothing for them.
            if (lines[0].getP1().distanceSq(lines[0].getP2()) < 1e-9)
            {
               lines = new Line2D[0];
            }
         }
         return lines;
      }
   }
}
