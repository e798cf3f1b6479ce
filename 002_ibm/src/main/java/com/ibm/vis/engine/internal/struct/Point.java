/*
 * A mutable two-dimensional point whose public x and y fields callers read and write directly.
 * affine, reflect, transpose and snapPosition change the point in place, while add and
 * interpolateTo return new points and leave this one alone. translate and intTranslate fold the
 * point's coordinates into a JSON item's "transform" offset, and they differ only in which
 * MathUtil builder writes the result.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Point {
    public double x;
    public double y;

    public Point(double x0, double y0) {
        x = x0;
        y = y0;
    }

    public Point add(double dx, double dy) {
        return new Point(x + dx, y + dy);
    }

    /**
     * Each axis is scaled, then shifted, on its own: kx=2 and tx=1 turn x=3 into 7.
     */
    public void affine(double kx, double tx, double ky, double ty) {
        x = kx * x + tx;
        y = ky * y + ty;
    }

    /**
     * With xAxis true, y is mirrored within the height. Otherwise x is mirrored within the width.
     */
    public void reflect(Dim d, boolean xAxis) {
        if (xAxis) {
            y = d.height - y;
        } else {
            x = d.width - x;
        }
    }

    /**
     * Adds this point to any dx or dy already in the item's transform, and a missing offset counts
     * as 0. Point (3,4) with dx=2 and no dy writes the transform (5,4). When both sums are 0, the
     * item is left untouched, so its existing transform is not replaced.
     */
    public void translate(JSONObject item) {
        Object transform = BasicFactory.getItem(item, "transform");
        Number dx = (Number) BasicFactory.getItem(transform, "dx");
        Number dy = (Number) BasicFactory.getItem(transform, "dy");
        double cx = x;
        double cy = y;
        if (dx != null) {
            cx += dx.doubleValue();
        }

        if (dy != null) {
            cy += dy.doubleValue();
        }

        if ((cx != 0) || (cy != 0)) {
            BasicFactory.put(item, "transform", MathUtil.makeTransform(cx, cy, 1.0));
        }
    }

    public void intTranslate(JSONObject item) {
        Object transform = BasicFactory.getItem(item, "transform");
        Number dx = (Number) BasicFactory.getItem(transform, "dx");
        Number dy = (Number) BasicFactory.getItem(transform, "dy");
        double cx = x;
        double cy = y;
        if (dx != null) {
            cx += dx.doubleValue();
        }

        if (dy != null) {
            cy += dy.doubleValue();
        }

        if ((cx != 0) || (cy != 0)) {
            BasicFactory.put(item, "transform", MathUtil.makeIntTransform(cx, cy, 1.0));
        }
    }

    /**
     * Swaps the axes with a flip, using each coordinate's fraction of the bounds. In a 100x50 box,
     * (20,10) gives fractions 0.2 and 0.2, so x becomes 80 and y becomes 40.
     */
    public void transpose(Dim d) {
        double xp = x / d.width;
        double yp = y / d.height;

        x = d.width - (d.width * yp);
        y = d.height - (d.height * xp);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }

    public double dist(Point o) {
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y));
    }

    public double angle(Point o) {
        return Math.atan2(o.y - y, o.x - x);
    }

    /**
     * per is not clamped. A per of 0 yields this point's coordinates, 1 yields o's, and values
     * outside 0..1 extrapolate.
     */
    public Point interpolateTo(Point o, double per) {
        return new Point(x + (o.x - x) * per, y + (o.y - y) * per);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof Point) {
            return (x == ((Point) o).x) && (y == ((Point) o).y);
        } else {
            return false;
        }
    }

    public void snapPosition() {
        x = Math.round(x);
        y = Math.round(y);
    }
}
