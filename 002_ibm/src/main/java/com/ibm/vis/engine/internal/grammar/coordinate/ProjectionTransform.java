/*
 * Turns shapes into map-projected display geometry. A MapProjection is built lazily from the spec,
 * the canvas bounds and the scales' data ranges on the first transformShape call. It is then
 * reused for every later shape and can be resized through updateBounds. Glyph-like shapes are only
 * moved, compound shapes are handled child by child, and other shapes are rebuilt as polyline
 * Paths. Display coordinates cannot be mapped back to data, so inverseTransform gives null.
 */
package com.ibm.vis.engine.internal.grammar.coordinate;

import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.PointTransform;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.ProjectionParametersSpec;

/**
 * A coordinate transform implementation that transforms values according to a projection.
 */
@Copyright("\r\n\r\n"
             + "Licensed Materials - Property of IBM\r\n\r\n"
             + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
             + "(C) Copyright IBM Corp. 2011,2013\r\n\r\n"
             + "US Government Users Restricted Rights - Use, duplication or\r\n"
             + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class ProjectionTransform extends CoordinateTransform
{
   /**
    * Kept so the projection can be built later, once bounds and scales are known.
    */
   private final ProjectionParametersSpec projectionParamSpec;

   // defines how the data will be transformed to display coordinates
   private PointTransform transform;

   /**
    * Constructs a projection transform. Projection types and parameters are defined by the specified spec.
    * 
    * @param projectionSpec
    *           the projection spec that defines the projection type and parameters
    */
   public ProjectionTransform(ProjectionParametersSpec projectionSpec) {
      this.projectionParamSpec = projectionSpec;
   }

   /**
    * Calculates the internal transforms the x and y scales in order to map original parameters to bounds of canvas.
    * 
    * @param bounds
    *           the bounds of the canvas area
    * @param scales
    *           the scales applied to the data
    */
   private void setTransforms(Dim bounds, Scale[] scales) {
      // Pixel offsets 0 and full height go through scales[0] against the canvas height to give the
      // y data range. The x range comes from scales[1] across the full width.
      double w0 = 0;
      double w1 = bounds.getHeight();
      double h0 = scales[0].dimensionToDataValueInterpolate(w0, bounds.getHeight());
      double h1 = scales[0].dimensionToDataValueInterpolate(w1, bounds.getHeight());
      double h2 = scales[1].dimensionToDataValueInterpolate(w0, bounds.getWidth());
      double h3 = scales[1].dimensionToDataValueInterpolate(bounds.getWidth(), bounds.getWidth());
      double minX = h2;
      double maxX = h3;
      double minY = h0;
      double maxY = h1;
      transform = new MapProjection(projectionParamSpec, minX, maxX, minY, maxY, bounds, scales[0].spans.get(0)
                  .getInputRange());
   }

   /**
    * Does nothing until transformShape has built the projection, so bounds set before the first
    * shape are not forwarded.
    */
   @Override
   public void updateBounds(Dim bounds)
   {
      if (transform != null) {
         if (transform instanceof MapProjection) {
            ((MapProjection) transform).updateBounds(bounds);
         }
      }
   }

   @Override
   public boolean needsInsideAxes()
   {
      return true;
   }

   @Override
   public boolean isProjection()
   {
      return true;
   }

   @Override
   protected Shape transformShape(Shape tshape, Dim bounds, Scale[] scales) {
      // The projection is built only once. Later calls reuse it even if different bounds or scales
      // are passed.
      if (transform == null) {
         setTransforms(bounds, scales);
      }
      if (tshape.isGlyphLike()) {
         Point p1 = tshape.getCenter();
         Point t1 = transform.transform(p1.getX(), p1.getY());
         // A unit scale with a translation by the offset between the projected and original centre
         // only moves the glyph, so its shape is kept. For example, centre (10,20) projected to
         // (15,18) shifts it by (5,-2).
         tshape.affine(1.0, t1.getX() - p1.getX(), 1.0, t1.getY() - p1.getY(), false);
      }
      else if (tshape.getParts() != null) {
         // Each child is written back into the parts array because a child may come back as a new
         // Path. The shape is treated as a Schema, so its bounds can be recalculated from the
         // projected children.
         Shape[] childShapes = tshape.getParts();
         for (int i = 0; i < childShapes.length; i++) {
            childShapes[i] = transformShape(childShapes[i], bounds, scales);
         }
         ((Schema) tshape).recalcuateBounds();
      }
      else {
         Geom transformedGeom = tshape.applyPointTransform(transform);
         if (transformedGeom != null) {
            // A non-null projected geometry is handled as a Poly with at least one point, since
            // commands[0] is always set.
            int nPoints = ((Poly) transformedGeom).getPointCount();
            char[] commands = new char[nPoints];
            commands[0] = 'M';
            // The first point moves and every later one draws a line, so 4 points give M L L L.
            for (int i = 1; i < nPoints; i++) {
               commands[i] = 'L';
            }
            if ((tshape.getGeom() instanceof Rect) || (tshape.getGeom() instanceof Circle)) {
               // Rects and circles become closed outlines: for 4 points the commands become M L L
               // Z.
               commands[nPoints - 1] = 'Z';
            }
            Shape path = new Path(((Poly) transformedGeom).getX(), ((Poly) transformedGeom).getY(), tshape.isFilled(),
                  commands);
            // Copies the original shape's information onto the new Path, which replaces it in the
            // result. A null projected geometry leaves the original shape unchanged.
            path.copyInfoFrom(tshape);
            tshape = path;
         }
      }
      return tshape;
   }

   @Override
   public double[] inverseTransform(double[] coords, Dim bounds, Scale[] scales)
   {
      // The projection has no inverse here, so callers always receive null.
      return null;
   }

   @Override
   public boolean isInversible()
   {
      return false;
   }

   @Override
   protected double calculateGapSize(double d, int maxGapWidth) {
      // The gap size is returned as given.
      return d;
   }
}
