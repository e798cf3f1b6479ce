package com.ibm.vis.engine.internal.grammar.coordinate.functions;

import com.ibm.vis.geom.Point;

/**
 * A line segment between two point
 */
public final class LineSegment {

    private final Point p1;
    private final Point p2;
    private final double m; // slope of the line
    private final double b; // y-intercept of the line

    /**
     * Creates a line segment between the two given points, which are connected in the given order.
     * 
     * @param p1
     *            the first point on the line
     * @param p2
     *            the second point on the line
     */
    public LineSegment(Point p1, Point p2) {
        assert p1 != null;
        assert p2 != null;
        // The p2 coordinates are not checked for NaN; only p1's are.
        assert !Double.isNaN(p1.getX());
        assert !Double.isNaN(p1.getY());
        assert !Double.isInfinite(p1.getX());
        assert !Double.isInfinite(p1.getY());
        assert !Double.isInfinite(p2.getX());
        assert !Double.isInfinite(p2.getY());

        this.p1 = p1;
        this.p2 = p2;
        // When x1 == x2 the slope is infinite or NaN, so m and b hold no usable value for a
        // vertical segment.
        this.m = (p2.getY() - p1.getY()) / (p2.getX() - p1.getX());
        // Example: p1 = (0,1), p2 = (2,5) gives m = 2 and b = 1.
        this.b = p2.getY() - m * p2.getX();
    }

    /**
     * Gets the first point on the line
     * 
     * @return the first point on the line
     */
    public Point getP1() {
        return p1;
    }

    /**
     * Gets the second point on the line
     * 
     * @return the second point on the line
     */
    public Point getP2() {
        return p2;
    }

    /**
     * Gets the x-value of the x-intercept of this line
     * 
     * @return the x-value of the x-intercept of this line
     */
    public double getXIntercept() {
        if (p1.getX() == p2.getX()) {
            // vertical line
            return p1.getX();
        }
        // Solves m*x + b = 0. Example: m = 2, b = 1 gives -0.5. A slope of 0 gives an infinite or
        // NaN result.
        return -b / m;
    }

    /**
     * The point is interpolated along the line from p1 to p2, at the given percent.
     * 
     * @param percent
     *            the percent needed
     */
    public Point interpolate(double percent) {
        // A percent of 0 gives p1 and 1 gives p2; values outside [0,1] extrapolate past the ends.
        double x = p1.getX() * (1 - percent) + p2.getX() * percent;
        double y = p1.getY() * (1 - percent) + p2.getY() * percent;
        return new Point(x, y);
    }

    /**
     * Interpolates the y value along the line at the given x value.
     * 
     * @param x
     *            the x value to get y value for
     * @return the y value corresponding to the x value
     */
    public double interpolateY(double x) {
        // The endpoints are returned exactly, which avoids rounding error from m*x + b and the NaN
        // it gives on a vertical segment.
        if (x == p1.getX()) {
            return p1.getY();
        } else if (x == p2.getX()) {
            return p2.getY();
        } else {
            return (m * x) + b;
        }
    }

    /**
     * Indicates whether the line contains the specified x value. The value may be on the line from
     * p1 to p2 or from p2 to p1.
     * 
     * @param x
     *            the x value to check for
     * @return true if the line contains the x value
     */
    public boolean containsX(double x) {
        // Inclusive at both ends, in either point order.
        return x >= Math.min(p1.getX(), p2.getX()) && x <= Math.max(p1.getX(), p2.getX());
    }

    /**
     * Indicates whether the line segment crosses the x axis
     * 
     * @return true if the line segment crosses the x axis
     */
    public boolean crossesXAxis() {
        // A strict product test: a segment that only touches zero at an endpoint does not count as
        // crossing.
        return (p1.getY() * p2.getY()) < 0;
    }

    @Override
    public String toString() {
        return "Line segment from " + p1 + " to " + p2;
    }
}
