package com.ibm.vis.interaction.internal;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.CompositeGeom;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;

/**
 * Utility class to convert scene nodes to polygons. The polygon will be the node bounds passed through the rendering transforms, and then expanded by 1 pixel.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ImageMapPolyMaker {
    /** Converts the node into its expanded polygon, transformed by the node's net transform */
    public static Point[] nodeToPoly(SceneNodeImpl node) {
        // A node without a shape gives an empty polygon.
        if (node.getShape() == null) {
            return new Point[0];
        }

        // Get the render geom from the render info and generate the corresponding poly
        Point[] nodePoly;
        // The render geometry is used when present; otherwise the shape's node bounds are used.
        Geom geom = node.getRenderInfo().getRenderGeom();
        if (geom != null) {
            nodePoly = geomToPoints(geom);
        } else {
            nodePoly = geomToPoints(node.getShape().getNodeBounds());
        }

        // Transform the poly to the appropriate coordinate system
        Affine nodeTrans = node.getNetTransform();
        // Points are widened in local coordinates first and then mapped by the net transform, so
        // the 1-unit margin is scaled by the transform too.
        if (nodeTrans != null && !nodeTrans.isIdentity()) {
            int size = nodePoly.length;
            for (int i = 0; i < size; i++) {
                nodePoly[i] = nodeTrans.transformPoint(nodePoly[i]);
            }
        }

        return nodePoly;
    }

    private static Point[] geomToPoints(Geom geom) {
        if (geom == null) {
            return new Point[0];
        }

        Rect rect = geom.getBounds();

        // Anything at most 1x1 becomes a 2x2 box around its centre. For example, bounds 0.5x0.5
        // centred at (3,3) give corners from (2,2) to (4,4).
        if (rect.getWidth() <= 1.0f && rect.getHeight() <= 1.0f) {
            return smallShapeToPoints(rect.getCenterX(), rect.getCenterY());
        }

        // Composites are reduced to their expanded bounding rectangle.
        if (geom instanceof CompositeGeom) {
            return rectToPoints(rect);
        }
        if (geom instanceof Rect) {
            return rectToPoints((Rect) geom);
        }

        if (geom instanceof Line) {
            Line line = (Line) geom;
            return outlineLine(line.getX1(), line.getY1(), line.getX2(), line.getY2());
        }

        if (geom instanceof Circle) {
            return circleToPoints((Circle) geom);
        }

        // A closed polygon is pushed outward from the bounds centre; an open one is treated as a
        // polyline and outlined.
        Poly poly = (geom instanceof Poly) ? ((Poly) geom) : geom.asBasic().asPoly();
        if (poly.isClosed()) {
            return expandPoly(poly, rect.getCenterX(), rect.getCenterY());
        } else {
            return outlinePoly(poly);
        }
    }

    private static Point[] smallShapeToPoints(double x, double y) {
        return new Point[] { new Point(x - 1.0, y - 1.0), new Point(x - 1.0, y + 1.0), new Point(x + 1.0,
                        y + 1.0), new Point(x + 1.0, y - 1.0) };
    }

    private static Point[] rectToPoints(Rect rect) {
        double minX = rect.getMinX() - 1.0;
        double minY = rect.getMinY() - 1.0;
        double maxX = rect.getMaxX() + 1.0;
        double maxY = rect.getMaxY() + 1.0;
        return new Point[] { new Point(minX, minY), new Point(minX, maxY), new Point(maxX, maxY),
                new Point(maxX, minY) };
    }

    private static Point[] circleToPoints(Circle circle) {
        Poly poly = new Circle(circle.getX(), circle.getY(), circle.getR() + 1.0).asPoly();
        int size = poly.getPointCount();
        double[] x = poly.getX();
        double[] y = poly.getY();
        Point[] points = new Point[size];
        for (int i = 0; i < size; i++) {
            points[i] = new Point(x[i], y[i]);
        }
        return points;
    }

    private static Point[] expandPoly(Poly inputPoly, double centerX, double centerY) {
        int size = inputPoly.getPointCount();
        double[] inputX = inputPoly.getX();
        double[] inputY = inputPoly.getY();
        Point[] expandedPoly = new Point[size];

        for (int i = 0; i < size; i++) {
            double xi = inputX[i];
            // Each coordinate moves 1 unit away from the centre, and a coordinate equal to the
            // centre stays put. For example, with centre x 5, x 2 becomes 1 and x 8 becomes 9.
            if (xi < centerX) {
                xi -= 1.0;
            } else if (xi > centerX) {
                xi += 1.0;
            }

            double yi = inputY[i];
            if (yi < centerY) {
                yi -= 1.0;
            } else if (yi > centerY) {
                yi += 1.0;
            }

            expandedPoly[i] = new Point(xi, yi);
        }

        return expandedPoly;
    }

    /**
     * creates the "expanded" version of a line by translating by a pixel in both directions
     */
    private static Point[] outlineLine(double lx1, double ly1, double lx2, double ly2) {
        double[] direction = new double[2];
        // The result is a hexagon around the segment: it is capped 1 unit beyond each end along
        // the unit direction and offset 1 unit on each side along the normal.
        getNormalizedDirection(lx1, ly1, lx2, ly2, direction);

        Point[] linePoly = new Point[6];
        linePoly[0] = new Point(lx1 - direction[0], ly1 - direction[1]);
        linePoly[1] = new Point(lx1 + direction[1], ly1 - direction[0]);
        linePoly[2] = new Point(lx2 + direction[1], ly2 - direction[0]);
        linePoly[3] = new Point(lx2 + direction[0], ly2 + direction[1]);
        linePoly[4] = new Point(lx2 - direction[1], ly2 + direction[0]);
        linePoly[5] = new Point(lx1 - direction[1], ly1 + direction[0]);
        return linePoly;
    }

    /** This method creates the expanded version of a polygon for a line */
    private static Point[] outlinePoly(Poly poly) {
        int size = poly.getPointCount();
        if (size == 0) {
            return new Point[0];
        } else if (size == 1) {
            return smallShapeToPoints(poly.getX()[0], poly.getY()[0]);
        } else if (size == 2) {
            return outlineLine(poly.getX()[0], poly.getY()[0], poly.getX()[1], poly.getY()[1]);
        }

        // Drop any points which are very close together.
        double[] droppedX = new double[size];
        double[] droppedY = new double[size];
        int droppedSize = dropClosePoints(size, droppedX, droppedY, poly.getX(), poly.getY());

        // If all points lie close together, the expanded bounds are used instead.
        if (droppedSize == 1) {
            return rectToPoints(poly.getBounds());
        }

        // If only the two end points survive, the shape is outlined as a single segment.
        if (droppedSize == 2) {
            return outlineLine(droppedX[0], droppedY[0], droppedX[1], droppedY[1]);
        }

        // Generate the polygon outline
        Point[] linePoly = new Point[2 * droppedSize + 2];
        double[] direction = new double[2];
        getNormalizedDirection(droppedX[0], droppedY[0], droppedX[1], droppedY[1], direction);

        // Initial rectangular section
        linePoly[0] = new Point(droppedX[0] - direction[0], droppedY[0] - direction[1]);
        linePoly[1] = new Point(droppedX[0] + direction[1], droppedY[0] - direction[0]);
        linePoly[2 * droppedSize + 1] = new Point(droppedX[0] - direction[1], droppedY[0] + direction[0]);

        // Interior points
        for (int i = 1; i < droppedSize - 1; i++) {
            // Interior vertices are offset along the unit normal of the corner's bisector, so the
            // outline keeps width 1 on both sides of each corner.
            getNormalizedBisector(droppedX[i - 1], droppedY[i - 1], droppedX[i], droppedY[i], droppedX[i + 1], droppedY[i + 1], direction);
            // Add on the top side
            linePoly[i + 1] = new Point(droppedX[i] + direction[0], droppedY[i] + direction[1]);
            // Add on the bottom side
            linePoly[2 * droppedSize + 1 - i] = new Point(droppedX[i] - direction[0], droppedY[i] - direction[1]);
        }

        // Final rectangular section
        getNormalizedDirection(droppedX[droppedSize - 2], droppedY[droppedSize - 2], droppedX[droppedSize - 1], droppedY[droppedSize - 1], direction);
        linePoly[droppedSize + 1] = new Point(droppedX[droppedSize - 1] + direction[0], droppedY[droppedSize - 1] + direction[1]);
        linePoly[droppedSize + 0] = new Point(droppedX[droppedSize - 1] + direction[1], droppedY[droppedSize - 1] - direction[0]);
        linePoly[droppedSize + 2] = new Point(droppedX[droppedSize - 1] - direction[1], droppedY[droppedSize - 1] + direction[0]);

        // Check that every point has been set.
        for (int i = 0; i < 2 * droppedSize + 2; i++) {
            assert (linePoly[i] != null);
        }

        return linePoly;
    }

    /** Removes all points from the specified polygon which are very close to the previously kept point.
     *
     * IMPORTANT: outX and outY should be large enough to contain at least size points! */
    private static int dropClosePoints(int size, double[] outX, double[] outY, double[] px, double py[]) {
        // Loop over the points, only adding ones that are far enough from the previous point
        int droppedSize = 0;
        outX[droppedSize] = px[0];
        outY[droppedSize] = py[0];
        droppedSize++;
        Point previous = new Point(outX[0], outY[0]);

        // The last point is handled separately so that the polyline's end point always survives.
        for (int i = 1; i < size - 1; i++) {
            if (previous.distanceToPt(px[i], py[i]) >= 1.0) {
                outX[droppedSize] = px[i];
                outY[droppedSize] = py[i];
                droppedSize++;
                previous.setX(px[i]);
                previous.setY(py[i]);
            }
        }

        // Always keep the final point, replacing the last kept point if it is too close to it.
        if (previous.distanceToPt(px[size - 1], py[size - 1]) >= 1.0) {
            outX[droppedSize] = px[size - 1];
            outY[droppedSize] = py[size - 1];
            droppedSize++;
        } else {
            // If the final point is too close to the last kept point, it replaces that point, so
            // the count does not grow.
            outX[droppedSize - 1] = px[size - 1];
            outY[droppedSize - 1] = py[size - 1];
        }

        return droppedSize;
    }

    /** This gets the normalized line direction between two points packed into an array */
    private static void getNormalizedDirection(double sx, double sy, double ex, double ey, double[] normDir) {
        double rawDirX = ex - sx;
        double rawDirY = ey - sy;
        // Equal points give a length of 0 and NaN directions; the callers only pass points at
        // least 1 unit apart once close points are dropped.
        double rawLength = Math.sqrt(rawDirX * rawDirX + rawDirY * rawDirY);
        normDir[0] = rawDirX / rawLength;
        normDir[1] = rawDirY / rawLength;
    }

    /**
     * Gets the unit normal to the angular bisector of the lines formed by the three specified connected points: the sum of the two normalized
     * directions, rotated by 90 degrees and normalized.
     */
    private static void getNormalizedBisector(double dsx, double dsy, double dcx, double dcy, double dex, double dey, double[] point) {
        double dx1 = dcx - dsx;
        double dy1 = dcy - dsy;
        double length1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
        double angleX1 = dx1 / length1;
        double angleY1 = dy1 / length1;

        double dx2 = dex - dcx;
        double dy2 = dey - dcy;
        double length2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);
        double angleX2 = dx2 / length2;
        double angleY2 = dy2 / length2;

        // Handle nearly parallel and nearly opposite directions separately.
        if (Math.abs(angleX2 - angleX1) < 0.001 && Math.abs(angleY2 - angleY1) < 0.001) {
            point[0] = angleY1;
            point[1] = -angleX1;
        } else if (Math.abs(angleX2 + angleX1) < 0.001 && Math.abs(angleY2 + angleY1) < 0.001) {
            point[0] = -angleX1;
            point[1] = -angleY1;
        } else {
            double bisectX = angleX1 + angleX2;
            double bisectY = angleY1 + angleY2;
            double bisectLength = Math.sqrt(bisectX * bisectX + bisectY * bisectY);
            point[0] = bisectY / bisectLength;
            point[1] = -bisectX / bisectLength;
        }
    }
}
