/*
 * A mutable circle, given by centre and radius, that answers point, containment and distance
 * queries against the other basic shapes and turns itself into an equal-area polygon. The
 * transform, affine, transpose and reflect methods move or resize it in place. Distances are
 * signed: a positive value is a gap, 0 means touching or overlapping, and a negative value is a
 * depth inside.
 */
package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright
(value=
        "\r\n" +
                "\r\n" +
                "Licensed Materials - Property of Example Corp\r\n" +
                "\r\n" +
                "Example Charts\r\n" +
                "\r\n" +
                "(C) Copyright Example Corp. 2013, 2014\r\n" +
                "\r\n" +
                "US Government Users Restricted Rights - Use, duplication or\r\n" +
                "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" +
                "\r\n"
)
public class Circle extends BasicGeom {

    private double x, y, r;

    public Circle(double x, double y, double r) {
        super();
        this.x = x;
        this.y = y;
        this.r = r;
    }

    @Override
    public Circle copy() {
        return new Circle(x, y, r);
    }

    @Override
    final public Rect getBounds() {
        return new Rect(x - r, y - r, 2 * r, 2 * r);
    }

    @Override
    final public Circle getEnclosingCircle() {
        return this;
    }

    // The comparison is strict, so a point exactly on the rim is not contained.
    @Override
    final public boolean containsPt(double x, double y) {
        return ((x - this.x) * (x - this.x) + (y - this.y) * (y - this.y) - r * r < 0);
    }

    // Signed distance to the rim: with centre (0,0) and r 2, point (3,4) gives 5 - 2 = 3 and point
    // (1,0) gives -1.
    @Override
    final public double distanceToPt(double x, double y) {
        return Math.sqrt((x - this.x) * (x - this.x) + (y - this.y) * (y - this.y)) - r;
    }

    @Override
    final public Point getCenter() {
        return new Point(x, y);
    }

    @Override
    final public void transform(double mX, double bX, double mY, double bY) {
        x = mX * x + bX;
        y = mY * y + bY;
        // The radius scales by the geometric mean of the two factors, so mX 4 and mY 1 double it.
        r *= Math.sqrt(mX * mY);
    }

    @Override
    public void affine(double mX, double bX, double mY, double bY, Rect destinationFrame, int scale) {
        // With a destination frame, the circle is centred in the frame and sized to touch its
        // shorter side. Otherwise only the centre is mapped, and the radius changes, by the
        // smaller factor, only when scale is 3.
        if (destinationFrame != null) {
            setX(destinationFrame.getCenterX());
            setY(destinationFrame.getCenterY());
            setR(Math.min(destinationFrame.getWidth(), destinationFrame.getHeight()) / 2.0);
        } else {
            setX(x * mX + bX);
            setY(y * mY + bY);
            if (scale == 3)
                setR(r * Math.min(mX, mY));
        }
    }

    @Override
    final public boolean filled() {
        return true;
    }

    @Override
    final public double area() {
        return Math.PI * r * r;
    }

    @Override
    final public Poly asPoly() {
        int count = getPolygonalApproximationSideCount();
        // Scales the circumradius so that the polygon's area, count/2 * R^2 * sin(2PI/count),
        // equals PI * r^2; with 8 sides R is about 1.054 * r.
        double adjustedR = r * Math.sqrt((2 * Math.PI / count) / (Math.sin(2 * Math.PI / count)));
        double[] pX = new double[count], pY = new double[count];
        // Start the vertices at 5 * PI / 4 (225 degrees)
        double startAngle = Math.PI * 1.25;
        for (int i = 0; i < count; i++) {
            double angle = startAngle + 2 * Math.PI * i / count;
            pX[i] = x + adjustedR * Math.cos(angle);
            pY[i] = y + adjustedR * Math.sin(angle);
        }
        return new Poly(pX, pY, true);
    }

    /**
     * Returns a reasonable number so that the polygon approximation of the circle
     * appears smooth
     */
    private int getPolygonalApproximationSideCount() {
        // Radii under PIXEL_APPROXIMATION + 3 (3.25) get 8 sides. Larger radii get the side count
        // at which each chord stays within PIXEL_APPROXIMATION of the arc, since that gap is r(1 -
        // cos(half angle)). For r 100 the half angle is about 0.0707, and 2PI / 0.1414 rounds to
        // 44 sides.
        if (r < (Curve.PIXEL_APPROXIMATION + 3)) {
            return 8;
        }
        return (int) Math.round(Math.PI * 2 / (2 * Math.acos(1 - ((Curve.PIXEL_APPROXIMATION) / r))));
    }

    @Override
    final public boolean containsBasic(BasicGeom g) {
        int type = g.type();
        if (type == GeomType.circle) {
            Circle c = (Circle) g;
            // True when c lies inside this circle: c is no larger and the centre distance is no
            // more than the radius difference.
            return (c.getR() <= r && (x - c.getX()) * (x - c.getX()) + (y - c.getY()) * (y - c.getY()) <= (c.getR() - r)
                    * (c.getR() - r));
        }
        // A rect or polygon is inside when its corner or vertex nearest the rim is still on or
        // within it; only corners and vertices are tested.
        if (type == GeomType.rect)
            return getInsideDistanceRect((Rect) g) <= 0.0;
        return getInsideDistancePoly(g.asPoly()) <= 0.0;
    }

    @Override
    final public double distanceToBasic(BasicGeom g) {
        int type = g.type();
        if (type == GeomType.circle) {
            Circle c = (Circle) g;
            double pd = Math.sqrt((x - c.getX()) * (x - c.getX()) + (y - c.getY()) * (y - c.getY()));
            // If the distance between the centers is bigger than the sum of both
            // radii, the circles are apart
            if (pd > c.getR() + r)
                return pd - c.getR() - r;
            // When one circle lies inside the other, the result is minus the gap to the inner rim:
            // r 5 at (0,0) and r 1 at (2,0) give 2 - 4 = -2. Circles that cross fall through to 0.
            if (pd < Math.abs(c.getR() - r))
                return pd - Math.abs(c.getR() - r);
            return 0;
        } else if (type == GeomType.line) {
            // A line is handed back to the other geom to compute.
            return g.distanceToBasic(this);
        } else {
            // must be Rect or Poly
            double insideDist;
            double insideDistReverse;
            if (type == GeomType.rect) {
                Rect rt = (Rect) g;
                insideDist = getInsideDistanceRect(rt);
                // A negative value means every corner lies inside this circle, and that depth is
                // returned. Otherwise the rect's own signed distance to this centre is shifted by
                // r and clamped at 0, so any overlap reports 0.
                if (insideDist < 0)
                    return insideDist;
                insideDistReverse = rt.distanceToPt(x, y);
                if (insideDistReverse < 0)
                    return Math.min(insideDistReverse + r, 0);
                return Math.max(insideDistReverse - r, 0);
            }
            Poly p = (Poly) g;
            insideDist = getInsideDistancePoly(p);
            if (insideDist < 0)
                return insideDist;
            insideDistReverse = p.distanceToPt(x, y);
            if (insideDistReverse < 0)
                return Math.min(insideDistReverse + r, 0);
            return Math.max(insideDistReverse - r, 0);
        }
    }

    /** Returns the farthest point that we care about. */
    private double getInsideDistanceRect(Rect g) {
        // Checks the corners in turn and returns the first one on or outside the rim; when all are
        // inside, it returns the least negative value, the corner nearest the rim.
        double bestDist = distanceToPt(g.getX(), g.getY());
        if (bestDist >= 0)
            return bestDist;
        bestDist = Math.max(bestDist, distanceToPt(g.getX() + g.getWidth(), g.getY()));
        if (bestDist >= 0)
            return bestDist;
        bestDist = Math.max(bestDist, distanceToPt(g.getX(), g.getY() + g.getHeight()));
        if (bestDist >= 0)
            return bestDist;
        bestDist = Math.max(bestDist, distanceToPt(g.getX() + g.getWidth(), g.getY() + g.getHeight()));
        return bestDist;
    }

    /** Returns the farthest point that we care about. */
    private double getInsideDistancePoly(Poly g) {
        double dist = distanceToPt(g.getX()[0], g.getY()[0]);
        int i = 0;
        while (i < g.getX().length && dist < 0) {
            dist = Math.max(dist, distanceToPt(g.getX()[i], g.getY()[i]));
            i++;
        }
        return dist;
    }

    /**
     * Tests for float equals. Returns true if the geoms are of equal type, and
     * all of their properties are within 0.001 or equal.
     */
    @Override
    final public boolean similar(Geom g) {
        if (g == this)
            return true;
        if (g.type() != type())
            return false;
        Circle c2 = (Circle) g;
        return ((Math.abs(x - c2.getX()) < 0.001) &&
                (Math.abs(y - c2.getY()) < 0.001) && (Math.abs(r - c2.getR()) < 0.001));
    }

    /**
     * Modifies this circle to also enclose the passed in circle.
     */
    public void unionWithCircle(Circle g) {
        double centerDist = (g.getX() - x) * (g.getX() - x) + (g.getY() - y) * (g.getY() - y);
        // Squared distances are compared, so no square root is needed here. When one circle
        // already holds the other, the larger one is kept, which also covers coincident centres
        // and so avoids dividing by a zero distance below.
        if (centerDist <= (g.getR() - r) * (g.getR() - r)) {
            if (g.getR() > r) {
                // If this lies within g, copy g.
                x = g.x;
                y = g.y;
                r = g.r;
            }
        } else {
            centerDist = Math.sqrt(centerDist);
            // Smallest circle covering both: this (0,0) r 1 and g (4,0) r 1 give newR 3, and the
            // centre moves 2 toward g, to (2,0), spanning -1 to 5.
            double newR = (r + g.getR() + centerDist) / 2.0;
            x += (newR - r) * (g.getX() - x) / centerDist;
            y += (newR - r) * (g.getY() - y) / centerDist;
            r = newR;
        }
    }

    @Override
    final public int type() {
        return GeomType.circle;
    }

    final public double getX() {
        return x;
    }

    final public double getY() {
        return y;
    }

    final public double getR() {
        return r;
    }

    final public void setX(double x) {
        this.x = x;
    }

    final public void setY(double y) {
        this.y = y;
    }

    final public void setR(double r) {
        this.r = r;
    }

    @Override
    public int transpose(Dim dim, int orientation) {
        // Each new coordinate is the old other one, rescaled to this axis and measured from the
        // opposite side, and the radius is kept. In a 100 by 50 frame, (20, 10) becomes (80, 40).
        double newX = (dim.getWidth() - (dim.getWidth() * y / dim.getHeight()));
        y = (dim.getHeight() * (1 - x / dim.getWidth()));
        x = newX;
        return orientation;
    }

    @Override
    public void reflect(Dim dim, boolean xAxis) {
        if (xAxis)
            y = dim.getHeight() - y;
        else
            x = dim.getWidth() - x;
    }

    @Override
    public Geom applyPointTransform(PointTransform pt) {
        // A line-preserving transform only moves the centre and returns this same object with the
        // radius unchanged. Any other transform acts on a bezier curve built from the circle.
        if (pt.preservesLines()) {
            Point p = pt.transform(x, y);
            x = p.getX();
            y = p.getY();
            return this;
        } else {
            return Curve.makeFromCircle(this).applyPointTransform(pt);
        }
    }

    @Override
    public Circle inset(double distance) {
        // Distances near zero return this object. Otherwise a new circle is made with the radius
        // cut by distance and floored at 0, so a negative distance enlarges it.
        return Math.abs(distance) < 0.001 ? this : new Circle(x, y, Math.max(0, r - distance));
    }

    @Override
    public Point boundaryPoint(double angleStart, double angleEnd) {
        // The two arguments are taken as a point, and the result is where the ray from the centre
        // toward it meets the rim: centre (0,0), r 2 and point (3,4) give (1.2, 1.6).
        double dist = Point.distancePtPt(x, y, angleStart, angleEnd);
        return new Point(x + ((angleStart - x) / dist) * r, y + ((angleEnd - y) / dist) * r);
    }
}
