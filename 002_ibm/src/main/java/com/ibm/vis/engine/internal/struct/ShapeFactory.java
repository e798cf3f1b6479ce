package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Point;

/** 
 * Utility class for create Shape! 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
@Deprecated
public class ShapeFactory
{
    public static boolean areEqualAngles(double a1, double a2, double tolerance)
    {
        // The modulus folds the difference into [0, 2*pi), so angles a full turn apart still
        // compare as equal when close to either end of that range.
        double a = Math.abs(a1-a2) % (2*Math.PI);
        return a <= tolerance || a >= 2*Math.PI-tolerance;
    }

    /**
     * 
     * @param x center x
     * @param y center y
     * @param r radius r
     * @param a0 angle to one end (right hand side) of the stroke.
     * @param a1 angle to the other (left hand side) end of the stroke.
     * @return the shape of an arc.
     */
    public static String makeArcPath(double x, double y, double r, double a0, double a1)
    {
        StringBuilder sb = new StringBuilder();
        addCoord(sb, 'M', x + r * Math.cos(a0), y + r * Math.sin(a0));
        addArc(sb, x, y, r, a0, a1);
        return sb.toString();
    }

    /**
     * Check to see if the given cubic bezier curve is an arc.
     *
     * @return the cx,cy,r, a1, a2 of the arc, or null if the path does not seem to satisfy the arc conditions
     */
    public static double[] isArcPath(double x0, double y0, double x1, double y1, double x2, double y2, double x3,
            double y3)
    {
        double xm, ym, d2, cx, cy, r, a1, a2;
        // The curve point at t = 1/2: Bernstein weights 1/8, 3/8, 3/8, 1/8.
        xm = 0.125 * x0 + 0.375 * x1 + 0.375 * x2 + 0.125 * x3;
        ym = 0.125 * y0 + 0.375 * y1 + 0.375 * y2 + 0.125 * y3;
        // The numerator and denominator come from the perpendicular bisectors of the chords p0-pm
        // and pm-p3; a zero denominator means the three points are collinear, so no circle passes
        // through them.
        d2 = (x0 - x3) * (ym - y0) - (y3 - y0) * (x0 - xm);
        if (d2 == 0)
            return null;
        d2 = 0.5 * ((x3 - xm) * (x0 - xm) - (y3 - ym) * (ym - y0)) / d2;
        cx = 0.5 * (x0 + x3) + d2 * (y3 - y0);
        cy = 0.5 * (y0 + y3) + d2 * (x0 - x3);

        // check the arc constraints
        Point center = new Point(cx, cy);
        Point p0 = new Point(x0, y0);
        Point p3 = new Point(x3, y3);

        // check that both end points are at the same radial distance
        r = center.distance(p0);
        // Each radial check allows 0.1% of the radius, e.g. 0.1 for r = 100.
        double tolerance = 1E-3 * r;
        if (Math.abs(center.distance(p3) - r) > tolerance)
            return null;

        // check that the point on the curve at t = 1/2 is also at the same radial distance from center
        Point pm = new Point(xm, ym);
        if (Math.abs(center.distance(pm) - r) > tolerance)
            return null;

        // check the points on the curve at t = 1/4 and t = 3/4
        Point p1 = new Point(0.421875 * x0 + 0.421875 * x1 + 0.140625 * x2 + 0.015625 * x3, 0.421875 * y0 + 0.421875 * y1 + 0.140625 * y2 + 0.015625 * y3);
        if (Math.abs(center.distance(p1) - r) > tolerance)
            return null;
        Point p2 = new Point(0.015625 * x0 + 0.140625 * x1 + 0.421875 * x2 + 0.421875 * x3, 0.015625 * y0 + 0.140625 * y1 + 0.421875 * y2 + 0.421875 * y3);
        if (Math.abs(center.distance(p2) - r) > tolerance)
            return null;

        a1 = center.angle(p0);
        a2 = center.angle(p3);
        // This constant is pi/2 + 0.05. A single Bezier arc spans at most a quarter turn, so a
        // larger gap means atan-style wrapping split the angles; shift a2 by a full turn to keep
        // the sweep short.
        if (Math.abs(a2 - a1) > 1.6207963267948966) {
            if (a1 < a2)
                a2 -= 2 * Math.PI;
            else
                a2 += 2 * Math.PI;
        }
        return new double[] { cx, cy, r, a1, a2 };
    }
    
    /**
     * Returns the SVG path string. The path can be closed or open. Points with a coordinate whose magnitude
     * is not below 1E20 are skipped and break the path into separate sub-paths.
     */
    public static String makePolyPath(double[] x, double[] y, boolean closed)
    {
        StringBuilder sb = new StringBuilder();
        char phase = 'M';
        for (int i = 0; i < x.length; ++i) {
            // Magnitudes of 1E20 or more act as gap markers: the current sub-path is closed (if
            // closed) and the next valid point starts a new 'M'.
            if (Math.abs(x[i]) < 1E20 && Math.abs(y[i]) < 1E20) {
                addCoord(sb, phase, x[i], y[i]);
                phase = 'L';
            }
            else {
                if (closed && phase == 'L')
                    sb.append('Z');
                phase = 'M';
            }
        }
        // Close the final sub-path only if it drew at least one point.
        if (closed && phase == 'L')
            sb.append('Z');
        return sb.toString();
    }
    
    /**
     * 
     * @param cx center x
     * @param cy center y
     * @param r0 radius r0
     * @param r1 radius r1
     * @param a0 angle to one end (right hand side) of the stroke.
     * @param a1 angle to the other (left hand side) end of the stroke.
     * @return the shape of a toroid section.
     */
    public static String makeToroidSectionPath(double cx, double cy, double r0, double r1, double a0, double a1)
    {
        StringBuilder sb = new StringBuilder();

        // Sweeps within 1E-3 of a full turn are treated as a complete ring and snapped to exactly
        // 2*pi, so the two arcs end where they start.
        boolean isRing = Math.abs(a1 - a0) > 2 * Math.PI - 1E-3;
        if (isRing) {
            if (a1 > a0)
                a1 = a0 + 2 * Math.PI;
            else
                a1 = a0 - 2 * Math.PI;
        }

        addCoord(sb, 'M', cx + r0 * Math.cos(a0), cy + r0 * Math.sin(a0));
        addArc(sb, cx, cy, r0, a0, a1);
        // A ring is two separate circles, so the inner arc starts with a move rather than a
        // connecting line, and no 'Z' is added.
        if (isRing)
            addCoord(sb, 'M', cx + r1 * Math.cos(a1), cy + r1 * Math.sin(a1));
        else
            addCoord(sb, 'L', cx + r1 * Math.cos(a1), cy + r1 * Math.sin(a1));
        addArc(sb, cx, cy, r1, a1, a0);
        if (!isRing)
            sb.append('Z');
        return sb.toString();
    }
    
    /**
     * 
     * @param cx center x
     * @param cy center y
     * @param r0 radius r0
     * @param r1 radius r1
     * @param a0 angle to one end (right hand side) of the stroke.
     * @param a1 angle to the other (left hand side) end of the stroke.
     * @param inset the inset applied to the radii and the ends of the section.
     * @return the shape of a inset toroid section.
     */
    public static String makeInsetToroidSectionPath(double cx, double cy, double r0, double r1, double a0, double a1,
            double inset)
    {
        if (inset <= 0.0)
            return makeToroidSectionPath(cx, cy, r0, r1, a0, a1);
        // The inset moves r0 outward and r1 inward, so this assumes r0 < r1 and inset less than
        // half the radial width.
        double ir0 = r0 + inset;
        double ir1 = r1 - inset;
        boolean isRing = Math.abs(a1 - a0) > 2 * Math.PI - 1E-3;
        if (isRing)
            return makeToroidSectionPath(cx, cy, ir0, ir1, a0, a1);

        StringBuilder sb = new StringBuilder();
        // Each end is pulled in by the angle whose chord offset equals the inset, capped at half
        // the sweep so the two ends never cross.
        double maxExtension = 0.5 * Math.abs(a1 - a0);
        double hexti0 = Math.min(Math.asin(inset / ir0), maxExtension);
        double hexti1 = Math.min(Math.asin(inset / ir1), maxExtension);
        // For a decreasing sweep the end offsets must point the other way to stay inside the
        // section.
        if (a1 < a0) {
            hexti0 = -hexti0;
            hexti1 = -hexti1;
        }
        addCoord(sb, 'M', cx + ir0 * Math.cos(a0 + hexti0), cy + ir0 * Math.sin(a0 + hexti0));
        addArc(sb, cx, cy, ir0, a0 + hexti0, a1 - hexti0);
        addCoord(sb, 'L', cx + ir1 * Math.cos(a1 - hexti1), cy + ir1 * Math.sin(a1 - hexti1));
        addArc(sb, cx, cy, ir1, a1 - hexti1, a0 + hexti1);
        sb.append('Z');
        return sb.toString();
    }
    
    /**
     * Check if a given SVG path can approximate a wedge.
     * @param pathString
     *        The SVG path to be tested
     * @return
     *        an array of number if it can be approximated by a wedge:
     *          Return[0] is x-coord of the center
     *          Return[1] is y-coord of the center
     *          Return[2] is the inner radius, the distance from the center to the start point of the path
     *          Return[3] is the outer radius
     *          Return[4] is a0     the angle at one end of the wedge
     *          Return[5] is a1     the angle at the other end of the wedge.
     *        a null is returned if it is not a vaild wedge.  
     */
    public static double[] isWedgePath(String pathString)
    {
        double[] ret;
        PolyGeom polyGeom = PolyGeom.makePolyGeom(pathString);
        int shapeLength = polyGeom.getTypes().length; // how many segments
        if (shapeLength < 3)
            return null;
        if (polyGeom.getTypes()[0] != 'M')
            return null;
        // Three commands M, L, Z form a degenerate zero-angle wedge, a single radial line from the
        // center p0.
        if (shapeLength == 3) {
            if (polyGeom.getTypes()[1] != 'L' || polyGeom.getTypes()[2] != 'Z') 
                return null;
            Point p0 = new Point(polyGeom.getX()[0], polyGeom.getY()[0]);
            Point p1 = new Point(polyGeom.getX()[1], polyGeom.getY()[1]);
            double r = p0.distance(p1);
            double angle = p0.angle(p1);
            return new double[]{p0.getX(), p0.getY(), 0.0, r, angle, angle};
        }
        boolean isClosed = polyGeom.getTypes()[shapeLength - 1] == 'Z';
        if (isClosed)
            --shapeLength; // work with open path, exclude the (end of) the last 'Z'
        if (polyGeom.getTypes()[1] != 'M' && polyGeom.getTypes()[1] != 'L' && polyGeom.getTypes()[1] != 'C')
            return null;
        int pathy = 1;
        // Arc commands are stored as a 'C' followed by two ',' continuation entries, so each arc
        // advances the index by 3.
        while (pathy < shapeLength && polyGeom.getTypes()[pathy] == 'C')
            pathy += 3; // jump to the first non-C element on path, ie. either M or L
        if (pathy < shapeLength && (polyGeom.getTypes()[pathy] == 'M' || polyGeom.getTypes()[pathy] == 'L')) {
        } else
            return null; // failed to find M or L on path
        // A closed path joins outer and inner arcs with an L; an open path (full ring) starts its
        // second circle with an M.
        if (isClosed != (polyGeom.getTypes()[pathy] == 'L'))
            return null; // a closed path should have the junction between arcs start with an L, and an open path should have junction between arcs with M
        if (shapeLength - pathy != 4 && shapeLength - pathy != 7 && shapeLength - pathy != 10
                && shapeLength - pathy != 13)
            return null; // Must have 1, 2, 3 or 4 arcs
        // E.g. shapeLength - pathy = 7 gives (7 - 1) / 3 = 2 arcs after the junction command.
        int narcs = (shapeLength - pathy - 1) / 3;
        double[][] arcs = new double[narcs][];
        for (int arcCount = 0; arcCount < narcs; arcCount++) {
            // Index ind - 1 is the arc's start point (the junction or previous arc end), and
            // ind..ind+2 are its control and end points.
            int ind = pathy + 1 + 3 * arcCount;
            if (polyGeom.getTypes()[ind] != 'C')
                return null;
            arcs[arcCount] = ShapeFactory.isArcPath(polyGeom.getX()[ind - 1], polyGeom.getY()[ind - 1], polyGeom.getX()[ind], polyGeom.getY()[ind],
                    polyGeom.getX()[ind + 1], polyGeom.getY()[ind + 1], polyGeom.getX()[ind + 2], polyGeom.getY()[ind + 2]);
            if (arcs[arcCount] == null)
                return null;
        }
        ret = areWedgeArcs(arcs);
        if (ret == null)
            return null;
        // inner radius from the start point of the path
        Point center = new Point(ret[0], ret[1]);
        double r0 = center.distance(new Point(polyGeom.getX()[0], polyGeom.getY()[0]));
        double r1 = ret[2];
        double a0 = ret[4];
        // areWedgeArcs returns the last arc's start at index 3 and end at index 4; the arcs after
        // the junction run backwards, so its index 4 becomes a0 and index 3 becomes a1.
        double a1 = ret[3];
        boolean isClockwise = (arcs[narcs - 1][4] - arcs[narcs - 1][3]) < 0.0;
        // finalise the two ends
        if (isClosed) {
            // Adjust a1 by one turn so it lies on the same side of a0 as the sweep direction.
            if (isClockwise) {
                if (a1 < a0)
                    a1 += 2 * Math.PI;
            } else {
                if (a1 > a0)
                    a1 -= 2 * Math.PI;
            }
        } else {
            // An open path must be a full ring, so its ends must coincide within 0.01 radians
            // before being spread a full turn apart.
            if (!areEqualAngles(a1, a0, 0.01))
                return null;
            if (isClockwise) {
                a1 = a0 + 2 * Math.PI;
            } else {
                a1 = a0 - 2 * Math.PI;
            }
        }
        return new double[] { ret[0], ret[1], r0, r1, a0, a1 };
    }
    
    /**
     * Test if a series of arcs is consistent with a series of arcs making up a wedge.
     * @param arcs array of arc definitions (cx, cy, r, a1, a2)
     * @return
     *        a single arc definition with the averaged center and radius, or null if the arcs are not consistent.
     */
    private static double[] areWedgeArcs(double[][] arcs)
    {
        final int len = arcs.length;
        assert len > 0;

        if (len == 1)
            return arcs[0];

        double x = 0, y = 0, r = 0;
        for (int i = 0; i < len; ++i) {
            if (arcs[i] == null)
                return null;
            x += arcs[i][0];
            y += arcs[i][1];
            r += arcs[i][2];
        }
        x /= len;
        y /= len;
        r /= len;

        Point center = new Point(x, y);

        // check each arc to make sure it is within a pixel of center/r
        for (int i = 0; i < len; ++i) {
            // check radial distance between the arcs and center of the wedge, and also the diff in radius
            if (center.distance(new Point(arcs[i][0], arcs[i][1])) > 1.0 || Math.abs(r - arcs[i][2]) > 1.0)
                return null;
        }
        // The combined arc runs from the first arc's start angle to the last arc's end angle.
        return new double[] { x, y, r, arcs[0][3], arcs[len - 1][4] };
    }
    
    /**
     * Helper method, used to extract the attributes of a path of rounded rectangle.
     * @param pathString
     *        pathString representing a rounded rectangle.
     * @return
     *        A double array containing minX,minY,width,height, and corner radius of the rounded rectangle;
     *        Or a null if it cannot be recognised as a rounded rectangle path.
     */
    static public double[] isRoundedRectanglePath(String pathString)
    {
        int[] offset;
        char[] types;
        double[] xCoord, yCoord, outArray;

        PolyGeom pg = PolyGeom.makePolyGeom(pathString);
        // Five commands is a plain rectangle; 17 is four rounded corners, each 'C' followed by two
        // ',' entries, joined by lines.
        if (pg.getTypes().length == 5) {
            types = new char[] { 'M', 'L', 'L', 'L', 'Z' };
            offset = new int[] { 0, 1, 2, 3 };
            if (pg.getX().length != 5 || pg.getY().length != 5)
                return null; // sanity check
        }
        else if (pg.getTypes().length == 17) {
            types = new char[] { 'M', 'C', ',', ',', 'L', 'C', ',', ',', 'L', 'C', ',', ',', 'L', 'C', ',', ',', 'Z' };
            offset = new int[] { 0, 4, 8, 12 };
            if (pg.getX().length != 17 || pg.getY().length != 17)
                return null; // sanity check
        }
        else {
            return null; // failed the single arc/zero rad sanity check
        }
        /*
         * test that the order of the commands is the same, and that the end points of the arcs are within 2e-3 of the corresponding lines.
         */
        for (int typesCount = 0; typesCount < types.length; typesCount++)
            if (types[typesCount] != pg.getTypes()[typesCount])
                return null;
        // offset points at the start of each side; the coordinates read from them assume the path
        // starts at the top-left corner below the rounding and goes clockwise in screen
        // coordinates.
        double xMin = pg.getX()[offset[0]], yMin = pg.getY()[offset[1]];
        double width = pg.getX()[offset[2]] - xMin;
        double height = pg.getY()[offset[3]] - yMin;
        // The first point lies rad below the top edge, so its y minus yMin gives the corner
        // radius; the other three checks require the same radius on each corner within 2e-3.
        double rad = pg.getY()[offset[0]] - yMin; // this is the radius of the corner rounding
        if (rad < 0 || Math.abs(rad - (xMin + width - pg.getX()[offset[1]])) > 2e-3
                || Math.abs(rad - (yMin + height - pg.getY()[offset[2]])) > 2e-3
                || Math.abs(rad - (pg.getX()[offset[3]] - xMin)) > 2e-3) {
            // rad is less than zero or the arcs do not visually seem to be the same rad as radii of rounding
            return null;
        }
        else {
            outArray = new double[] { xMin, yMin, width, height, rad };
        }
        return outArray;
    }
    
    
    /**
     * Helper method for creating SVG path string which represents an arc.
     *
     * @param sb
     *        the {@link StringBuilder} which we should append our new SVG path string segment to.
     * @param x
     *        The x-axis value of the centre of the arc.
     * @param y
     *        The y-axis value of the centre of the arc.
     * @param r
     *        The radius of the arc.
     * @param startAngle
     *        The starting angle in radian
     * @param endAngle
     *        The ending angle in radian.
     */
    public static void addArc(StringBuilder sb, double x, double y, double r, double startAngle, double endAngle)
    {
       PathSegmentBuilder builder = new PathSegmentBuilder();
       addArcToPath(builder, x, y, r, startAngle, endAngle);
       sb.append(builder.toString());
    }
    /**
     * Helper method for adding the bezier segments which represent an arc.
     *
     * @param builder
     *        the {@link PathSegmentBuilder} which we should add the new path segments to.
     * @param x
     *        The x-axis value of the centre of the arc.
     * @param y
     *        The y-axis value of the centre of the arc.
     * @param r
     *        The radius of the arc.
     * @param startAngle
     *        The starting angle in radian
     * @param endAngle
     *        The ending angle in radian.
     */
    public static void addArcToPath(PathSegmentBuilder builder, double x, double y, double r, double startAngle,
            double endAngle)
    {
        double alpha = Math.abs(startAngle - endAngle);
        if (r < 1E-3 || alpha < 1E-3)
            return; // nothing to draw for a tiny radius or angle
        // One Bezier segment per quarter turn, at most 4; the 0.01 margin keeps an exact pi/2 from
        // needing two segments.
        int n = (int) Math.ceil((alpha - 0.01 /* safety */) / (Math.PI / 2));
        if (n < 1)
            n = 1;
        if (n > 4)
            n = 4; // maximum 4 segments
        // alpha is now half the signed angle of each segment; p0 and p1 are the standard cubic
        // control-point offsets for an arc of angle 2*alpha, in a frame where the segment's
        // midpoint lies on the x axis.
        alpha = (startAngle - endAngle) / (2 * n);
        double cosa = Math.cos(alpha);
        double sina = Math.sin(alpha);
        double p0 = (4 - cosa) / 3;
        double p1 = (1 - cosa) * (3 - cosa) / (3 * sina);
        double base[][] = { { p0, p1 }, { p0, -p1 }, { cosa, -sina } };
        double cosb, sinb;
        double x1, y1;
        double angle = startAngle;
        for (int curve = 0; curve < n; curve++) {
            // Rotate that unit frame to the current segment, whose midpoint angle is angle -
            // alpha.
            cosb = Math.cos(alpha - angle);
            sinb = Math.sin(alpha - angle);
            for (int j = 0; j < 3; j++) {
                if (curve == n - 1 && j == 2) {
                    // to avoid accumulation of error in the value of (x1,y1)
                    x1 = x + r * Math.cos(endAngle);
                    y1 = y + r * Math.sin(endAngle);
                }
                else {
                    x1 = x + r * (cosb * base[j][0] + sinb * base[j][1]);
                    y1 = y + r * (-sinb * base[j][0] + cosb * base[j][1]);
                }
                // (px1,py1) and (px0,py0) of this curve are
                // equal to (px3,py3) and (px2,py2) of the previous curve
                addCoordToPath(builder, j == 0 ? 'C' : ',', x1, y1);
            }
            // Step by one segment; alpha is negative for increasing angles, so this moves toward
            // endAngle either way.
            angle -= 2 * alpha;
        }
    }
    /**
     * Helper method to construct the SVG path command segment for a coordinate.
     * @param sb
     *        The string builder that we should add our segment to.
     * @param cmd
     *        The SVG command.
     * @param x
     *        The x-axis value of the new coordinate.
     * @param y
     *        The y-axis value of the new coordinate.
     */
    public static void addCoord(StringBuilder sb, char cmd, double x, double y)
    {
        sb.append(cmd);
        // Coordinates are rounded by MathUtil.r3 before being written.
        sb.append(MathUtil.r3(x));
        sb.append(',');
        sb.append(MathUtil.r3(y));
    }

    /**
     * Helper method to add a path command segment for a coordinate.
     * @param builder
     *        The path segment builder that we should add our segment to.
     * @param cmd
     *        The SVG command.
     * @param x
     *        The x-axis value of the new coordinate.
     * @param y
     *        The y-axis value of the new coordinate.
     */
    public static void addCoordToPath(PathSegmentBuilder builder, Character cmd, double x, double y)
    {
        builder.addSegment(cmd, x, y);
    }


}
