/*
 * Checks the Affine transform's rotation, scaling, translation, inverse and bounding box, and the
 * geometry helpers built on such transforms: moving and containing lines, writing curves as SVG
 * paths and subdividing segments under a transform that does not keep lines straight. Points are
 * compared within 1e-9 to allow floating-point error from the trigonometry.
 */
package com.ibm.vis.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.Curve;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.PointTransform;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.GeomJSONSerializer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AffineTest {

    private static void assertPoint(double x, double y, Point p) {
        assertEquals(x, p.getX(), 1e-9);
        assertEquals(y, p.getY(), 1e-9);
    }

    @Test
    void rotatesAboutTheGivenCentre() {
        // A quarter turn about (10,10): (20,10) is 10 right of the centre and turns to 10 below
        // it, (10,20); the inverse maps it back.
        Affine quarter = Affine.makeRotation(Math.PI / 2, 10, 10);
        assertPoint(10, 10, quarter.transform(10, 10));
        assertPoint(10, 20, quarter.transform(20, 10));
        assertPoint(20, 10, quarter.getInverse().transform(10, 20));
    }

    @Test
    void scalesTheShapeBeforeAndTranslatesAfter() {
        // as an arrow head is placed: a unit shape scaled, rotated, then moved to its point
        Affine arrow = Affine.makeRotation(Math.PI, 0, 0).translate(5, 5).scale(2);
        // (1,0) is scaled to (2,0), turned half a turn to (-2,0), then moved by (5,5) to (3,5), so
        // scale applies first and the translation last.
        assertPoint(3, 5, arrow.transform(1, 0));
        // intTranslate rounds the offset to (3,4), so the origin moves by (1,2) plus (3,4) to
        // (4,6).
        assertPoint(4, 6, Affine.makeTransform(1, 2).intTranslate(2.6, 4.4).transform(0, 0));
        assertTrue(Affine.identity().isIdentity());
        assertFalse(Affine.makeTransform(0, 1).isIdentity());
        assertTrue(Affine.makeTransform(1, 1).similar(new Affine(1, 0, 1 + 1e-9, 0, 1, 1)));
    }

    @Test
    void boundsTheTransformedCorners() {
        // A quarter turn maps the corner (4,0) to (0,4) and (0,2) to (-2,0), so the box spans x
        // from -2 to 0 and y from 0 to 4.
        Rect r = Affine.makeRotation(Math.PI / 2, 0, 0).transformBoundingBox(new Rect(0, 0, 4, 2));
        assertEquals(-2, r.getX(), 1e-9);
        assertEquals(0, r.getY(), 1e-9);
        assertEquals(2, r.getWidth(), 1e-9);
        assertEquals(4, r.getHeight(), 1e-9);
    }

    @Test
    void movesALineWithItsOwnYScaleAndOffset() {
        Line line = new Line(1, 1, 3, 2);
        // x becomes 2x + 10 and y becomes 3y + 20: (1,1) goes to (12,23) and (3,2) to (16,26).
        line.affine(2, 10, 3, 20, null, 3);
        assertEquals(12, line.getX1(), 1e-9);
        assertEquals(23, line.getY1(), 1e-9);
        assertEquals(16, line.getX2(), 1e-9);
        assertEquals(26, line.getY2(), 1e-9);
    }

    @Test
    void containsALineByItsEnds() {
        assertTrue(new Rect(0, 0, 10, 10).containsGeom(new Line(2, 2, 8, 8)));
        // The end (12,8) lies outside the 10 by 10 box; below, (12,6) lies more than 5 from the
        // circle's centre.
        assertFalse(new Rect(0, 0, 10, 10).containsGeom(new Line(2, 2, 12, 8)));
        assertTrue(new Circle(5, 5, 5).containsGeom(new Line(4, 4, 6, 6)));
        assertFalse(new Circle(5, 5, 5).containsGeom(new Line(4, 4, 12, 6)));
    }

    @Test
    void writesACurveWithThreeControlPointsInARowOrOneAtTheEndAsAPath() {
        double[] x = { 0, 1, 2, 3, 4 };
        double[] y = { 0, 0, 0, 0, 0 };
        boolean[] threeInARow = { false, true, true, true, false };
        boolean[] oneAtTheEnd = { false, false, false, false, true };
        // The timeout stops the test after ten seconds if serialising hangs; three flagged points
        // in a row give one C segment, while a lone flag at the end gives plain L segments.
        String path = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> GeomJSONSerializer.serializePartsToSVGPath(
                new Geom[] { new Curve(x, y, threeInARow, false), new Curve(x, y, oneAtTheEnd, false) }));
        assertEquals("M0,0C1,0,2,0,3,0L4,0M0,0L1,0L2,0L3,0L4,0", path);
    }

    @Test
    void subdividesASegmentThatNeverSettlesToALimitedDepth() {
        List<Point> out = new ArrayList<Point>();
        PointTransform wave = new PointTransform() {
            public Point transform(double x, double y) {
                // Fails as soon as the output reaches 100000 points, so subdivision that runs away
                // is caught inside the transform.
                assertTrue(out.size() < 100000);
                return new Point(100 * Math.cos(1 / x), 100 * Math.sin(1 / x)); // spins ever faster near 0
            }
            public boolean preservesLines() {
                return false;
            }
        };
        // Because preservesLines is false, the segment is subdivided, and it must still produce
        // more than one point.
        wave.addTransformedSegment(-1, 0, 2, 0, out);
        assertTrue(out.size() > 1);
    }
}
