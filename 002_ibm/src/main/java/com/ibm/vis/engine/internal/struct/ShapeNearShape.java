package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.Alignment;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Methods for placing shapes near other shapes.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class ShapeNearShape {

    
    /**
     * Gets a shape near the input shape that is suitable for use as a label
     * position.
     * 
     * @param shape the shape (may not be null)
     * @param hAlign the horizontal alignment (may be null)
     * @param vAlign the vertical alignment (may be null)
     * @param position the position (may be null)
     * @param fit the fit (may be null)
     * @return a near shape (not null)
     */
    public static Shape getLabelShape(Shape shape, String hAlign, String vAlign, String position, String fit) {
        // Multi-part shapes that are not glyph-like are reduced to a single part first, so the
        // label attaches to one part rather than the union of all parts.
        if ((shape.getParts() != null) && !shape.isGlyphLike()) {
            shape = getBestPartForLabel(shape, hAlign, vAlign);
        }

        // Fallback order: the shape's own label shape, then its containing shape's, then the shape
        // itself, so the result is never null.
        Shape ret = shape.getLabelShape(hAlign, vAlign, position);
        if (ret == null && shape.getContainingShape() != null) {
            ret = shape.getContainingShape().getLabelShape(hAlign, vAlign, position);
        }
        if (ret == null) {
            ret = shape;
        }
        // Circles are replaced by a rectangle built from their bounds, because a label box placed
        // in the circle's bounding square would poke outside the curve near the corners.
        if (ShapeType.circle == ret.getType()) {
            ret = getReducedBoundsWhenNeededForCircle(ret.getBounds(), hAlign, vAlign, "inside".equals(position) && "fit".equals(fit));
        }

        return ret;
    }

    /**
     * Makes a near shape for a circle. The rectangle inscribed in the circle is
     * used when the reduction is forced or when neither alignment is at the
     * middle; otherwise the full bounds are used.
     * 
     * @param bounds the bounds of the target shape
     * @param hAlign horizontal alignment
     * @param vAlign vertical alignment
     * @param forceReduction true to always use the inscribed rectangle
     * @return transformed shape
     */
    public static Shape getReducedBoundsWhenNeededForCircle(Rect bounds, String hAlign, String vAlign, boolean forceReduction) {
        // A null alignment counts as middle, so a circle with no alignment keeps its full bounds
        // unless the reduction is forced.
        boolean hMiddle = (null == hAlign || hAlign.equals("middle"));
        boolean vMiddle = (null == vAlign || vAlign.equals("middle"));
        Shape ret;
        // The reduction applies only when both alignments are off-middle (a corner placement), or
        // when an inside fit is requested.
        if (forceReduction || (!hMiddle && !vMiddle)) {
            // 2.82842712 is approximately 2 * sqrt(2)
            double rxd = bounds.getWidth() / 2.82842712;
            // Each half-side is width/(2*sqrt(2)), so the full side is width/sqrt(2), which gives
            // the square inscribed in the circle. For a width of 100 the side is about 70.7,
            // centred at 50.
            double ryd = bounds.getHeight() / 2.82842712;
            ret = ShapeFactory2.CreateRect(bounds.getX() + bounds.getWidth() / 2.0 - rxd, bounds.getY() + bounds.getHeight() / 2.0 - ryd, 2.0 * rxd, 2.0 * ryd);
        } else {
            // A fresh rectangle is returned rather than the input bounds, so the caller gets a
            // Shape whatever the original type.
            ret = ShapeFactory2.CreateRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        }
        return ret;
    }

    /**
     * Makes a shape that is outside the input poly shape and moving in the
     * direction specified by hAlign and vAlign.
     * 
     * @param poly the input poly (may not be null)
     * @param hAlign horizontal align (may be null)
     * @param vAlign vertical align (may be null)
     * @return a shape outside the input poly, or null if no point was found
     */
    public static Shape makeShapeOutsidePoly(PolyShape poly, String hAlign, String vAlign) {
        Point p = getPointOutsidePolyShape(poly, hAlign, vAlign);
        if (null == p) {
            return null;
        } else {
            // A tiny circle of radius 0.01 stands for a point, so callers can treat it like any
            // other shape.
            return ShapeFactory2.CreateCircle(p.getX(), p.getY(), 0.01);
        }
    }

    /**
     * Gets a point that is outside the input poly shape, moving in the
     * direction specified by hAlign and vAlign. The output point will be near
     * the line defining the input poly shape. The difficulty of finding a point
     * that meets all the requirements directly means the code needs to estimate
     * the placement of the output point.
     * 
     * @param poly the input poly shape (may not be null)
     * @param hAlign the horizontal alignment (may be null, "left", "center", or
     *            "right")
     * @param vAlign the vertical alignment (may be null, "top", "middle", or
     *            "bottom")
     * @return the point that is near the outside edge of the input shape, or
     *         null if the point cannot be found
     */
    private static Point getPointOutsidePolyShape(PolyShape poly, String hAlign, String vAlign) {
        // get a point on the poly shape
        Point basePoint = poly.centroid();
        // check if it is on-mark
        if (!poly.contains(basePoint.getX(), basePoint.getY())) {
            // A centroid can fall outside a concave or multi-part polygon. In that case the centre
            // of the largest inner rectangle is used as the start point instead.
            Shape s = makeShapeInsidePoly(poly, true);
            if (null == s) {
                return null;
            }
            basePoint = s.getCenter();
        }
        // The alignment offsets give the search direction. Both zero means middle/middle, so no
        // search is needed.
        Point v = new Point(Alignment.getOffset(hAlign), Alignment.getOffset(vAlign));
        if (v.getX() == 0.0 && v.getY() == 0.0) {
            // middle/middle, so just use the basePoint already found
            return basePoint;
        } else {
            return searchForOutside(poly, basePoint, v);
        }
    }

    /**
     * Finds an off-shape point starting at the given point and incrementing in
     * the direction of v.
     * 
     * @param poly the input poly (may not be null)
     * @param basePoint the base point (may not be null)
     * @param v the vector pointing to the desired direction (may not be null)
     * @return the point that is off-shape and as near to basePoint as possible
     */
    private static Point searchForOutside(PolyShape poly, Point basePoint, Point v) {
        // Steps are fractions of the bounds in each axis, so the same step count reaches the edge
        // of both wide and tall shapes.
        double width = poly.getBounds().getWidth();
        double height = poly.getBounds().getHeight();
        double smallStepSize = 0.00;
        // The upper bracket starts just past a full bounds width (1.05), so a start point anywhere
        // inside the bounds can still reach the outside.
        double bigStepSize = 1.05;
        // This is a bisection between the last inside step and the first outside step. It stops
        // once the bracket spans at most 2 units on the larger side; for a 200-unit shape that is
        // a bracket of 0.01.
        while ((bigStepSize - smallStepSize) * Math.max(width, height) > 2.0) {
            double step = (smallStepSize + bigStepSize) / 2;
            if (poly.contains(basePoint.getX() + (v.getX() * step * width), basePoint.getY() + (v.getY() * step * height))) {
                smallStepSize = step;
            } else {
                bigStepSize = step;
            }
        }
        // The outside end of the bracket is returned, so the point is always off the shape. This
        // assumes the step of 1.05 itself lies outside.
        return new Point(basePoint.getX() + (v.getX() * bigStepSize * width), basePoint.getY() + (v.getY() * bigStepSize * height));
    }

    /**
     * Rasterize the shape and find the largest rectangle that is fully inside
     * the shape.
     * 
     * @param poly the input poly shape (may not be null)
     * @param full if full is true, the result should be fully inside the shape.
     *            If false, it may touch the edges of the shape.
     * @return the largest rectangle inside the shape, or null if it is too
     *         small
     */
    public static Shape makeShapeInsidePoly(PolyShape poly, boolean full) {
        if (null == poly.getGeom()) {
            // The call is made only for its side effect, which presumably builds the geometry; the
            // return value is ignored.
            poly.getRenderGeom(0);
        }
        PolyGeom geom = PolyGeom.makeSegmented(poly.getXArray(), poly.getYArray(), poly.getTypes(), false);

        // find bounds of shape
        Rect bounds = geom.getBounds();
        // With full set, shapes under 1 unit in either dimension give null. The bounds are then
        // inset by 1 unit and checked again, so the result keeps clear of the edges.
        if (full && (bounds.getWidth() < 1.0 || bounds.getHeight() < 1.0)) {
            return null;
        }
        if (full) {
            bounds = bounds.inset(1.0);
            if (bounds.getWidth() < 1.0 || bounds.getHeight() < 1.0) {
                return null;
            }
        }

        // based on the width and height, find a set of divisions
        // (this tries to divide into approximately PREFERRED_GRID_POINTS cells)
        int nx = (int) Math.round(Math.sqrt(PREFERRED_GRID_POINTS * bounds.getWidth() / bounds.getHeight()));
        if (nx < 1) {
            nx = 1;
        }
        // nx is clamped to [1, 300] so that ny is at least 1 and no division by zero occurs. nx
        // can still be 0 before the clamp for very tall shapes.
        if (nx > PREFERRED_GRID_POINTS) {
            nx = PREFERRED_GRID_POINTS;
        }
        int ny = (int) Math.round((double) PREFERRED_GRID_POINTS / nx);

        // rasterize the shape
        boolean[][] raster = rasterize(nx, ny, bounds, geom.getX(), geom.getY());
        if (null == raster) {
            return null;
        }

        return maximalRectInRaster(nx, ny, bounds, raster);
    }

    /**
     * Rasterizes a polygon. Returns the raster array, which is a rectangular
     * 2D array of booleans. The array has dimensions ny x nx, where nx is the
     * number of intervals in the x direction, and ny is the number of intervals
     * in the y direction. Each array element stores if that grid point is
     * inside or outside of the shape.
     * 
     * @param nx the number of divisions in the x direction
     * @param ny the number of divisions in the y direction
     * @param bounds the boundaries of the shape
     * @param ax the set of x coordinates that define the shape
     * @param ay the set of y coordinates that define the shape
     * @return the resulting raster array, or null if the result does not
     *         include any true values
     */
    private static boolean[][] rasterize(int nx, int ny, Rect bounds, double[] ax, double[] ay) {
        int n = ax.length - 1;
        // Rows are indexed by y (ny rows of nx columns), so the raster is read as
        // raster[row][column].
        boolean[][] raster = new boolean[ny][];
        // a count of how many points were inside the polygon
        int raster_count = 0;
        // an array of the coordinates of edges that can intersect the ray
        ArrayList<RasterEdgeData> edges = new ArrayList<RasterEdgeData>();
        // preprocess the polygon edges
        // normalize to a coordinate system that is proportional to the
        // spacings
        double spacex = bounds.getWidth() / nx;
        double spacey = bounds.getHeight() / ny;
        // The walk starts from the last vertex, so the first edge processed is the closing edge
        // from the last point back to the first.
        double x0 = (ax[ax.length - 1] - bounds.getX()) / spacex;
        double y0 = (ay[ay.length - 1] - bounds.getY()) / spacey;
        // for each edge of the polygon (including the closing edge)
        for (int i = 0; i <= n; i++) {
            // scale to an integer number of pixels
            double x1 = (ax[i] - bounds.getX()) / spacex;
            double y1 = (ay[i] - bounds.getY()) / spacey;
            // positive slope direction always left to right
            double y2 = y1;
            double x2 = x1;
            // A tiny nudge that grows with the index keeps vertex y values off exact grid rows and
            // avoids exactly horizontal edges, so no scanline hits a vertex twice.
            y1 += (i + 1) * 0.00000123;
            // Endpoints are swapped so that y0 <= y1, which means every edge is walked downward in
            // scanline order.
            if (y1 < y0 || (y1 == y0 && x1 < x0)) {
                double temp = y1;
                y1 = y0;
                y0 = temp;
                temp = x1;
                x1 = x0;
                x0 = temp;
            }
            RasterEdgeData fact = new RasterEdgeData();
            // eliminate horizontal edges and create edge-intersects-ray list
            if (y0 == Math.floor(y0)) {
                fact.i0 = (int) Math.floor(y0);
            } else {
                fact.i0 = (int) Math.floor(y0) + 1;
            }
            if (y1 == Math.floor(y1)) {
                fact.i1 = (int) (Math.floor(y1) - 1);
            } else {
                fact.i1 = (int) Math.floor(y1);
            }
            fact.dx = (x1 - x0) / (y1 - y0);
            // x is the edge's intersection with row i0. After that it advances by dx per row.
            fact.x = x0 + fact.dx * (fact.i0 - y0);
            if (fact.i1 >= fact.i0) {
                edges.add(fact);
            }
            x0 = x2;
            y0 = y2;
        }
        // sort edge list by ray intersection ("Y" value)
        BasicFactory.sortList(edges, new RasterEdgeDataYComparator());
        // trace a ray down the left edge and register where edges cross it.
        int idx = 0;
        ArrayList<RasterEdgeData> active = new ArrayList<RasterEdgeData>();
        for (int j = 0; j < raster.length; ++j) {
            raster[j] = new boolean[nx];
        }
        for (int j = 0; j < ny; ++j) {
            // walk the active edges and delete those that no longer intersect
            ArrayList<RasterEdgeData> active2 = new ArrayList<RasterEdgeData>();
            Iterator<RasterEdgeData> iter = active.iterator();
            while (iter.hasNext()) {
                RasterEdgeData fact = iter.next();
                // Edges whose last row is already past are dropped. Surviving edges step their x
                // to the current row before new edges are added, and new edges already hold their
                // row i0 value.
                if (fact.i1 >= j) {
                    fact.x += fact.dx;
                    active2.add(fact);
                }
            }
            active = active2;
            // add new edges to the active list (that start on the current ray)
            if (idx < edges.size()) {
                RasterEdgeData fact = edges.get(idx);
                // The edges are sorted by i0, so every edge that starts on this row sits next to
                // the others at idx.
                while (fact.i0 == j) {
                    active.add(fact);
                    idx++;
                    if (idx >= edges.size()) {
                        break;
                    }
                    fact = edges.get(idx);
                }
            }
            // then sort the active list by current intersection
            BasicFactory.sortList(active, new RasterEdgeDataXComparator());
            // Trace the ray, toggling in/out
            for (int i = 0; (i + 1) < active.size(); i += 2) {
                RasterEdgeData left = active.get(i);
                RasterEdgeData right = active.get(i + 1);
                int start = (int) Math.floor(left.x);
                // The range is inclusive of the right crossing's cell and clamped to [0, nx), so
                // crossings outside the bounds cannot index past the raster.
                int end = (int) Math.floor(right.x) + 1;
                for (int k = Math.max(0, start); k < end && k < nx; k++) {
                    raster[j][k] = true;
                    raster_count++;
                }
            }
        }
        if (raster_count == 0) {
            return null;
        }
        return raster;
    }

    /**
     * Finds the largest rectangle that fits in a rasterized shape. This method
     * uses a dynamic algorithm to find the solution efficiently.
     * 
     * @param nx the number of divisions in the x direction
     * @param ny the number of divisions in the y direction
     * @param bounds the boundaries of the shape
     * @param raster the rasterized shape
     * @return the largest rectangle that fits in the rasterized shape
     */
    private static Shape maximalRectInRaster(int nx, int ny, Rect bounds, boolean[][] raster) {
        // Dynamic program over the raster, one column at a time from right to left.
        // row[j] holds the potential rectangle with its upper left corner at (i, j);
        // it is updated in place, so entries below j already belong to the
        // current column while row[j] itself still belongs to the previous one.
        PotentialRect[] row = new PotentialRect[ny + 1];
        for (int i = 0; i < row.length; i++) {
            row[i] = PotentialRect.NONE;
        }
        // If no cell scores above 0 the indices stay at -1 and the sizes at 0, which gives a
        // zero-size rectangle just outside the bounds.
        int bestX = -1, bestY = -1, bestWidth = 0, bestHeight = 0;
        double bestScore = 0.0;
        // starting at the right edge and move left
        for (int i = nx - 1; i >= 0; --i) {
            // look at each row and create new potential rects
            for (int j = ny - 1; j >= 0; --j) {
                // on foreground pixels we accumulate potential rectangles
                if (raster[j][i]) {
                    // if there's an existing rectangle below us, accumulate
                    // with it also.
                    PotentialRect rect = new PotentialRect(row[j], row[j + 1]);
                    // score is trying to get a tradeoff of
                    // large and square
                    double score = Math.sqrt(rect.getBestWidth() * rect.getBestHeight()) + 0.25 * Math.min(rect.getBestWidth(), rect.getBestHeight());
                    if (score > bestScore) {
                        bestX = i;
                        bestY = j;
                        bestWidth = rect.getBestWidth();
                        bestHeight = rect.getBestHeight();
                        bestScore = score;
                    }
                    row[j] = rect;
                } else {
                    row[j] = PotentialRect.NONE;
                }
            }
        }
        // Grid indices are mapped back to coordinates. Cell i spans width/nx, so bestX=3 with
        // nx=30 starts at 10% of the width.
        return ShapeFactory2.CreateRect(bounds.getX() + (bounds.getWidth() * bestX / nx), bounds.getY() + (bounds.getHeight() * bestY / ny),
                (bounds.getWidth() * bestWidth / nx), (bounds.getHeight() * bestHeight / ny));
    }

    /**
     * Gets the part of the input shape that is best suited for a label. A
     * clearly larger part is preferred; among parts of similar size, the one
     * nearest to the point given by the justification is chosen.
     * 
     * @param shape the input shape (may not be null)
     * @param justX the horizontal (x-axis) justification of the input shape (
     *            null, "left", "right", or "center")
     * @param justY the vertical (y-axis) justification of the input shape (
     *            null, "top", "bottom", or "middle")
     * @return the best part shape, or null if the shape has no parts
     */
    private static Shape getBestPartForLabel(Shape shape, String justX, String justY) {
        Rect bounds = shape.getBounds();
        // The reference point is moved from the centre toward the aligned edge, by offset times
        // half the size.
        Point centroid = new Point(bounds.getCenterX() + (Alignment.getOffset(justX) * bounds.getWidth() / 2.0), bounds.getCenterY() + (Alignment
                .getOffset(justY) * bounds.getHeight() / 2.0));
        Shape bestShape = null;
        for (Shape s : shape.getParts()) {
            if (betterForLabel(s, bestShape, centroid)) {
                bestShape = s;
            }
        }
        return bestShape;
    }

    /**
     * Compares two shapes to see which is better for use as a label location.
     * 
     * @param newShape the new shape to compare (may not be null)
     * @param bestShape the existing best shape, or null if none exists
     * @param originPoint the point to measure from (may not be null)
     * @return true if newShape is preferred over bestShape, otherwise false
     */
    private static boolean betterForLabel(Shape newShape, Shape bestShape, Point originPoint) {
        // no shape is definitely better than null
        if (null == bestShape) {
            return true;
        }
        // otherwise compare them by size
        double newShapeSize = newShape.area();
        double bestShapeSize = bestShape.area();
        // A part wins on size only when it is more than twice the other's area. Within that factor
        // the nearer centre wins, and on a tie the earlier part is kept.
        if (newShapeSize > bestShapeSize * 2.0) {
            return true;
        }
        if (bestShapeSize > newShapeSize * 2.0) {
            return false;
        }
        // they are about the same size, so check which is closest
        return originPoint.distance(newShape.getCenter()) < originPoint.distance(bestShape.getCenter());
    }

    /** The number of points that the rasterizing algorithm should use. */
    public static final int PREFERRED_GRID_POINTS = 300;
}
