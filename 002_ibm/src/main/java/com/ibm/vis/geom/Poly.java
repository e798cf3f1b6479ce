/*
 * Represents a polygon or polyline as index-aligned x and y coordinate arrays plus a closed flag,
 * and answers geometric queries on it: bounds, centroid, area, enclosing circle, point
 * containment, signed distances and similarity. Bounds, center and signed area are derived by
 * buildCalculatedValues, and every method that rewrites the coordinates in place calls it again so
 * they stay consistent. The queries build on each other: distanceToPt combines distanceToBoundary
 * with containsPt, and distanceToPoly combines a boundary-crossing test, vertex-to-outline
 * distances and one containment check into a signed result. Transformations either mutate this
 * instance or return a new shape.
 */
package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.geom.GeomInternalUtilities;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Poly extends BasicGeom {

    // Slopes below this are treated as horizontal, above its inverse as vertical.
    public static final double SLOPE_EPSILON = 1E-07;
    public static final double INVERSE_SLOPE_EPSILON = 1E07;

    /**
     * The constructor copies the caller's arrays, but getX and getY return these arrays directly,
     * so edits made through them skip buildCalculatedValues and leave bounds, center and
     * signedArea stale.
     */
    private double[] x;
    private double[] y;
    /**
     * When true, the last vertex joins back to the first and the shape counts as filled: it has
     * area and can contain points or shapes. When false it is an open polyline.
     */
    private boolean closed;

    /**
     * Set only by buildCalculatedValues. With zero vertices, center and bounds stay null and
     * signedArea stays 0.
     */
    private Point center;
    private Rect bounds;
    private double signedArea;

    public Poly(double[] x, double[] y, boolean closed) {
        this.x = java.util.Arrays.copyOf(x, x.length);
        this.y = java.util.Arrays.copyOf(y, y.length);
        this.closed = closed;
        buildCalculatedValues();
    }

    @Override
    public Geom copy() {
        // The constructor copies again, so the result never shares arrays with this instance.
        return new Poly(Arrays.copyOf(x, x.length), Arrays.copyOf(y, y.length), closed);
    }

    @Override
    public final int type() {
        return GeomType.poly;
    }

    @Override
    public final Rect getBounds() {
        return bounds;
    }

    public final int getPointCount() {
        return x.length;
    }

    /**
     * Returns a circle that contains all of this polygon's points.
     */
    @Override
    public final Circle getEnclosingCircle() {
        // The all-pairs search is quadratic, so it is only used for fewer than 10 points. Either
        // start may miss some points; the loop below grows the circle until every point is inside.
        Circle result = x.length < 10 ? getEnclosingByAllPairs() : getEnclosingByBounds();
        double r2 = result.getR() * result.getR();

        // Each growth yields a circle that contains the previous one: the center moves by
        // increaseNeeded and the radius grows by the same amount. Points already checked therefore
        // stay inside, and one pass suffices.
        for (int i = 0; i < x.length; ++i) {
            double dx = x[i] - result.getX();
            double dy = y[i] - result.getY();
            double d2 = dx * dx + dy * dy;
            if (d2 > r2) {
                double d = Math.sqrt(d2);
                // Example: center (0,0), radius 1, point (3,0) gives d=3 and increaseNeeded=1, so
                // the new circle has center (1,0) and radius 2. It spans -1 to 3 and so still
                // covers the old circle.
                double increaseNeeded = (d - result.getR()) / 2;
                result = new Circle(result.getX() + dx * increaseNeeded / d, result.getY() + dy
                        * increaseNeeded / d, increaseNeeded + result.getR());
                r2 = result.getR() * result.getR();
            }
        }
        return result;
    }

    /**
     * Finds the farthest-apart pair of vertices and returns the circle that has that pair as its
     * diameter. With a single vertex, far2 stays 0 and the circle has radius 0 at that vertex.
     */
    private Circle getEnclosingByAllPairs() {
        int iFar1 = 0;
        int iFar2 = 0;
        double far2 = 0;
        for (int i = 1; i < x.length; ++i) {
            for (int j = 0; j < i; ++j) {
                double d2 = (x[i] - x[j]) * (x[i] - x[j]) + (y[i] - y[j]) * (y[i] - y[j]);
                if (d2 > far2) {
                    far2 = d2;
                    iFar1 = i;
                    iFar2 = j;
                }
            }
        }
        return new Circle((x[iFar1] + x[iFar2]) / 2, (y[iFar1] + y[iFar2]) / 2, Math.sqrt(far2) / 2);
    }

    /**
     * Takes the vertices that touch each side of the bounds and uses the longer of the
     * left-to-right and bottom-to-top spans as a diameter. The slight inset lets vertices within
     * 1e-3 of an edge still count as touching it.
     */
    private Circle getEnclosingByBounds() {
        Point ptLeft = null;
        Point ptRight = null;
        Point ptBottom = null;
        Point ptTop = null;

        Rect boundsInset = bounds.copy();
        boundsInset.inset(1e-3); // Slightly smaller rectangle.
        for (int i = 0; i < x.length; ++i) {
            // When several vertices touch the same side, the last one in array order wins.
            if (x[i] <= boundsInset.getX())
                ptLeft = new Point(x[i], y[i]);
            if (x[i] >= boundsInset.getX() + boundsInset.getWidth())
                ptRight = new Point(x[i], y[i]);
            if (y[i] <= boundsInset.getY())
                ptBottom = new Point(x[i], y[i]);
            if (y[i] >= boundsInset.getY() + boundsInset.getHeight())
                ptTop = new Point(x[i], y[i]);
        }

        double width = ptLeft.distance(ptRight);
        double height = ptBottom.distance(ptTop);
        if (width > height) {
            return new Circle((ptLeft.getX() + ptRight.getX()) / 2, (ptLeft.getY() + ptRight
                    .getY()) / 2, width / 2);
        } else {
            return new Circle((ptBottom.getX() + ptTop.getX()) / 2, (ptBottom.getY() + ptTop.getY()) / 2, height / 2);
        }
    }

    /**
     * Runs one pass over the edges using the shoelace formula for doubled signed area and the
     * centroid sums, while also tracking min and max for the bounds.
     */
    private void buildCalculatedValues() {
        double doubleArea = 0;
        double weightedXGeometricSum = 0;
        double weightedYGeometricSum = 0;
        if (this.x.length > 0) {
            // Starting with the last vertex as previous includes the closing edge from last to
            // first, whatever the closed flag.
            double xPrev = this.x[this.x.length - 1];
            double yPrev = this.y[this.x.length - 1];
            double xMin = this.x[0];
            double xMax = this.x[0];
            double yMin = this.y[0];
            double yMax = this.y[0];
            for (int j = 0; j < this.x.length; ++j) {
                double xcur = this.x[j];
                double ycur = this.y[j];
                // This is the negative of the usual shoelace term. Example: the square
                // (0,0),(1,0),(1,1),(0,1) sums to doubleArea -2, so signedArea is -1. Its x sum is
                // -3, and -3 / -2 / 3 gives a center x of 0.5, because the sign cancels in the
                // centroid.
                double deltaArea = (xcur * yPrev - xPrev * ycur);
                doubleArea += deltaArea;
                weightedXGeometricSum += (xcur + xPrev) * deltaArea;
                weightedYGeometricSum += (ycur + yPrev) * deltaArea;
                xPrev = xcur;
                yPrev = ycur;
                xMin = Math.min(xMin, this.x[j]);
                xMax = Math.max(xMax, this.x[j]);
                yMin = Math.min(yMin, this.y[j]);
                yMax = Math.max(yMax, this.y[j]);
            }

            bounds = new Rect(xMin, yMin, xMax - xMin, yMax - yMin);
            signedArea = doubleArea / 2;
            // A near-zero area (collinear or coincident points) would make the centroid division
            // blow up, so the middle of the bounds is used instead.
            if (Math.abs(doubleArea) < 1e-3) {
                center = new Point((xMin + xMax) / 2, (yMin + yMax) / 2);
            } else {
                center = new Point(weightedXGeometricSum / doubleArea / 3, weightedYGeometricSum / doubleArea / 3);
            }
        }
    }

    @Override
    public final Point getCenter() {
        return center;
    }

    @Override
    public final boolean filled() {
        return closed;
    }

    @Override
    public final double area() {
        // Open polylines report zero area regardless of signedArea.
        return closed ? Math.abs(signedArea) : 0;
    }

    @Override
    public final Poly asPoly() {
        return this;
    }

    @Override
    public final boolean containsBasic(BasicGeom geom) {
        if (!closed)
            return false;
        // A circle fits only if its center is inside and no part of the outline lies closer to
        // that center than the radius.
        if (geom.type() == GeomType.circle) {
            Circle c = (Circle) geom;
            return containsPt(c.getX(), c.getY()) && distanceToBoundary(c.getX(), c.getY()) >= c.getR();
        }

        // This is a cheap rejection before the exact test. If the outlines cross, distanceToPoly
        // returns 0, which is not negative, so touching or crossing shapes are not contained.
        if (!bounds.containsRect(geom.getBounds()))
            return false;
        return distanceToPoly(geom.asPoly()) < 0;
    }

    @Override
    public final double distanceToBasic(BasicGeom geom) {
        if (geom.type() == GeomType.poly) {
            return distanceToPoly((Poly) geom);
        } else {
            // Non-polygon shapes answer the query themselves, with this polygon as the argument.
            return geom.distanceToBasic(this);
        }
    }

    /**
     * Returns true if the polygon is closed and the point lies inside it.
     */
    @Override
    public final boolean containsPt(double x, double y) {
        if (!closed)
            return false;
        if (!bounds.containsPt(x, y))
            return false;

        // Compare y to every segment
        // Compare x to (x of y)
        // If x < that, add 1.
        // Odd # of times means inside.
        int intersectionCount = 0;
        // Walks every edge (j,i), starting with the closing edge (last, first), and counts
        // crossings of the horizontal line through the query point that lie to its left (tempX <
        // x).
        for (int i = 0, j = this.x.length - 1; i < this.x.length; j = i++) {
            // Coincident endpoints give 0/0 = NaN and are skipped like near-horizontal edges. A
            // vertical edge gives an infinite slope and takes the vertical branch.
            double slope = (this.y[j] - this.y[i]) / (this.x[j] - this.x[i]);
            if (Double.isNaN(slope) || Math.abs(slope) < SLOPE_EPSILON) {
                // Ignore.
            } else if (Math.abs(slope) > INVERSE_SLOPE_EPSILON) {
                // Nearly vertical slope. We can't use slope to compare x.
                double tempX = this.x[i];
                double tempY = y;
                // For a near-vertical edge, the crossing x is taken as the edge's x, and the y
                // range test allows 1e-3 of slack at both ends.
                if (((tempY > this.y[i] - 1e-3 && tempY < this.y[j] + 1e-3) || (tempY > this.y[j] - 1e-3 && tempY < this.y[i] + 1e-3)) && tempX < x) {
                    // When y sits on an endpoint, the edge counts only if its other end lies above
                    // y. A vertex shared by two edges is then counted once or twice according to
                    // whether the edges continue upward, which keeps the parity right.
                    if (Math.abs(tempY - this.y[i]) < 1e-3) {
                        if (this.y[j] > y) ++intersectionCount;
                    } else if (Math.abs(tempY - this.y[j]) <= 1e-3) {
                        if (this.y[i] > y) ++intersectionCount;
                    } else {
                        ++intersectionCount;
                    }
                }
            } else {
                // Compute x at cur y.
                double tempY = y;
                // Solves y = slope*x + b with b = y[i] - slope*x[i]. Example: edge (0,0)-(2,2)
                // with y=1 gives b=0 and tempX=1, which lies within the edge's x range.
                double tempX = (tempY - (this.y[i] - slope * this.x[i])) / slope;
                if (((tempX > this.x[i] - 1e-3 && tempX < this.x[j] + 1e-3) || (tempX > this.x[j] - 1e-3 && tempX < this.x[i] + 1e-3)) && tempX < x) {
                    // Increment if y is not at the y-value of a segment end. If it is, increment only when
                    // the other end of the segment lies above y, so a shared vertex is counted consistently.
                    if (Math.abs(y - this.y[i]) <= 1e-3) {
                        if (this.y[j] > y) ++intersectionCount;
                    } else if (Math.abs(y - this.y[j]) <= 0) {
                        if (this.y[i] > y) ++intersectionCount;
                    } else {
                        ++intersectionCount;
                    }
                }
            }
        }
        // An odd number of crossings to the left means the point is inside.
        return intersectionCount % 2 != 0;
    }

    @Override
    public double distanceToPt(double x, double y) {
        // Signed distance: negative inside a closed polygon, positive or zero outside or for any
        // open polyline.
        double d = distanceToBoundary(x, y);
        if (containsPt(x, y))
            return -d;
        return d;
    }

    public double distanceToBoundsRect(double x, double y) {
        return bounds.distanceToPt(x, y);
    }

    /**
     * Reads x[0], so at least one vertex is expected. Vertex distances are checked first so that a
     * point within 1e-3 of a vertex (1e-6 squared) returns 0 at once.
     */
    public double distanceToBoundary(double x, double y) {
        // Calculates distance to outline of polygon (not filled).
        double smallest2 = (x - this.x[0]) * (x - this.x[0]) + (y - this.y[0]) * (y - this.y[0]);
        for (int i = 1; i < this.x.length; ++i) {
            smallest2 = Math.min(smallest2, (x - this.x[i]) * (x - this.x[i]) + (y - this.y[i]) * (y - this.y[i]));
        }
        if (smallest2 < 1e-6)
            return 0;
        // For closed shapes, the first pair (last, 0) is the closing edge. For open ones it starts
        // as (0, 0), a zero-length segment, so no closing edge is measured.
        for (int i = closed ? this.x.length - 1 : 0, j = 0; j < this.x.length; i = j++) {
            double d2 = Line.segmentPerpendicularDistanceSquared(this.x[i], this.y[i], this.x[j], this.y[j], x, y);
            if (d2 < smallest2) {
                smallest2 = d2;
                if (smallest2 < 1e-6)
                    return 0;
            }
        }
        return Math.sqrt(smallest2);
    }

    @Override
    public boolean similar(Geom geom) {
        if (geom == this) {
            return true;
        } else if (geom.type() == type()) {
            Poly other = (Poly) geom;
            // Vertices are compared in order, each pair within 1e-3. The same outline started at a
            // different vertex or traversed in reverse is not similar.
            if (x.length != other.getPointCount() || closed != other.closed)
                return false;
            for (int i = 0; i < x.length; ++i) {
                if ((x[i] - other.x[i]) * (x[i] - other.x[i]) + (y[i] - other.y[i]) * (y[i] - other.y[i]) > 1e-6)
                    return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 when the outlines cross. Otherwise it returns the smallest vertex-to-outline
     * distance in either direction, negated when one closed shape contains the other.
     */
    public double distanceToPoly(Poly other) {
        if (boundariesIntersect(other))
            return 0;

        double result = Double.MAX_VALUE;
        for (int i = 0; i < other.getPointCount(); ++i) {
            // Distance to the bounds rectangle is a lower bound on distance to the outline inside
            // it, so vertices that cannot beat the current result skip the exact computation.
            if (bounds.distanceToPt(other.x[i], other.y[i]) < result) {
                result = Math.min(result, distanceToBoundary(other.x[i], other.y[i]));
            }
        }
        for (int i = 0; i < this.x.length; ++i) {
            if (other.getBounds().distanceToPt(this.x[i], this.y[i]) < result) {
                result = Math.min(result, other.distanceToBoundary(this.x[i], this.y[i]));
            }
        }

        // Because the outlines do not cross here, one vertex inside the other closed shape means
        // the whole shape is inside, so testing the first vertex decides containment.
        if ((this.closed && this.containsPt(other.x[0], other.y[0])) || (other.closed && other.containsPt(this.x[0], this.y[0])))
            return -result;
        else
            return result;
    }

    private boolean boundariesIntersect(Poly other) {
        // Shapes whose bounds are apart cannot have crossing outlines.
        if (this.bounds.distance(other.getBounds()) > 0)
            return false;

        int pointCount = other.getPointCount();
        for (int i = 1; i < pointCount; ++i) {
            if (segmentIntersectsBoundary(other.x[i - 1], other.y[i - 1], other.x[i], other.y[i]))
                return true;
        }
        // Each segment of the other shape, including its closing edge only when it is closed, is
        // tested against every segment of this outline.
        return other.isClosed() && segmentIntersectsBoundary(other.getX()[pointCount - 1], other.getY()[pointCount - 1], other.getX()[0], other.getY()[0]);
    }

    private boolean segmentIntersectsBoundary(double xA, double yA, double xB, double yB) {
        for (int i = 1; i < x.length; ++i) {
            if (Line.segmentsIntersect(xA, yA, xB, yB, x[i - 1], y[i - 1], x[i], y[i], false))
                return true;
        }
        // This shape's closing edge is tested only when it is closed.
        return closed && Line.segmentsIntersect(xA, yA, xB, yB, x[x.length - 1], y[x.length - 1],
                x[0], y[0], false);
    }

    public final double[] getX() {
        return x;
    }

    public final double[] getY() {
        return y;
    }

    public final boolean isClosed() {
        return closed;
    }

    /**
     * Reversing the vertex order negates the shoelace sum, so a closed shape with negative
     * signedArea comes back with a positive one. Otherwise this same instance is returned, not a
     * copy.
     */
    public Poly asClockwise() {
        if (signedArea < 0 && closed) {
            int n = this.x.length;
            double[] reversedX = new double[n];
            double[] reversedY = new double[n];
            for (int i = 0; i < n; ++i) {
                reversedX[i] = this.x[n - 1 - i];
                reversedY[i] = this.y[n - 1 - i];
            }
            return new Poly(reversedX, reversedY, closed);
        }
        return this;
    }

    @Override
    public final void transform(double scaleX, double translateX, double scaleY, double translateY) {
        // Scales and then translates each coordinate in place; the derived values are rebuilt
        // afterwards.
        for (int i = 0; i < this.x.length; ++i) {
            this.x[i] = this.x[i] * scaleX + translateX;
            this.y[i] = this.y[i] * scaleY + translateY;
        }
        buildCalculatedValues();
    }

    @Override
    public int transpose(Dim context, int scaleDimensions) {
        for (int i = 0; i < this.x.length; ++i) {
            // Maps x' = W*(1 - y/H) and y' = H*(1 - x/W). newX is held aside because y is
            // overwritten before x. Example: W=100, H=50, (20,10) becomes (80,40).
            double newX = context.getWidth() - context.getWidth() * this.y[i] / context.getHeight();
            this.y[i] = context.getHeight() * (1 - this.x[i] / context.getWidth());
            this.x[i] = newX;
        }
        buildCalculatedValues();
        return scaleDimensions;
    }

    @Override
    public void reflect(Dim context, boolean reflectAroundHorizontal) {
        for (int i = 0; i < this.x.length; ++i) {
            if (reflectAroundHorizontal) {
                // Mirrors across the middle of the context, y' = H - y. With the flag false, x is
                // mirrored instead.
                this.y[i] = context.getHeight() - this.y[i];
            } else {
                this.x[i] = context.getWidth() - this.x[i];
            }
        }
        buildCalculatedValues();
    }

    @Override
    public void affine(double xScale, double xShift, double yScale, double yShift, Rect context, int scaleDimensions) {
        // With a context, the given scales and shifts are replaced so that the current bounds map
        // onto the context rectangle. The local bounds hides the field and is read before any
        // vertex moves.
        double xContextCoordinate = 0, yContextCoordinate = 0;
        if (context != null) {
            Rect bounds = getBounds();
            xScale = context.getWidth() / bounds.getWidth();
            yScale = context.getHeight() / bounds.getHeight();
            xShift = context.getX() - bounds.getX();
            yShift = context.getY() - bounds.getY();
            xContextCoordinate = bounds.getX();
            yContextCoordinate = bounds.getY();
        }
        // Bit 1 enables x scaling and bit 2 enables y scaling. A cleared bit forces scale 1, so
        // with a context that axis is only translated.
        if ((scaleDimensions & 1) == 0) {
            xScale = 1;
        }
        if ((scaleDimensions & 2) == 0) {
            yScale = 1;
        }

        // Folding in this term gives x' = (x - boundsX)*scale + contextX. Example: bounds x 10..30
        // and context x 0, width 40 give scale 2, so 10 maps to 0 and 30 maps to 40.
        xContextCoordinate = xContextCoordinate * (1 - xScale);
        yContextCoordinate = yContextCoordinate * (1 - yScale);

        for (int i = 0; i < this.x.length; ++i) {
            this.x[i] = this.x[i] * xScale + xShift + xContextCoordinate;
            this.y[i] = this.y[i] * yScale + yShift + yContextCoordinate;
        }
        buildCalculatedValues();
    }

    @Override
    public Geom applyPointTransform(PointTransform pt) {
        int n = this.x.length;
        // A line-preserving transform only needs the vertices moved, so this instance is edited
        // and returned.
        if (pt.preservesLines()) {
            for (int i = 0; i < n; ++i) {
                Point pTransformed = pt.transform(this.x[i], this.y[i]);
                this.x[i] = pTransformed.getX();
                this.y[i] = pTransformed.getY();
            }
            buildCalculatedValues();
            return this;
        } else {
            // Otherwise each edge is handed to the transform to emit points into a new shape. An
            // open outline also appends its last vertex's transformed position, because no segment
            // starts there.
            List<Point> result = new ArrayList<Point>();
            for (int i = 1; i < n; ++i) {
                pt.addTransformedSegment(this.x[i - 1], this.y[i - 1], this.x[i], this.y[i], result);
            }
            if (closed) {
                pt.addTransformedSegment(this.x[n - 1], this.y[n - 1], this.x[0], this.y[0], result);
            } else {
                result.add(pt.transform(this.x[n - 1], this.y[n - 1]));
            }
            return GeomInternalUtilities.makeFromPoints(result, closed);
        }
    }

    @Override
    public Poly inset(double expansionWidth) {
        // Widths under 1e-3 in magnitude return this instance unchanged.
        if (Math.abs(expansionWidth) < 1e-3)
            return this;
        double[] newX = new double[this.x.length];
        double[] newY = new double[this.y.length];
        for (int i = 0; i < this.x.length; ++i) {
            // Each vertex moves expansionWidth units straight toward the center, capped so it
            // never passes the center. Example: a vertex 10 away with width 2 moves 20% of the
            // way; with width 15 it lands on the center.
            double approachCenter = Math.min(expansionWidth / center.distanceToPt(this.x[i], this.y[i]), 1);
            newX[i] = this.x[i] + approachCenter * (center.getX() - this.x[i]);
            newY[i] = this.y[i] + approachCenter * (center.getY() - this.y[i]);
        }
        return new Poly(newX, newY, closed);
    }

}
