package com.ibm.vis.engine.internal.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.CompositeGeom;
import com.ibm.vis.geom.Curve;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Poly;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to construct path geometries
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GeomBuilder {

    private List<Geom> paths = new ArrayList<Geom>();

    private boolean oddEven = false;

    private DoublePrimitiveArrayList xp = new DoublePrimitiveArrayList();

    private DoublePrimitiveArrayList yp = new DoublePrimitiveArrayList();

    // 0 marks an on-curve point, 1 marks a control point
    private IntPrimitiveArrayList controls = new IntPrimitiveArrayList();

    private boolean usesCurve = false;

    private boolean closed = false;

    /**
     * Set whether the geom should be filled using the non-zero rule or the even-odd rule. If inner and outer rings of a pac-man shape
     * are included, the even-odd rule should be used if they wind in the same direction, and the non-zero rule if they wind in
     * opposite directions.
     * 
     * @param value true if even-odd
     */
    public final void setOddEven(boolean value) {
        oddEven = value;
    }

    /**
     * Returns the geometry built
     * 
     * @return the geom built
     */
    public Geom getGeom() {
        // Flushes any open path first; paths is cleared afterwards, so each call returns only
        // geometry added since the last call, or null if none.
        makeGeom();
        Geom result = null;
        if (paths.size() == 1) {
            result = paths.get(0);
        } else if (paths.size() > 1) {
            Geom[] pathArray = new Geom[paths.size()];
            paths.toArray(pathArray);

            result = new CompositeGeom(pathArray, oddEven, null);
        }
        paths.clear();
        return result;
    }

    /**
     * Move the current point coordinates to x,y
     * 
     * @param x x coordinate
     * @param y y coordinate
     */
    public final void moveTo(double x, double y) {
        // Starting a new subpath finishes the current one, so each moveTo begins a separate Geom.
        makeGeom();
        xp.add(x);
        yp.add(y);
        controls.add(0);
    }

    /**
     * Draw a line from the current point to the coordinates (x, y)
     * 
     * @param x x coordinate
     * @param y y coordinate
     */
    public void lineTo(double x, double y) {
        // Every drawing call needs a current point, which only moveTo or an earlier segment
        // supplies.
        if (xp.size() == 0)
            throw new EngineException("CurveBuilder#lineTo called without previous point", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        xp.add(x);
        yp.add(y);
        controls.add(0);
    }

    /**
     * Quadratic Bezier curve starting at the current position to the coordinates (x,y) with the control point (cx, cy)
     * 
     * @param cx x coordinate of 1st control point
     * @param cy y coordinate of 1st control point
     * @param x end point coordinate
     * @param y end point coordinate
     */
    public void quadTo(double cx, double cy, double x, double y) {
        if (xp.size() == 0)
            throw new EngineException("CurveBuilder#quadTo called without previous point", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        xp.add(cx);
        yp.add(cy);
        controls.add(1);
        xp.add(x);
        yp.add(y);
        controls.add(0);
        // Marks the path as needing a Curve rather than a Poly when it is flushed.
        usesCurve = true;
    }

    /**
     * Cubic Bezier curve starting at the current position to the coordinates (x,y) with the control points (c1x, c1y) and
     * (c2x, c2y)
     * 
     * @param c1x x coordinate of 1st control point
     * @param c1y y coordinate of 1st control point
     * @param c2x x coordinate of 2nd control point
     * @param c2y y coordinate of 2nd control point
     * @param x end point coordinate
     * @param y end point coordinate
     */
    public void curveTo(double c1x, double c1y, double c2x, double c2y, double x, double y) {
        if (xp.size() == 0)
            throw new EngineException("CurveBuilder#curveTo called without previous point", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        xp.add(c1x);
        yp.add(c1y);
        controls.add(1);
        xp.add(c2x);
        yp.add(c2y);
        controls.add(1);
        xp.add(x);
        yp.add(y);
        controls.add(0);
        usesCurve = true;

    }

    /**
     * Close the GeomBuilder
     */
    public void closePath() {
        closed = true;
        // closed is reset by makeGeom, so the flag applies only to the subpath being closed here.
        makeGeom();
    }

    /**
     * Outputs curves along the arc ending at the point at angle endAngle.
     * 
     * @param cx x coordinate of arc centre 
     * @param cy y coordinate of arc centre
     * @param radius radius of the arc
     * @param startAngle angle to start the arc
     * @param endAngle angle to end the arc
     */
    public void arcTo(double cx, double cy, double radius, double startAngle, double endAngle) {
        if (xp.size() == 0)
            throw new EngineException("CurveBuilder#arcTo called without previous point", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        final Point p1 = new Point(cx + radius * Math.cos(startAngle), cy + radius * Math.sin(startAngle));
        final Point p2 = new Point(cx + radius * Math.cos(endAngle), cy + radius * Math.sin(endAngle));
        final double swept_angle = Math.abs(endAngle - startAngle);
        // A tiny radius, or a tiny sweep whose end points coincide, falls back to a straight line
        // to avoid a division by a near-zero sine below.
        if (radius < 0.001 || swept_angle < 0.01 && p1.distance(p2) < 0.001) {
            this.lineTo(p2.getX(), p2.getY());
        } else {
            // Break the arcs up into quarter arcs or less.
            int number_of_arcs = (int)Math.ceil((swept_angle - 0.01) / (Math.PI / 2.0));
            if (number_of_arcs < 1)
                number_of_arcs = 1;
            // Sweeps beyond a full turn are still drawn with four pieces, each wider than a
            // quarter.
            if (number_of_arcs > 4)
                number_of_arcs = 4;
            final double first_arc_end = startAngle;
            final double incoming_angle = first_arc_end - endAngle;
            // Signed half of each sub-arc's angle, negative when the arc runs counter to the angle
            // order.
            final double half_angle = incoming_angle / (2 * number_of_arcs);

            // We produce a circle that covers all quadrants. The sub arcs stitch together nicely at the axis.
            final double cos_half_angle = Math.cos(half_angle);
            final double sin_half_angle = Math.sin(half_angle);
            // Control points of a unit arc spanning -half_angle to +half_angle, symmetric about
            // the x axis; each piece is then rotated into place.
            final double c1x = (4 - cos_half_angle) / 3, c1y = (1 - cos_half_angle) * (3 - cos_half_angle)
                / (3 * sin_half_angle);
            final double c2x = (4 - cos_half_angle) / 3, c2y = -(1 - cos_half_angle) * (3 - cos_half_angle)
                / (3 * sin_half_angle);
            final double x3 = cos_half_angle, y3 = -sin_half_angle;

            double start_angle = first_arc_end;
            // produce N arcs
            for (int i = 0; i < number_of_arcs; ++i) {
                // and rotate them into place around the circle.
                final double rotated_angle = half_angle - start_angle;
                // build sin and cos expansions for the vector rotation
                final double cos_rot = Math.cos(rotated_angle), sin_rot = Math.sin(rotated_angle);
                // scale and translate: draw_x = cx+r(rot_x), draw_y = cy+r(rot_y). A rotation and a scaling of unit vectors.
                double fc1x = cx + radius * (c1x * cos_rot + c1y * sin_rot), fc1y = cy
                    + radius * (c1x * (-sin_rot) + c1y * cos_rot);
                double fc2x = cx + radius * (c2x * cos_rot + c2y * sin_rot), fc2y = cy
                    + radius * (c2x * (-sin_rot) + c2y * cos_rot);
                double fx3 = cx + radius * (x3 * cos_rot + y3 * sin_rot), fy3 = cy + radius * (x3 * (-sin_rot) + y3 * cos_rot);
                // ensure that the arc ends exactly where we expect and doesn't accumulate floating point error.
                if (i == number_of_arcs - 1) {
                    // The last piece ends exactly on p2 so rounding in repeated rotation cannot
                    // leave a gap at the join.
                    fx3 = p2.getX();
                    fy3 = p2.getY();
                }
                this.curveTo(fc1x, fc1y, fc2x, fc2y, fx3, fy3);
                start_angle -= 2 * half_angle;
            }
        }
    }

    /**
     * Define a standalone arc path of the given radius between startAngle and endAngle
     * 
     * @param cx x coordinate of arc centre
     * @param cy y coordinate of arc centre
     * @param radius radius of the arc
     * @param startAngle angle to start the arc
     * @param endAngle angle to end the arc
     */
    public void makeArcPath(double cx, double cy, double radius, double startAngle, double endAngle) {
        makeGeom();
        moveTo(cx + radius * Math.cos(startAngle), cy + radius * Math.sin(startAngle));
        arcTo(cx, cy, radius, startAngle, endAngle);
        makeGeom();
    }

    /**
     * Define a toroidal segment path from radius r1 to radius r2 between startAngle and endAngle
     * 
     * @param cx x-coordinate of centre of toroid
     * @param cy y-coordinate of centre of toroid
     * @param r1 inner radius
     * @param r2 outer radius
     * @param startAngle start angle of toroid
     * @param endAngle end angle of toroid
     */
    public void makeToroidPath(double cx, double cy, double r1, double r2, double startAngle, double endAngle) {
        makeGeom();
        // Sweeps within 0.001 of a full turn are treated as a full ring and snapped to exactly
        // 2*PI.
        final boolean extended_slice = Math.abs(endAngle - startAngle) > 2 * Math.PI - 0.001;
        if (extended_slice) {
            if (endAngle > startAngle) {
                endAngle = startAngle + 2 * Math.PI;
            } else {
                endAngle = startAngle - 2 * Math.PI;
            }
        }

        // With no usable inner radius the shape is a pie slice anchored at the centre, or a plain
        // disc for a full turn.
        if (r1 < 0.001) // pie slice with centre 0
        {
            if (extended_slice) { // full cirle                      
                moveTo(cx + (r2 * Math.cos(endAngle)), cy + (r2 * Math.sin(endAngle)));
            } else {
                moveTo(cx, cy); // this closes the shape
                lineTo(cx + (r2 * Math.cos(endAngle)), cy + (r2 * Math.sin(endAngle))); // left side cap
            }
            arcTo(cx, cy, r2, endAngle, startAngle);
            // Close the path
            closePath();
        } else if (extended_slice) {
            // A full ring is two closed subpaths; the outer one runs the opposite way so non-zero
            // filling leaves the hole empty.
            moveTo(cx + (r1 * Math.cos(startAngle)), cy + (r1 * Math.sin(startAngle)));
            arcTo(cx, cy, r1, startAngle, endAngle);
            closePath();

            moveTo(cx + (r2 * Math.cos(endAngle)), cy + (r2 * Math.sin(endAngle)));
            arcTo(cx, cy, r2, endAngle, startAngle);
            closePath();
        } else {
            moveTo(cx + (r1 * Math.cos(startAngle)), cy + (r1 * Math.sin(startAngle))); // right
            arcTo(cx, cy, r1, startAngle, endAngle);
            lineTo(cx + (r2 * Math.cos(endAngle)), cy + (r2 * Math.sin(endAngle))); // left side cap
            arcTo(cx, cy, r2, endAngle, startAngle);
            // Close the path
            closePath();
        }
    }

    /**
     * Define a toroidal segment path from radius r1 to radius r2 between startAngle and endAngle. The toroid is inset by an inset
     * value. Slices and torii that are thinner than this inset value disappear
     * 
     * @param cx x-coordinate of centre of toroid
     * @param cy y-coordinate of centre of toroid
     * @param r1 inner radius
     * @param r2 outer radius
     * @param startAngle start angle of toroid
     * @param endAngle end angle of toroid
     * @param inset inset value of toroid
     */
    public void makeInsetToroidPath(double cx, double cy, double r1, double r2, double startAngle, double endAngle, double inset) {
        makeGeom();

        // A non-positive inset falls back to the plain toroid.
        if (inset <= 0) {
            makeToroidPath(cx, cy, r1, r2, startAngle, endAngle);
            return;
        }

        double angle_to_right = 0, angle_to_left = 0;
        r1 += inset; // inner circumnference makes next inset circle
        r2 -= inset; // outer circumnference
        if (r2 < r1) {
            return; // thinner than the inset, so the slice disappears
        }
        final boolean extended_slice = Math.abs(endAngle - startAngle) > 2 * Math.PI - 0.001;

        if (extended_slice) {
            makeToroidPath(cx, cy, r1, r2, startAngle, endAngle);
        } else {
            // derive the angle subtended by the circle by intersecting the inset circles with the lines bordering the torii
            angle_to_right = Math.min(Math.asin(inset / r1), Math.abs(endAngle - startAngle) / 2);
            angle_to_left = Math.min(Math.asin(inset / r2), Math.abs(endAngle - startAngle) / 2);
            // what's the direction of the slice?
            if (endAngle < startAngle) {
                angle_to_right = -angle_to_right;
                angle_to_left = -angle_to_left;
            }
            moveTo(cx + (r1 * Math.cos(startAngle + angle_to_right)), cy + (r1 * Math.sin(startAngle + angle_to_right)));
            arcTo(cx, cy, r1, startAngle + angle_to_right, endAngle - angle_to_right);

            lineTo(cx + (r2 * Math.cos(endAngle - angle_to_left)), cy + (r2 * Math.sin(endAngle - angle_to_left))); // left side cap
            arcTo(cx, cy, r2, endAngle - angle_to_left, startAngle + angle_to_left);
            closePath(); // Close the path            
        }
    }

    /* Make the Geom represented by this GeomBuilder */
    private void makeGeom() {
        // Empty builders add no path but still reset all per-path state below.
        int n = xp.size();

        if (n > 0) {
            double[] x = new double[n];
            double[] y = new double[n];
            for (int i = 0; i < n; i++) {
                x[i] = xp.get(i);
                y[i] = yp.get(i);
            }

            Geom geom;

            if (usesCurve) {
                boolean[] controlarray = new boolean[n];
                for (int i = 0; i < n; i++) {
                    // Control flags are stored as ints; only 1 marks a control point.
                    controlarray[i] = controls.get(i) == 1;
                }
                geom = new Curve(x, y, controlarray, closed);
            } else {
               geom = new Poly(x, y, closed);
            }

            paths.add(geom);
        }

        xp.clear();
        yp.clear();
        controls.clear();
        usesCurve = false;
        closed = false;
    }
}
