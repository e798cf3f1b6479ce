package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Bubble shape layout that packs circles against each other.
 * <p>
 * Placement is guided by trying the edges whose touch points lie closest to the center first, which keeps the packing in a roughly
 * circular shape.
 */
@OnDemandLoad("com/ibm/vis/layers/layoutsLayer")
public class BubbleLayout extends Layout {
    private Insets padding;
    private Dim extent;
    private double[] radii; // radii of circles to place, in sorted order
    private Point locations[]; // corresponding location computed for each circle
    private ArrayList<BubbleEdgeData> edges; // edge data used to guide placement
    private final boolean squarify; // fill the whole rectangular extent instead of the largest circle inside it

    public BubbleLayout(LayoutAdapter adapter, boolean squarify) {
        super(adapter);
        this.squarify = squarify;
    }

    @Override
    public boolean needsAestheticsPreApplied() {
        return true;
    }

    @Override
    public List<Shape> makeElementShapes(int n, Dim extent) {
        this.extent = extent;
        StyleSpec ss = adapter.getStyle();
        if (ss != null) {
            padding = Insets.makeForStylePadding(ss.padding, extent, extent);
        } else {
            padding = Insets.NONE;
        }
        double padRadius;
        double totalArea = 0;

        List<Shape> shapeList = new ArrayList<Shape>();
        DoublePrimitiveArrayList radii = new DoublePrimitiveArrayList(n);

        for (int index = 0; index < n; index++) {
            Shape shape = adapter.makeItemAtSimpleCoordinates(new double[] { 0, 0 }, index, true);
            if (shape != null) {
                shapeList.add(shape);
                // Each radius is grown by half the larger padding dimension, so padded circles
                // that touch in the packing leave that much gap between the visible shapes.
                padRadius = shape.asBasic().getEnclosingCircle().getR() + Math.max(padding.getHorizontal(), padding.getVertical()) / 2.0;
                totalArea += Math.PI * padRadius * padRadius;
                radii.add(padRadius);
            }
        }

        double[] radiiArray = radii.toArray();

        // 1. scale the bubbles to the size of the layout extent
        resizeShapes(shapeList, radiiArray, totalArea);

        // 2. this puts the bubble elements in a circular layout

        place(radiiArray);

        // 3. then move every placed element's center to its assigned location
        List<Shape> itemShapeList = new ArrayList<Shape>();
        int index = 0;
        for (Shape shape : shapeList) {
            Point boundsCenter = shape.getCenter();
            Point boundsLocation = locations[index];
            if (boundsLocation != null) {
                // The x translation uses half the width for both axes, so the y offset is also
                // based on width; any mismatch is absorbed by the scaleTo step that follows, which
                // recenters all shapes.
                shape.affine(1.0, (extent.getWidth() / 2 + boundsLocation.getX() - boundsCenter.getX()), 1.0,
                    (extent.getWidth() / 2 + boundsLocation.getY() - boundsCenter.getY()), false);
                itemShapeList.add(shape);
            }
            index++;
        }

        // 4. we don't want bubbles off the screen so rescale to the extent
        scaleTo(shapeList);
        return itemShapeList;
    }

    /**
     * Places circles with the given radii and returns their centers.
     */
    public Point[] placeSimpleCircles(double[] radii, Dim extent) {
        this.extent = extent;
        place(radii);
        return locations;
    }

    /**
     * Place the provided radii into a circular pack.
     */
    private void place(double[] newRadii) {
        radii = new double[newRadii.length];
        int n = newRadii.length;

        // arrange in decreasing size order
        int[] sortOrder = BasicFactory.makeSortOrder(newRadii);

        // Example: for input radii {1, 3, 2}, the sorted radii are {3, 2, 1} and undo is {2, 0,
        // 1}, so the original item k finds its point at locations[undo[k]].
        int[] undo = new int[n]; // mapping from original order to new order
        for (int i = 0; i < n; i++) {
            // makeSortOrder is read from its end, so radii[] ends up in decreasing order and the
            // largest circles are placed first.
            int j = sortOrder[n - i - 1];
            undo[j] = i;
            radii[i] = newRadii[j];
        }

        // place each successive radius on the edges between already placed circles
        locations = new Point[n];
        edges = new ArrayList<BubbleEdgeData>();

        if (n > 0) {
            locations[0] = new Point(0, 0);
        }
        if (n > 1) {
            // The second circle touches the first along the positive x axis, which matches the
            // canonical frame used by getLocationForCanonicalCircles.
            locations[1] = new Point(radii[0] + radii[1], 0);
        }
        if (n > 2) {
            double ra = radii[0];
            double rb = radii[1];
            double rc = radii[2];

            locations[2] = getLocationForCanonicalCircles(rc, ra, rb, null);
            // center the triangle around the origin

            // get the center of weight
            double rw2 = ra * ra + rb * rb + rc * rc;
            double sumX = rb * rb * (ra + rb) + rc * rc * locations[2].getX();
            double sumY = rc * rc * locations[2].getY();

            // adjust all locations to move this center to the origin
            for (int i = 0; i < 3; i++) {
                locations[i].setX(locations[i].getX() - sumX / rw2);
                locations[i].setY(locations[i].getY() - sumY / rw2);
            }

            // all 3 are touching to start with, so we can leave a correct inner circle radius blank
            addEdge(new BubbleEdgeData(0, 1));
            addEdge(new BubbleEdgeData(1, 0));
            addEdge(new BubbleEdgeData(0, 2));
            addEdge(new BubbleEdgeData(2, 0));
            addEdge(new BubbleEdgeData(1, 2));
            addEdge(new BubbleEdgeData(2, 1));
        }

        // Edges are tried in touch-point order, so the order of circles from index 3 onward
        // decides the final shape; a circle that fits nowhere keeps a null location and is dropped
        // in makeElementShapes.
        for (int i = 3; i < n; i++) {
            placeOnEdge(i);
        }

        // reorder to match original order
        Point[] correctOrder = new Point[locations.length];
        for (int i = 0; i < n; i++) {
            correctOrder[i] = locations[undo[i]];
        }
        locations = correctOrder;
    }

    /**
     * Place on the first edge, in touch point order, where the circle fits without intersecting anything. A circle that fits nowhere
     * is left without a location.
     */
    private void placeOnEdge(int i) {
        double ri = radii[i];
        Point candidate = new Point(0, 0);
        for (int j = 0; j < edges.size(); j++) {
            BubbleEdgeData edge = edges.get(j);
            // A cr of -1 means the gap inside this edge has not been measured yet; once it is
            // known, circles larger than that gap are skipped without any geometry test.
            boolean hasInnerCircle = edge.cr != -1;
            if (hasInnerCircle && ri > edge.cr) {
                continue;
            }

            // place on this edge
            int e1 = edge.e1, e2 = edge.e2;
            placeTouching(locations[e1], radii[e1], locations[e2], radii[e2], ri, candidate);

            // if it fits into the inner circle of the edge, it cannot intersect anything that is already placed
            boolean intersects;

            if (hasInnerCircle) {
                intersects = false;
            } else {
                if (edge.nearShapes != null) {
                    intersects = intersectsNearShapes(candidate, ri, edge);
                } else {
                    // must search everything
                    intersects = intersectsExisting(candidate, ri, i);
                }
            }

            if (!intersects) {
                locations[i] = candidate;

                // save new edges that it can use
                // first one on inside -- precompute space inside it
                edge.cr = getLargestInsideCircleRadius(ri, radii[e1], radii[e2]);

                // The new edges (i, e2) and (e1, i) keep the same orientation as (e1, e2), so
                // circles placed on them land on the outer side.
                BubbleEdgeData edge1 = new BubbleEdgeData(i, e2);
                BubbleEdgeData edge2 = new BubbleEdgeData(e1, i);
                addEdge(edge1);
                addEdge(edge2);

                if (edge.nearShapes != null) {
                    // Both new edges share the same near-shapes list object, so adding i here also
                    // updates edge2 and every earlier edge that shares the list.
                    edge1.nearShapes = edge.nearShapes;
                    edge2.nearShapes = edge.nearShapes;
                    edge1.nearShapes.add(i);
                } else if (edge.nearShapes == null && hasInnerCircle) {
                    // the shapes around the inner circle are the candidates for comparison. This is
                    // just a rough test -- could be even better
                    edge1.nearShapes = new IntPrimitiveArrayList();
                    edge1.nearShapes.add(i);
                    edge1.nearShapes.add(e1);
                    edge1.nearShapes.add(e2);
                    // e3 is the circle that closed this edge earlier; it is known to be set here
                    // because hasInnerCircle is true only after an earlier placement on this edge.
                    edge1.nearShapes.add(edge.e3);
                    edge2.nearShapes = edge1.nearShapes;
                }

                edge.e3 = i;
                return;
            }
        }
    }

    /**
     * @return a measure of how far the point where the edge's two circles touch lies from the origin.
     */
    private double getTouchPointDistance(BubbleEdgeData edge) {
        Point p1 = locations[edge.e1];
        Point p2 = locations[edge.e2];
        double r1 = radii[edge.e1];
        double r2 = radii[edge.e2];
        // the point where the two circles touch each other
        double x = (p1.getX() * r2 + p2.getX() * r1) / (r1 + r2);
        double y = (p1.getY() * r2 + p2.getY() * r1) / (r1 + r2);
        // the squared distance is cheaper to compute than the distance and orders the same way;
        // when squarifying, the distance is measured relative to the extent
        if (squarify) {
            // In squarify mode this is a Chebyshev-style distance normalised by the extent, so
            // packing grows toward a rectangle with the extent's aspect ratio.
            return Math.max(Math.abs(x) / extent.getWidth(), Math.abs(y) / extent.getHeight());
        } else {
            return x * x + y * y;
        }
    }

    /**
     * @return radius of a circle that can be placed in the space in the center of three touching circles with radii r1, r2, and r3.
     */
    private static double getLargestInsideCircleRadius(double r1, double r2, double r3) {
        // called Descartes' theorem
        double k1 = 1.0 / r1;
        double k2 = 1.0 / r2;
        double k3 = 1.0 / r3;
        // Taking the plus root gives the small inner circle; for example, three unit circles give
        // Kc = 3 + 2√3, so the radius is about 0.155.
        double Kc = k1 + k2 + k3 + 2 * Math.sqrt(k1 * k2 + k2 * k3 + k3 * k1);
        return 1.0 / Kc;
    }

    /**
     * Inserts the edge so the list stays sorted by ascending touchPointDistance; edges with equal
     * distances are placed after the existing ones.
     */
    private void addEdge(BubbleEdgeData edge) {
        edge.touchPointDistance = getTouchPointDistance(edge);
        int size = edges.size();
        if (size == 0) {
            edges.add(edge);
            return;
        }
        int first = 0;
        int last = size - 1;
        if (edge.touchPointDistance < edges.get(first).touchPointDistance) {
            edges.add(0, edge);
            return;
        }
        if (edge.touchPointDistance >= edges.get(last).touchPointDistance) {
            edges.add(edge);
            return;
        }

        // The loop keeps the invariant edges[first] <= d < edges[last], so inserting at last keeps
        // the list sorted.
        while (last > first + 1) {
            int middle = (int) Math.floor((first + last) / 2);
            double touchPointDistance = edges.get(middle).touchPointDistance;
            if (edge.touchPointDistance < touchPointDistance) {
                last = middle;
            } else {
                first = middle;
            }
        }

        edges.add(last, edge);
    }

    private boolean intersectsNearShapes(Point p, double r, BubbleEdgeData edge) {
        IntPrimitiveArrayList nearShapes = edge.nearShapes;
        int e1 = edge.e1, e2 = edge.e2;
        int n = nearShapes.size();

        for (int k = 0; k < n; k++) {
            int index = nearShapes.get(k);
            // The edge's own two circles touch the candidate by construction, so they are skipped.
            if (index == e1 || index == e2) {
                continue;
            }
            // The 0.01 tolerance lets circles that touch exactly, within rounding error, count as
            // not intersecting.
            double minDistance = r + radii[index] - .01;
            Point pp = locations[index];

            double dx = p.getX() - pp.getX();
            // The cheap per-axis bounding-box tests reject distant circles before the square root
            // in distance is computed.
            if (dx < 0) {
                dx = -dx;
            }
            if (dx < minDistance) {
                double dy = p.getY() - pp.getY();
                if (dy < 0) {
                    dy = -dy;
                }
                if (dy < minDistance) {
                    if (p.distance(pp) < minDistance) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only the first n circles are checked, since those are the ones already placed in sorted
     * order.
     */
    private boolean intersectsExisting(Point p, double r, int n) {
        for (int k = 0; k < n; k++) {
            double minDistance = r + radii[k] - .01;
            Point pp = locations[k];

            double dx = p.getX() - pp.getX();
            if (dx < 0) {
                dx = -dx;
            }
            if (dx < minDistance) {
                double dy = p.getY() - pp.getY();
                if (dy < 0) {
                    dy = -dy;
                }
                if (dy < minDistance) {
                    if (p.distance(pp) < minDistance) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static Point placeTouching(Point pa, double ra, Point pb, double rb, double rc, Point z) {

        // (xb, yb) is the unit vector from pa to pb, provided the two circles touch at a distance
        // of ra + rb; it rotates the canonical solution into place.
        double xb = pb.getX() - pa.getX();
        double yb = pb.getY() - pa.getY();
        double delta = ra + rb;
        xb /= delta;
        yb /= delta;

        z = getLocationForCanonicalCircles(rc, ra, rb, z);

        // do the rotation
        double x = z.getX() * xb - z.getY() * yb + pa.getX();
        double y = z.getX() * yb + z.getY() * xb + pa.getY();
        z.setX(x);
        z.setY(y);
        return z;
    }

    /*
     * Returns the center of a circle of radius rc that touches a circle of radius ra centered at (0, 0) and a circle of radius rb
     * centered at (ra + rb, 0). If z is given, it is filled in and returned.
     */
    private static Point getLocationForCanonicalCircles(double rc, double ra, double rb, Point z) {
        double ra_plus_rb = ra + rb;
        double ra_plus_rc = ra + rc;
        double rb_plus_rc = rb + rc;
        // Law of cosines on the triangle with sides ra+rb, ra+rc and rb+rc; the positive square
        // root puts c on the left side of the direction from a to b.
        double x = (ra_plus_rb * ra_plus_rb + ra_plus_rc * ra_plus_rc - rb_plus_rc * rb_plus_rc) / 2.0 / ra_plus_rb;
        double y = Math.sqrt(ra_plus_rc * ra_plus_rc - x * x);
        if (z == null) {
            z = new Point(x, y);
        } else {
            z.setX(x);
            z.setY(y);
        }
        return z;
    }

    /**
     * Scale shapes to fit in extent.
     */
    public void scaleTo(List<Shape> shapes) {
        Range[] ranges = getShapeRanges(shapes);
        // The scale is the tighter of the two axis ratios, so the content plus padding fits within
        // both width and height.
        double scale = Math.min((extent.getWidth()) / (ranges[0].getRange() + padding.left + padding.right), (extent.getHeight())
            / (ranges[1].getRange() + padding.top + padding.bottom));
        double dx = -ranges[0].getMin() * scale;
        double dy = -ranges[1].getMin() * scale;

        // These offsets centre the scaled content in the extent along each axis.
        double left = (extent.getWidth() - scale * (ranges[0].getRange())) / 2.0;
        double top = (extent.getHeight() - scale * (ranges[1].getRange())) / 2.0;
        dx += left;
        dy += top;

        for (Shape shape : shapes) {
            shape.affine(scale, dx, scale, dy, true);
        }
    }

    /**
     * Compute the x and y ranges covered by the bounds of the shapes.
     */
    private static Range[] getShapeRanges(List<Shape> shapes) {

        Range[] ranges = new Range[] { Range.EMPTY, Range.EMPTY };

        for (Shape shape : shapes) {
            Rect shapeBounds = shape.getBounds();
            ranges[0] = ranges[0].unionValue(shapeBounds.getX());
            ranges[0] = ranges[0].unionValue(shapeBounds.getX() + shapeBounds.getWidth());

            ranges[1] = ranges[1].unionValue(shapeBounds.getY());
            ranges[1] = ranges[1].unionValue(shapeBounds.getY() + shapeBounds.getHeight());
        }

        return ranges;
    }

    public void resizeShapes(List<Shape> shapes, double[] radii, double totalArea) {

        double area, r, p;
        if (squarify) {
            area = extent.getWidth() * extent.getHeight();
        } else { // otherwise fill the largest circle that fits in the extent
            r = 0.5 * Math.min(extent.getWidth(), extent.getHeight());

            area = Math.PI * r * r;
        }
        // s is the square root of the area ratio, since it is passed to affine as a linear
        // factor that multiplies a shape's radius.
        double s = Math.sqrt(area / totalArea);

        // Scale factors within 0.1% of 1 are skipped, which leaves the padded radii computed by
        // the caller unchanged.
        if ((Math.abs(s - 1.0) < 0.001)) {
            return;
        }

        int i = 0;
        for (Shape shape : shapes) {
            shape.affine(s, 0.0, s, 0.0, true);
            // Radii are recomputed after scaling because padding is added as a fixed amount and
            // does not scale with the shape.
            p = shape.asBasic().getEnclosingCircle().getR() + Math.max(padding.getHorizontal(), padding.getVertical()) / 2.0;
            radii[i++] = p;
        }

    }
}
