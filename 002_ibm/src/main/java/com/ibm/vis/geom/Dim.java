/*
 * A mutable width and height pair, with helpers for the shorter side, the area and approximate
 * equality.
 */
package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Charts\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class Dim

{
    /**
     * Both sides can be changed through the setters, and no range is checked.
     */
    private double width, height;

    public Dim(double width, double height) {
        super();
        this.width = width;
        this.height = height;
    }

    final public double getWidth() {
        return width;
    }

    final public double getHeight() {
        return height;
    }

    final public double getMin() {
        return Math.min(width, height);
    }

    final public double area() {
        return width * height;
    }

    /**
     * A null argument never matches. Each side matches when it is exactly equal or within 0.001;
     * the exact test lets equal infinite sizes match, since their difference is NaN.
     */
    final public boolean similar(Dim d2) {
        return d2 == null ? false : (d2.width == width || Math.abs(d2.width - width) < 0.001)
                && (d2.height == height || Math.abs(d2.height - height) < 0.001);
    }

    final public void setWidth(double width) {
        this.width = width;
    }

    final public void setHeight(double height) {
        this.height = height;
    }
}
