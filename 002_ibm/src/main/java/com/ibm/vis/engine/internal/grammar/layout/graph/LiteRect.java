package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Lightweight rectangle structure
 * This is a similar class {@link com.ibm.vis.engine.internal.struct.Rect} but
 * a very fast double precision class.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LiteRect {

    /**
     * Rectangle top-left x coordinate.
     */
    private double x;

    /**
     * Rectangle top-left y coordinate.
     */
    private double y;

    /**
     * Rectangle width.
     */
    private double width;

    /**
     * Rectangle height.
     */
    private double height;

    /**
     * Constructor from values.
     *
     * @param x
     *            top-left x coordinate
     * @param y
     *            top-left y coordinate
     * @param width
     *            rectangle width
     * @param height
     *            rectangle height
     */
    public LiteRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Get rectangle left border.
     *
     * @return left border
     */
    public final double getX() {
        return x;
    }

    /**
     * Get rectangle top border.
     *
     * @return top border
     */
    public final double getY() {
        return y;
    }

    /**
     * Get rectangle width.
     *
     * @return width
     */
    public final double getWidth() {
        return width;
    }

    /**
     * Get rectangle height.
     *
     * @return height
     */
    public final double getHeight() {
        return height;
    }

    /**
     * Set rectangle left border.
     *
     * @param x
     *            new left border
     */
    public final void setX(double x) {
        this.x = x;
    }

    /**
     * Set rectangle top border.
     *
     * @param y
     *            new top border
     */
    public final void setY(double y) {
        this.y = y;
    }

    /**
     * Set rectangle width.
     *
     * @param width
     *            new width
     */
    public final void setWidth(double width) {
        this.width = width;
    }

    /**
     * Set rectangle height.
     *
     * @param height
     *            new height
     */
    public final void setHeight(double height) {
        this.height = height;
    }

    /**
     * Expand border of a rectangle.
     *
     * @param deltaSize
     *            size to add
     */
    public final void expand(double deltaSize) {
        // Grows the rectangle by deltaSize on every side, keeping the center fixed: x=10,
        // width=20, delta=2 gives x=8, width=24. A negative delta shrinks it, and below -width/2
        // the width goes negative.
        x -= deltaSize;
        y -= deltaSize;
        width += 2.0 * deltaSize;
        height += 2.0 * deltaSize;
    }

    /**
     * Test if a rectangle intersect with another one.
     *
     * @param other
     *            the rectangle to intersect
     *
     * @return true if the two rectangles intersect, false otherwise
     */
    public final boolean intersects(LiteRect other) {
        // Edges are inclusive, so rectangles that only touch on a border or a corner count as
        // intersecting. This assumes non-negative width and height; with negative sizes the test
        // does not match the min/max getters.
        return (y + height >= other.y) && (y <= other.y + other.height)
                && (x + width >= other.x) && (x <= other.x + other.width);
    }

    /**
     * Minimum x coordinate.
     *
     * @return the minimum x coordinate
     */
    public final double getMinX() {
        // Works with negative widths too: x=10, width=-4 gives 6, where getX() would return 10.
        return Math.min(x, x + width);
    }

    /**
     * Minimum y coordinate.
     *
     * @return the minimum y coordinate
     */
    public final double getMinY() {
        // Same as getMinX: handles a negative height, where y is the bottom edge rather than the
        // top.
        return Math.min(y, y + height);
    }

    /**
     * Maximum x coordinate.
     *
     * @return the maximum x coordinate
     */
    public final double getMaxX() {
        // x=10, width=-4 gives 10; with a non-negative width this is x + width.
        return Math.max(x, x + width);
    }

    /**
     * Maximum y coordinate.
     *
     * @return the maximum y coordinate
     */
    public final double getMaxY() {
        return Math.max(y, y + height);
    }

    /**
     * Return rectangle area.
     *
     * @return the rectangle area
     */
    public final double area() {
        // Keeps the sign, so an area is negative when exactly one of width and height is negative.
        return width * height;
    }

    /**
     * Center x coordinate.
     *
     * @return center x
     */
    public final double getCenterX() {
        // Works from x and width directly, so it stays correct for negative widths.
        return x + width / 2.0;
    }

    /**
     * Center y coordinate.
     *
     * @return center y
     */
    public final double getCenterY() {
        return y + height / 2.0;
    }

}
