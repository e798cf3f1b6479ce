package com.ibm.vis.engine.internal.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.geom.Curve;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Poly;

/**
 * Internal utility to quantize Curve geometries.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class CurveToPoly {


    private final DoublePrimitiveArrayList px;
    private final DoublePrimitiveArrayList py;
    private final Poly result;

    /**
     * Linearize a curve into a polygon.
     * 
     * @param curve The curve to be linearized.
     * @return A polygon adequate approximating the input curve.  Line-to segments will be reused in
     * the output polygon.
     */
    public static final Poly linearize(final Curve curve) {
        // A curve with no control flags is copied straight into a Poly; only a flagged point
        // forces subdivision.
        for(int i = 0; i < curve.getX().length; i++) {
            if(curve.getControls()[i]) {
                return new CurveToPoly(curve).result;
            }
        }
        
        return new Poly(curve.getX(), curve.getY(), curve.filled());
    }
    
    private CurveToPoly(final Curve curve) {
        final int min_points = curve.getX().length;
        px = new DoublePrimitiveArrayList(min_points);
        py = new DoublePrimitiveArrayList(min_points);

        int i = 0;
        while(i < min_points) {
            final double x1 = curve.getX()[i];
            final double y1 = curve.getY()[i];

            // A control point too near the end for a curve is added as a line-to point.
            if(curve.isLinePoint(i)) {
                // Just add line-to segment to the output.
                px.add(x1);
                py.add(y1);
                ++i;
            } else if(!curve.getControls()[i + 1]) {
                // One control point.
                // Put some number control points to approximate a quadratic Curve segment.
                final double x2 = curve.getX()[++i];
                final double y2 = curve.getY()[i];
                
                // The segment's start is the last point already emitted, so a control point must
                // never come first in the curve.
                final double x0 = px.get(px.size() - 1);
                final double y0 = py.get(py.size() - 1);
                
                // Degree elevation of the quadratic (x0, x1, x2) to a cubic: each cubic control
                // lies two thirds of the way toward the quadratic control, e.g. x0=0, x1=3, x2=6
                // gives cx1=2 and cx2=4.
                final double cx1 = x0 / 3.0 + (2.0 * x1) / 3.0;
                final double cy1 = y0 / 3.0 + (2.0 * y1) / 3.0;
                final double cx2 = x2 / 3.0 + (2.0 * x1) / 3.0;
                final double cy2 = y2 / 3.0 + (2.0 * y1) / 3.0;
                
                curveTo(x0, y0, x2, y2, cx1, cy1, cx2, cy2);
                ++i;
            } else {
                // Three consecutive control flags are not supported; after two controls the next
                // point must be on the curve.
                assert !curve.getControls()[i + 2];
                
                // Two control points.  Linearize the Curve segment directly.
                final double cx1 = x1;
                final double cy1 = y1;

                final double cx2 = curve.getX()[++i];
                final double cy2 = curve.getY()[i];

                final double x2 = curve.getX()[++i];
                final double y2 = curve.getY()[i];
                
                final double x0 = px.get(px.size() - 1);
                final double y0 = py.get(py.size() - 1);
                
                curveTo(x0, y0, x2, y2, cx1, cy1, cx2, cy2);
                ++i;
            }
        }

        // Now create a new poly from the generated lineto's.
        result = new Poly(px.toArray(), py.toArray(), curve.filled());
    }

    /**
     * Given a cubic curve, output lineto's that will render an approximation of the cubic curve.
     */
    public void curveTo(
        final double x0, final double y0,
        final double x3, final double y3,
        final double x1, final double y1,
        final double x2, final double y2) 
    {
        // Flatness limit in coordinate units: subdivision stops once both controls are within 0.25
        // of the chord's extended line.
        final double tolerance = 0.25;
        final double length = Math.max(
            Line.extendedLineDistanceToPoint(x0, y0, x3, y3, x1, y1),
            Line.extendedLineDistanceToPoint(x0, y0, x3, y3, x2, y2));
        
        // The NaN check ends recursion when the distance cannot be computed, so degenerate input
        // emits the end point instead of recursing forever.
        if(length > tolerance && !Double.isNaN(length)) {
            // The control points are too far from the extended line formed by the endpoints.
            // Recursively split the curve in two, and linearize both of the halves.
            final double midx = 1.0 / 8.0 * x0 + 3.0 / 8.0 * x1 + 3.0 / 8.0 * x2 + 1.0 / 8.0 * x3;
            final double midy = 1.0 / 8.0 * y0 + 3.0 / 8.0 * y1 + 3.0 / 8.0 * y2 + 1.0 / 8.0 * y3;

            final double lc1x = (x0 + x1) / 2.0;
            final double lc1y = (y0 + y1) / 2.0;

            final double c2x = (x1 + x2) / 2.0;
            final double c2y = (y1 + y2) / 2.0;

            final double rc1x = (x2 + x3) / 2.0;
            final double rc1y = (y2 + y3) / 2.0;

            final double lc2x = (lc1x + c2x) / 2.0;
            final double lc2y = (lc1y + c2y) / 2.0;

            final double rc2x = (c2x + rc1x) / 2.0;
            final double rc2y = (c2y + rc1y) / 2.0;
            
            curveTo(x0, y0, midx, midy, lc1x, lc1y, lc2x, lc2y);
            curveTo(midx, midy, x3, y3, rc2x, rc2y, rc1x, rc1y);
        } else {
            // The controls points of the curve are close to the line.  Output a single point.
            px.add(x3);
            py.add(y3);
        }
    }
}
