package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.geom.CurveToPoly;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Arrays;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Charts\r\n\r\n(C) Copyright Example Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Curve extends NonBasicGeom {

    final private Poly base;

    // An array equal in size to the number of points in the base curve,
    // marking which of those points are bezier control points.
    private boolean controls[];

    public static final double PIXEL_APPROXIMATION = .25;
    /**
     * Built lazily on first use and shared; unsynchronised, so two threads may each build it.
     */
    private static Curve UNIT_CIRCLE = null;

    /*
     * Returns a circle shaped Curve with the radius and center of the given circle
     */
    public static Curve makeFromCircle(Circle circle) {
        if (UNIT_CIRCLE == null) {
            // Control point offset for the bezier approximation of each quarter circle
            final double offset = 0.5522875;
            UNIT_CIRCLE = new Curve(new double[] { -1, -1, -offset, 0, offset, 1, 1, 1, offset, 0, -offset, -1, -1 },
                    new double[] { 0, offset, 1, 1, 1, offset, 0, -offset, -1, -1, -1, -offset, 0 },
                    new boolean[] { false, true, true, false, true, true, false, true, true, false, true, true, false },
                    circle.filled());
        }

        int pointCount = UNIT_CIRCLE.getControls().length;
        Curve result = new Curve(Arrays.copyOf(UNIT_CIRCLE.getX(), pointCount), Arrays.copyOf(UNIT_CIRCLE.getY(), pointCount),
                Arrays.copyOf(UNIT_CIRCLE.getControls(), pointCount), circle.filled());
        // Scales the unit circle by r and moves it to the centre; both axes use the same radius.
        result.transform(circle.getR(), circle.getX(), circle.getR(), circle.getY());
        return result;
    }

    public Curve(double[] x, double[] y, boolean[] controls, boolean closed) {
        super();
        this.base = new Poly(x, y, closed);
        // The controls array is kept, not copied, so callers sharing it will see later changes.
        this.controls = controls;
    }

    /**
     * True when point i ends a line: an ordinary point, or a control point too near the end for a
     * curve segment to start there.
     */
    public boolean isLinePoint(int i) {
        return !controls[i] || i + 1 == controls.length || (controls[i + 1] && i + 2 == controls.length);
    }

    public boolean sameStructure(Curve c) {
        if (controls.length != c.getControls().length)
            return false;
        for (int i = 0; i < controls.length; i++)
            if (controls[i] != c.getControls()[i])
                return false;
        return true;
    }

    @Override
    public Curve copy() {
        int resultPointCount = controls.length;
        return new Curve(Arrays.copyOf(base.getX(), resultPointCount), Arrays.copyOf(base.getY(), resultPointCount),
                Arrays.copyOf(controls, resultPointCount), base.isClosed());
    }

    @Override
    final public int type() {
        return GeomType.curve;
    }

    @Override
    final public boolean filled() {
        return base.filled();
    }

    /**
     * Tests for float equals. Returns true if the geoms are of equal type, and all of their properties are within 0.001 or equal.
     */
    @Override
    public boolean similar(Geom g) {
        if (g == this)
            return true;
        if (g.type() != type())
            return false;
        Curve c2 = (Curve) g;
        // Also requires the same control pattern, not just close points.
        return base.similar(c2.base) && sameStructure(c2);
    }

    @Override
    public Geom simplify() {
        return CurveToPoly.linearize(this);
    }

    final public double[] getX() {
        return base.getX();
    }

    final public double[] getY() {
        return base.getY();
    }

    final public boolean[] getControls() {
        return controls;
    }

    final public boolean isClosed() {
        return base.isClosed();
    }

    @Override
    final public void transform(double mX, double bX, double mY, double bY) {
        base.transform(mX, bX, mY, bY);
        invalidate();
    }

    @Override
    public void affine(double mX, double bX, double mY, double bY, Rect destinationFrame, int scale) {
        base.affine(mX, bX, mY, bY, destinationFrame, scale);
        invalidate();
    }

    @Override
    public int transpose(Dim dim, int orientation) {
        // Cached state is cleared before the base changes, unlike in the other transforms.
        invalidate();
        return base.transpose(dim, orientation);
    }

    @Override
    public void reflect(Dim dim, boolean xAxis) {
        base.reflect(dim, xAxis);
        invalidate();
    }

    @Override
    public Curve inset(double distance) {
        if (Math.abs(distance) < 0.001)
            return this;
        Poly i = base.inset(distance);
        // The inset shares this curve's controls array.
        return new Curve(i.getX(), i.getY(), controls, base.isClosed());
    }
}
