package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.CompositeGeom;
import com.ibm.vis.geom.Curve;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.geom.Rect;

/**
 * Interpolates between two Geoms, start_geom and end_geom.<br />
 * The time parameters defined by the interpolator define when the interpolation
 * will start and end, with actual start time corresponding to the
 * start_geom, and the actual end time corresponding to the end_geom.
 * <br /><br />
 *
 * The interpolation process is as follows:
 * <ul>
 *   <li> If either Geom is a composite, the parts of both Geoms are interpolated pairwise.
 *   </li>
 *   <li> If both Geoms are Rectangles, Circles, Lines or Curves of the same kind, they are morphed directly.
 *   </li>
 *   <li> Otherwise both Geoms are converted to Polys and the Polys are interpolated.
 *   </li>
 * </ul>
 * A missing (null) Geom is replaced by a copy of the other one collapsed to size 0 at its center.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nBusiness Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public class GeomInterpolator extends Interpolator {

    /**
     * Never null unless both constructor Geoms were null; ensureValid substitutes a collapsed copy
     * of the other Geom for a single missing one.
     */
    private final Geom start;
    private final Geom end;

    /**
     * Constructs a geometry interpolator. The time parameters defined by the interpolator define
     * when the interpolation will start and end, with actual start time corresponding to the
     * geometry1 and end time corresponding to the geometry2.
     *
     * @param time  Timer used by the interpolator.
     * @param startTime  Start time of this interpolator in the time domain.
     * @param endTime  End time of this interpolator in the time domain.
     * @param startGeom Geoemtry at the start time.
     * @param endGeom Geometry at the end time.
     * @param clockwise If the polygon direction should be in clock wise direction
     */
    protected GeomInterpolator(InterpolatorTime time, double startTime, double endTime, Geom startGeom, Geom endGeom, boolean clockwise) {
        super(time, startTime, endTime);
        if (clockwise) {
            // The missing Geom is filled in before orientation is fixed, so a Poly copied from the
            // other side is also made clockwise.
            this.start = clockwise(ensureValid(startGeom, endGeom));
            this.end = clockwise(ensureValid(endGeom, startGeom));
        } else {
            this.start = ensureValid(startGeom, endGeom);
            this.end = ensureValid(endGeom, startGeom);
        }
    }

    /**
     * Only a Poly is reoriented; every other type, and null, is returned unchanged.
     */
    private static Geom clockwise(Geom source) {
        if (source == null) {
            return source;
        }
        if (source.type() == GeomType.poly) {
            return ((Poly) source).asClockwise();
        }
        return source;
    }

    private final static Geom ensureValid(Geom source, Geom control) {
        if (source != null) {
            return source;
        }
        if (control == null) {
            return null;
        }

        // Collapse a copy of the other geom to size 0 at its center
        Point center = control.getCenter();
        // A copy is transformed so the caller's control Geom is not altered by the collapse.
        Geom result = control.copy();
        // Both scale factors are 0 with the center as offset, so every point lands on the center;
        // e.g. a center of (5, 7) turns every vertex into (5, 7).
        result.transform(0, center.getX(), 0, center.getY());
        return result;
    }

    @Override
    protected Object doInterpolate(double ratio) {
        // Exact endpoints return the stored Geoms themselves rather than a newly built Geom.
        if (ratio == 0) {
            return start;
        }
        if (ratio == 1) {
            return end;
        }
        // Reached only if both inputs were null; both are then null and null is returned.
        if (start == null || end == null) {
            return (ratio < 0.5)? start: end;
        }
        return interpolateGeoms(start, end, ratio);
    }

    /**
     * Worker function to do the Geom interpolation
     * @param start Interpolated Geom at time 0.
     * @param end Interpolated Geom at time 1.
     * @param time - time of current interpolation
     * @return The interpolated Geom between start and end
     */
    private static Geom interpolateGeoms(Geom start, Geom end, double time) {
        if (start.type() == GeomType.composite || end.type() == GeomType.composite) {
            // Checked before the same-type test so that a composite paired with any Geom is split
            // into parts first.
            return interpolateCompositeGeom(time, start, end);
        } else {
            if (start.type() == end.type()) {
                if (start.type() == GeomType.rect) {
                    return morphRectangle((Rect) start, (Rect) end, time);
                }
                if (start.type() == GeomType.circle) {
                    return morphCircle((Circle) start, (Circle) end, time);
                }
                if (start.type() == GeomType.line) {
                    return morphLine((Line) start, (Line) end, time);
                }
                if (start.type() == GeomType.curve) {
                    return morphCurve((Curve) start, (Curve) end, time);
                }
            }
            // Extract the Basic Part for those two Geoms and interpolate them as Polys
            return interpolatePoly(start.asBasic().asPoly(), end.asBasic().asPoly(), time);
        }
    }

    /**
     * Full curve morphing is not supported. The only morphing currently supported is
     * if the 2 Curves have the same control-structure; otherwise the Curves are interpolated as Polys.
     */
    private static Geom morphCurve(Curve start, Curve end, double time) {
        // Points are paired by index, so both Curves must share the same control structure;
        // otherwise the Poly fallback is used.
        if(start.sameStructure(end)){
            double[] x = new double[start.getX().length];
            double[] y = new double[start.getX().length];
            for(int i=0;i<x.length;i++){
                x[i] = interpolateDouble(start.getX()[i], end.getX()[i], time);
                y[i] = interpolateDouble(start.getY()[i], end.getY()[i], time);
            }
            // The controls and closed flag are taken from start, which is sound only because
            // sameStructure held.
            return new Curve(x, y, start.getControls(), start.isClosed());
        }
        //Falling back to Poly
        return interpolatePoly(start.asBasic().asPoly(), end.asBasic().asPoly(), time);
    }

    private static Rect morphRectangle(Rect start, Rect end, double time) {

        double x = interpolateDouble(start.getX(), end.getX(), time);
        double y = interpolateDouble(start.getY(), end.getY(), time);
        double width = interpolateDouble(start.getWidth(), end.getWidth(), time);
        double height = interpolateDouble(start.getHeight(), end.getHeight(), time);
        return new Rect(x, y, width, height);
    }

    private static Circle morphCircle(Circle start, Circle end, double time) {
        double r = interpolateDouble(start.getR(), end.getR(), time);
        double x = interpolateDouble(start.getX(), end.getX(), time);
        double y = interpolateDouble(start.getY(), end.getY(), time);
        return new Circle(x, y, r);
    }

    private static Line morphLine(Line start, Line end, double time) {
        double x1 = interpolateDouble(start.getX1(), end.getX1(), time);
        double y1 = interpolateDouble(start.getY1(), end.getY1(), time);
        double x2 = interpolateDouble(start.getX2(), end.getX2(), time);
        double y2 = interpolateDouble(start.getY2(), end.getY2(), time);
        return new Line(x1, y1, x2, y2);
    }

    /**
     * Interpolates between two Geoms of which at least one is a COMPOSITE Geom. The interpolation is done by interpolating
     *  between each part of each Geom.
     *  Two sets of parts will be created, each containing either the parts of the composite Geom
     *  or the Geom itself if it is not composite (a single Geom = COMPOSITE with 1 part).
     */
    private static Geom interpolateCompositeGeom(double time, Geom start, Geom end) {
        Geom startGeomParts[];
        Geom endGeomParts[];
        boolean oddEven;

        if (start.type() == GeomType.composite) {
            startGeomParts = ((CompositeGeom) start).getParts();
        } else {
            startGeomParts = new Geom[] {start};
        }
        if (end.type() == GeomType.composite) {
            endGeomParts = ((CompositeGeom) end).getParts();
        } else {
            endGeomParts = new Geom[] {end};
        }

        // The number of parts follows the start geom in the first half and the end geom in the second half
        int length;
        // The part count jumps at 0.5; e.g. with 3 start parts and 5 end parts, times up to 0.5
        // give 3 parts and later times give 5.
        if (time <= 0.5d) {
            length = startGeomParts.length;
        } else {
            length = endGeomParts.length;
        }
        Geom[] newparts  = new Geom[length];
        //If the endGeomParts and startGeomParts are of different size
        //fill the remaining parts with the parts of the bigger set
        for (int i=0;i < length; i++) {
            // Parts present on one side only are copied unchanged rather than morphed, so they
            // appear or disappear abruptly.
            if (i>= startGeomParts.length) {
                newparts[i] = endGeomParts[i];
            } else if (i>= endGeomParts.length) {
                newparts[i] = startGeomParts[i];
            } else {
                //if both are valid then interpolate between all parts individually
                newparts[i] = interpolateGeoms(startGeomParts[i], endGeomParts[i], time);
            }
        }

        // At least one side is composite here, so the cast in the else branch always holds.
        if (start.type() == GeomType.composite) {
            oddEven = ((CompositeGeom) start).getOddEven();
        } else {
            oddEven = ((CompositeGeom) end).getOddEven();
        }
        // Nested composites are handled because interpolateGeoms recurses into this method for
        // each pair of parts.
        return new CompositeGeom(newparts, oddEven, null);
    }

    /**
     * Interpolates between two Polygons.
     * The Poly with fewer vertices is used as start; each vertex of the other Poly is matched
     * to the vertex at the same relative position in it, and the matched pairs are interpolated linearly.
     * The closed flag is taken from start if time < 0.5, otherwise from end.
     *
     * @param start Interpolated Poly at time 0.
     * @param end Interpolated Poly at time 1.
     * @param time - time of current interpolation
     * @return The interpolated Poly between start and end
     */
    private static Geom interpolatePoly(Poly start, Poly end, double time) {
        // Only the X array length is used for the vertex count; the Y arrays are assumed to be the
        // same length.
        final double[] startX = start.getX();
        final double[] endX   = end.getX();
        final int startLen = startX.length;
        final int endLen = endX.length;

        if (endLen < startLen) {
            // Swapping and using 1-time keeps the result the same while letting the loop below
            // assume end has at least as many vertices.
            return interpolatePoly(end, start, 1-time);
        }

        final double[] startY = start.getY();
        final double[] endY   = end.getY();
        // Under the swap, time and the roles are mirrored together, so the flag still follows the
        // Geom nearer the current time.
        final boolean isClosed = (time<0.5)? start.isClosed(): end.isClosed();

        double[] newX = new double[endX.length];
        double[] newY = new double[endX.length];

        for (int i=0;i<endLen;i++) {
            //i/endLen is the percentage of where we are along the scale of Geom end
            // We take that percentage and apply it to the start Geom.
            final int j = Math.min(Math.round((float) i * startLen / endLen), startLen-1);
            newX[i] = (1- time) * startX[j] + time * endX[i];
            newY[i] = (1- time) * startY[j] + time * endY[i];
        }
        return new Poly(newX, newY, isClosed);
   }

}
