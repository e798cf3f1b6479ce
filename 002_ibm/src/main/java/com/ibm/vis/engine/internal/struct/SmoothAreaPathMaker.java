/*
 * Turns a ShapePoly's point arrays into one path: a move to the first point, a smooth run through
 * the interior points built by the inherited makeSmoothGeom, then a straight line to the last
 * point. getControlPoints drops the first and last points in the same way and passes the rest to
 * findControlPoints.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.geom.GeomBuilder;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Point;

import java.util.List;

/**
 * PolyPathMaker that makes a Path geometry out of an area.
 * The path starts at the first point, passes smoothly through the interior
 * points and ends with a straight line to the last point.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class SmoothAreaPathMaker extends SmoothPolyPathMaker {

  public SmoothAreaPathMaker() {
  }

  @Override
  public Geom makeGeom(ShapePoly shape) {
    int len = shape.getXArray().length;
    // With two or fewer points there is no interior left to smooth, so no geometry is made.
    if (len <= 2) {
      return null;
    }
    double[] x = shape.getXArray();
    double[] y = shape.getYArray();
    double[] interiorX = new double[len - 2];
    double[] interiorY = new double[len - 2];
    // Copies indices 1 to len-2; for len 5 the interior holds points 1, 2 and 3.
    for (int i = 0; i < len - 2; i++) {
      interiorX[i] = x[i + 1];
      interiorY[i] = y[i + 1];
    }

    GeomBuilder builder = new GeomBuilder();
    builder.moveTo(x[0], y[0]);
    boolean success = super.makeSmoothGeom(builder, true, interiorX, interiorY, shape.getStartArrowGeom(), shape
        .getEndArrowGeom());
    // A failed smoothing step drops the whole path instead of returning a partial one.
    if (!success) {
      return null;
    }
    builder.lineTo(x[len - 1], y[len - 1]);
    return builder.getGeom();
  }

  @Override
  public List<Point> getControlPoints(ShapePoly shape) {
    // With fewer than two points the array size is negative, and Java throws
    // NegativeArraySizeException.
    double[] interiorX = new double[shape.getXArray().length - 2];
    double[] interiorY = new double[shape.getYArray().length - 2];
    for (int i = 0; i < interiorX.length; i++) {
      interiorX[i] = shape.getXArray()[i + 1];
      interiorY[i] = shape.getYArray()[i + 1];
    }
    return findControlPoints(interiorX, interiorY);
  }
  
  @Override
  public String toString() {
    return "smoothAreaPathMaker";
  }

  /**
   * Reports the line code, not the poly code that ShapePoly.getType returns.
   */
  public int getType() {
    return ShapeType.line;
  }
  
}
