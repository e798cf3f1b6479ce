package com.ibm.vis.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

import org.junit.jupiter.api.Test;

class AffineTest {

    private static void assertPoint(double x, double y, Point p) {
        assertEquals(x, p.getX(), 1e-9);
        assertEquals(y, p.getY(), 1e-9);
    }

    @Test
    void rotatesAboutTheGivenCentre() {
        Affine quarter = Affine.makeRotation(Math.PI / 2, 10, 10);
        assertPoint(10, 10, quarter.transform(10, 10));
        assertPoint(10, 20, quarter.transform(20, 10));
        assertPoint(20, 10, quarter.getInverse().transform(10, 20));
    }

    @Test
    void scalesTheShapeBeforeAndTranslatesAfter() {
        // as an arrow head is placed: a unit shape scaled, rotated, then moved to its point
        Affine arrow = Affine.makeRotation(Math.PI, 0, 0).translate(5, 5).scale(2);
        assertPoint(3, 5, arrow.transform(1, 0));
        assertPoint(4, 6, Affine.makeTransform(1, 2).intTranslate(2.6, 4.4).transform(0, 0));
        assertTrue(Affine.identity().isIdentity());
        assertFalse(Affine.makeTransform(0, 1).isIdentity());
        assertTrue(Affine.makeTransform(1, 1).similar(new Affine(1, 0, 1 + 1e-9, 0, 1, 1)));
    }

    @Test
    void boundsTheTransformedCorners() {
        Rect r = Affine.makeRotation(Math.PI / 2, 0, 0).transformBoundingBox(new Rect(0, 0, 4, 2));
        assertEquals(-2, r.getX(), 1e-9);
        assertEquals(0, r.getY(), 1e-9);
        assertEquals(2, r.getWidth(), 1e-9);
        assertEquals(4, r.getHeight(), 1e-9);
    }
}
