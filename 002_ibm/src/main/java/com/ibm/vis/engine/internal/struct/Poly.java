/*
 * A polygon shape with the type name "poly", built on PolyShape, that adds edge extraction,
 * degenerate-point handling and a split JSON form for stroked outlines. The constructor widens a
 * filled three-point poly whose points share one x into a five-point outline before anything else
 * reads the points. When the shape is serialized with a stroke and a non-zero nonTopPointsCount,
 * toJSON returns a group. The group's first child is the fill without its stroke, and the next
 * child is an unfilled poly of the top points that carries the stroke. Path text comes from
 * pathMaker when one is set, and from PolyShape otherwise.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Poly extends PolyShape {

    /**
     * This is zero, so CheckFlag returns false for every flag.
     */
    public static final int POLY_FLAGS = 0x0;

    public static final String POLY_NAME = "poly";

    /**
     * Optional maker for the path, used instead of the default path when set
     */
    public final PolyPathMaker pathMaker;

    /**
     * Number of trailing points that are not part of the top outline; -1 drops the first and last point,
     * 0 means no outline shapes are made
     */
    public int nonTopPointsCount;

    /**
     * nonTopPointsCount always starts at 0 here, so outline splitting only happens if a caller
     * sets it after construction.
     */
    public Poly(double[] xp, double[] yp, boolean fill, PolyPathMaker m) {
        super(xp, yp, fill);
        this.pathMaker = m;
        if (isSinglePointPoly()) {
            addPointsToSinglePointPoly();
        }
        nonTopPointsCount = 0;
    }

    @Override
    public String getType() {
        return POLY_NAME;
    }

    @Override
    public boolean CheckFlag(int flag) {
        if ((POLY_FLAGS & flag) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isTypeOf(String name) {
        if (POLY_NAME.equals(name)) {
            return true;
        }
        return false;
    }

    @Override
    public Shape getLabelShape(String baseLegendName, String hoverLegendName, String selectLegendName) {
        // The radius averages half the width and half the height. Bounds of 10x6 give a radius of
        // 4, centred on the bounds.
        if (isGlyphLike() && !isRectangle) {
            Rect r = getBounds();

            double rad = (r.width + r.height) / 4;

            // Treat as a circle, so place label in center
            return new Circle(r.x + r.width / 2, r.y + r.height / 2, rad);
        }

        return super.getLabelShape(baseLegendName, hoverLegendName, selectLegendName);
    }

    @Override
    public String makePath(boolean top) {
        // A set pathMaker ignores the top argument.
        if (pathMaker != null) {
            return pathMaker.makePath(this);
        } else {
            return super.makePath(top);
        }
    }

    @Override
    public Shape makeGeometryClone() {
        // Fresh arrays mean the clone never shares point storage. The clone keeps filled,
        // pathMaker and snap, but its nonTopPointsCount is 0.
        double[] px = new double[x.length];
        double[] py = new double[x.length];

        for (int i = 0; i < x.length; i++) {
            px[i] = x[i];
            py[i] = y[i];
        }

        Shape p = new Poly(px, py, filled, pathMaker);
        p.setSnap(getSnap());
        return p;
    }

    /**
     * Builds one line per edge and closes back to the first point. Three points give edges 0-1,
     * 1-2 and 2-0, and a single point gives one zero-length line.
     */
    public Line[] getLines() {
        Line[] sub = new Line[x.length];

        for (int j = 0; j < x.length; j++) {
            int j2 = j + 1;
            if (j == x.length - 1) {
                j2 = 0;
            }

            Line sl = new Line(new double[] { x[j], x[j2] }, new double[] { y[j], y[j2] }, false);
            sl.setSnap(getSnap());
            sub[j] = sl;
        }

        return sub;
    }

    /**
     * Returns true when every point equals the first. An empty poly also returns true, because the
     * loop never runs.
     */
    public boolean isDegenerate() {
        for (int i = 0; i < x.length; i++) {
            if (x[i] != x[0] || y[i] != y[0]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Always builds four points, whatever the point count of this poly. The result is a 1x1 square
     * centred on the first point.
     */
    public Poly constructNonDegeneratePolygon() {
        // The corners run (-,-), (-,+), (+,+), (+,-) around the first point. A first point of
        // (10,20) gives x values 9.5, 9.5, 10.5, 10.5 and y values 19.5, 20.5, 20.5, 19.5.
        final double d = 0.5;

        double[] newX = new double[4];
        newX[0] = x[0] - d;
        newX[1] = x[0] - d;
        newX[2] = x[0] + d;
        newX[3] = x[0] + d;

        double[] newY = new double[4];
        newY[0] = y[0] - d;
        newY[1] = y[0] + d;
        newY[2] = y[0] + d;
        newY[3] = y[0] - d;

        Poly poly = new Poly(newX, newY, filled, pathMaker);
        poly.setSnap(getSnap());

        return poly;
    }

    /**
     * Uses the same edge order and closing edge as getLines, but builds each line with Line.make.
     */
    public Line[] getPolygonLines() {
        Line[] sub = new Line[x.length];

        for (int j = 0; j < x.length; j++) {
            int j2 = j + 1;
            if (j == x.length - 1) {
                j2 = 0;
            }

            Line l = Line.make(x[j], y[j], x[j2], y[j2]);

            l.setSnap(getSnap());
            sub[j] = l;
        }

        return sub;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject basic = super.toJSON();
        Object stroke = BasicFactory.getItem(basic, "stroke");
        // Outlines are built only when the base JSON has a stroke. Without a stroke, or when
        // createOutlineShapes returns null, the plain item is returned.
        JSONObject[] subShapes = (stroke != null) ? createOutlineShapes() : null;
        if (subShapes == null) {
            return basic;
        } else {
            JSONArray subItems = BasicFactory.createJSONArray();

            // Strip out stroke from main item
            BasicFactory.remove(basic, "stroke");
            // The fill child gets the suffix _0 and the outlines get _1 onward, so the ids stay
            // distinct inside the group.
            BasicFactory.put(basic, "id", id + "_" + 0);
            BasicFactory.add(subItems, basic);

            for (int v = 0; v < subShapes.length; v++) {
                JSONObject subShape = subShapes[v];
                BasicFactory.put(subShape, "id", id + "_" + (v + 1));
                BasicFactory.put(subShape, "stroke", stroke);

                // Ensure raw fill is removed from sub items
                BasicFactory.remove(subShape, "fill");

                BasicFactory.add(subItems, subShape);
            }

            JSONObject group = makeBasicItem();

            BasicFactory.put(group, "children", subItems);

            return group;
        }
    }

    public JSONObject getSwatchSymbolJSON(Rect cellBounds) {
        JSONObject o = toJSON();

        // When the serialized shape is a line but this poly is filled, the swatch swaps it for a
        // rect. The rect uses the cell's x, width and height, with y fixed at 0.
        if ("line".equals((String) BasicFactory.getItem(BasicFactory.getItem(o, "shape"), "type")) && isFilled()) {
            BasicFactory.remove(o, "shape");
            JSONObject api = BasicFactory.createJSONObject();

            BasicFactory.put(api, "type", "rect");
            (new Rect(cellBounds.x, 0, cellBounds.width, cellBounds.height)).setShapeParameters(api);

            BasicFactory.put(o, "shape", api);
        }

        return o;
    }

    protected JSONObject[] createOutlineShapes() {
        // For six points, -1 keeps points 1 to 4 and a count of 2 keeps points 0 to 3. A selection
        // that leaves no points returns null, for example -1 on two points or a count equal to the
        // length.
        if (nonTopPointsCount == 0) {
            return null;
        }
        double[] xPoints;
        double[] yPoints;
        if (nonTopPointsCount == -1) {
            xPoints = new double[x.length - 2];
            yPoints = new double[y.length - 2];
            for (int i = 0; i < x.length - 2; i++) {
                xPoints[i] = x[i + 1];
                yPoints[i] = y[i + 1];
            }
        } else {
            xPoints = new double[x.length - nonTopPointsCount];
            yPoints = new double[y.length - nonTopPointsCount];
            for (int i = 0; i < xPoints.length; i++) {
                xPoints[i] = x[i];
                yPoints[i] = y[i];
            }
        }
        if (xPoints.length == 0) {
            return null;
        }

        // The outline gets a SmoothPolyPathMaker only when this poly has its own pathMaker.
        // Otherwise it uses the default path.
        SmoothPolyPathMaker maker = null;
        if (pathMaker != null) {
            maker = new SmoothPolyPathMaker();
        }

        // Because the outline is unfilled, it skips the single-point expansion. Its
        // nonTopPointsCount of 0 stops its own toJSON from splitting again.
        Poly poly = new Poly(xPoints, yPoints, false, maker);
        poly.setSnap(getSnap());
        poly.transposeApplied = transposeApplied;

        return new JSONObject[] { poly.toJSON() };
    }

    /**
     * This is checked in the constructor and again inside addPointsToSinglePointPoly.
     */
    protected boolean isSinglePointPoly() {
        // A filled poly of three points sharing one x value has no width.
        if (filled && this.x.length == 3 && this.x[0] == this.x[1] && this.x[1] == this.x[2]) {
            return true;
        }

        return false;
    }

    protected void addPointsToSinglePointPoly() {
        // x [5,5,5] with y [10,20,30] becomes x [4,4,5,6,6] with y [10,20,20,20,30]. The result is
        // a stepped outline one unit wider on each side.
        if (isSinglePointPoly()) {
            double[] newX = new double[5];
            double[] newY = new double[5];

            // The left side is clamped at 0, so a first x of 0 puts the left points at 0 rather
            // than -1.
            newX[0] = Math.max(this.x[0] - 1, 0);
            newY[0] = this.y[0];
            newX[1] = Math.max(this.x[0] - 1, 0);
            newY[1] = this.y[1];
            newX[2] = this.x[1];
            newY[2] = this.y[1];
            newX[3] = this.x[2] + 1;
            newY[3] = this.y[1];
            newX[4] = this.x[2] + 1;
            newY[4] = this.y[2];

            this.x = newX;
            this.y = newY;
        }
    }

    public boolean isPointAtXExtremes(double xValue) {
        if (this.x == null || this.x.length == 0) {
            return false;
        }

        double xLow = this.x[0];
        // Only the first and last x are compared, not the minimum and maximum over all points.
        double xHigh = this.x[this.x.length - 1];

        return xLow == xValue || xHigh == xValue;
    }

    // Check if the poly represents just the left most value
    public boolean isPointAtLeftExtreme(double xValue) {
        if (isPointAtXExtremes(xValue)) {
            // Since isPointAtXExtremes returned true we know this.x exists and
            // has at least one element.
            return this.x[0] == xValue;
        }

        return false;
    }

}
