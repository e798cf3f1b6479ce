/*
 * Represents an axis-aligned rectangle shape with public, mutable x, y, width and height that
 * every transform (affine, reflect, transpose, point transforms, border inset) rewrites in place,
 * so callers needing the old geometry must take makeGeometryClone first. toRect and makeRect
 * convert between rectangles and key/value maps through BasicFactory, and setShapeParameters
 * writes the optionally snapped corner and size. toJSON post-processes the superclass output to
 * widen strokes and handle zero-sized sides. Plain geometry helpers cover containment,
 * intersection, union growth and integer alignment.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.grammar.coordinate.SimplePointTransform;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;

@Copyright(value = "\r\n\r\n" + "Licensed Materials - Property of Example Corp\r\n" + "\r\n" + "Example Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
		+ "(C) Copyright Example Corp. 2011,2013\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + "\r\n")
public class Rect extends Shape implements GeomShape {

    /**
     * The x, y corner is treated as the minimum by the containment and intersection tests; width
     * and height are never checked for sign.
     */
    public double x;
    public double y;
    public double width;
    public double height;
    // smallest positive size used in place of a zero dimension when stroking
    static double MIN_DIMENSION = 4.656612875245797e-10;

    /**
     * Clears the inherited gradient geometry so a new rectangle starts without one.
     */
    public Rect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        globalGradientGeometry = null;

    }

    /**
     * Returns null for null data or when any of the four keys is missing; a present value that is
     * not a Number throws ClassCastException.
     */
    public static Rect toRect(Object data) {
        if (data == null) {
            return null;
        }
        Number x = (Number) BasicFactory.getItem(data, "x");
        Number y = (Number) BasicFactory.getItem(data, "y");
        Number width = (Number) BasicFactory.getItem(data, "width");
        Number height = (Number) BasicFactory.getItem(data, "height");

        if (x == null || y == null || width == null || height == null) {
            return null;
        }

        return new Rect(x.doubleValue(), y.doubleValue(), width.doubleValue(), height.doubleValue());

    }

    /**
     * Builds a map holding the "rect" type plus the fields from setShapeParameters, so snapping
     * and rounding apply as for any Rect.
     */
    public static JSONObject makeRect(double x, double y, double width, double height) {
        Rect ret = new Rect(x, y, width, height);

        JSONObject elem = BasicFactory.createJSONObject();
        BasicFactory.put(elem, "type", ret.getType());
        ret.setShapeParameters(elem);
        return elem;
    }

    @Override
    public GeomShape asBasic() {
        return this;
    }

    @Override
    public PolyGeom applyPointTransform(SimplePointTransform pt) {

        // Lines that stay straight, or a rectangle under 30 on both sides, only need the two
        // corners mapped and the fields updated in place; null tells the caller no replacement
        // shape is needed. Otherwise, for example a 100 by 10 rectangle under a bending transform,
        // the outline becomes a closed four-corner path that is transformed point by point and
        // returned.
        if (pt.preservesLines() || ((width < 30) && (height < 30))) {
            Point nw = pt.transform(x, y);
            Point se = pt.transform(x + width, y + height);
            this.x = nw.x;
            this.y = nw.y;
            // Size is the difference of the mapped corners, so a transform that flips an axis
            // leaves a negative width or height.
            this.width = se.x - nw.x;
            this.height = se.y - nw.y;
            return null;
        } else {
            double[] _x = new double[] { x, x + width, x + width, x, 0 };
            double[] _y = new double[] { y, y, y + height, y + height, 0 };
            char[] segments = new char[] { 'M', 'L', 'L', 'L', 'Z' };
            PolyGeom geom = PolyGeom.makeSegmented(_x, _y, segments);
            geom.setSnap(this.getSnap());
            geom.applyPointTransform(pt);
            return geom;
        }
    }

    @Override
    protected void insetForBorder(double borderWidth) {
        // Shrinks by borderWidth on every side: a 10 by 10 rectangle with border 2 becomes 6 by 6
        // moved by 2; borders over half a side give negative sizes.
        x += borderWidth;
        y += borderWidth;
        width -= 2 * borderWidth;
        height -= 2 * borderWidth;
    }

    public static final int RECT_FLAGS = 1;
    public static final String RECT_NAME = "rect";

    @Override
	public String getType() {
        return RECT_NAME;
    }

    @Override
	public boolean CheckFlag(int f) {
        // True whenever f has the lowest bit set, the only bit in RECT_FLAGS.
        return (RECT_FLAGS & f) != 0;
    }

    @Override
	public boolean isTypeOf(String _type) {
        return RECT_NAME.equals(_type);
    }

    @Override
    public void affine(double m0, double m1, double m3, double m4, boolean fixStrokeFill) {
        x = m0 * x + m1;
        // When scaling is not allowed the size is kept and the corner shifted by half the growth,
        // keeping the centre scaled: x=10, width=4, m0=2, m1=0 gives x=20+2=22, centre 24, which
        // is 2 times the old centre 12.
        if (fixStrokeFill || canScaleX()) {
            width *= m0;
        } else {
            x += ((m0 - 1) * width) / 2;
        }
        y = m3 * y + m4;
        if (fixStrokeFill || canScaleY()) {
            height *= m3;
        } else {
            y += ((m3 - 1) * height) / 2;
        }

    }

    @Override
    public Shape makeGeometryClone() {
        Shape ret = new Rect(x, y, width, height);
        ret.setSnap(this.getSnap());
        return ret;
    }

    @Override
    public boolean contains(double xval, double yval) {
        // Inclusive on all four edges, so points on the border count as inside.
        return xval >= x && yval >= y && xval <= x + width && yval <= y + height;
    }

    @Override
    public Rect getBounds() {
        // Returns this object itself, so changing the result changes the rectangle.
        return this;
    }

    @Override
    public Point getCenter() {
        return new Point(x + width / 2, y + height / 2);
    }

    public Dim getExtent() {
        return new Dim(width, height);
    }

    @Override
    public boolean isFilled() {
        return true;
    }

    @Override
    public void reflect(Dim d, boolean vertical) {
        // Mirrors within d: with d.height 100, y=10 and height 20, the new top is 100-30=70.
        if (vertical) {
            y = d.height - (y + height);
        } else {
            x = d.width - (x + width);
        }

    }

    @Override
    public void setShapeParameters(JSONObject elem) {
        double w = width;
        double h = height;
        double xx = x;
        double yy = y;
        // Snapping measures the size from the snapped left or top to the floored right or bottom
        // edge and never lets it fall below 1.
        if (getSnap()) {
            w = Math.max(Math.floor(x + width) - snapValue(x), 1);
            h = Math.max(Math.floor(y + height) - snapValue(y), 1);
            xx = snapValue(x);
            yy = snapValue(y);
        }

        BasicFactory.put(elem, "x", MathUtil.r3(xx));
        BasicFactory.put(elem, "y", MathUtil.r3(yy));
        BasicFactory.put(elem, "width", MathUtil.r3(w));
        BasicFactory.put(elem, "height", MathUtil.r3(h));

    }

    @Override
    public void transpose(Dim d) {
        // Glyph-like shapes only move their centre and keep their size.
        if (isGlyphLike()) {
            Point center = getCenter();
            center.transpose(d);
            x = center.x - width / 2;
            y = center.y - height / 2;
        } else {
            double origWidth = width;
            double origHeight = height;

            // Swaps axes and rescales by d's aspect ratio: in a 200 by 100 frame, x=20, y=10,
            // width 40, height 30 gives x=120, y=90, width 60, height 20, then y becomes 70.
            double new_x = d.width - (d.width * (y + height) / d.height);
            double new_y = d.height * (1 - x / d.width);
            x = new_x;
            y = new_y;
            double new_width = d.width * height / d.height;
            double new_height = d.height * width / d.width;
            width = new_width;
            height = new_height;
            // The computed y is the bottom edge, so the new height is subtracted to reach the top.
            y -= height;

            // If an axis may not scale, its size is restored from the original perpendicular side
            // and re-centred around the transposed position.
            if (!canScaleY()) {
                x = x - (origHeight - width) / 2;
                width = origHeight;
                setScaleDimensions(2);
            } else if (!canScaleX()) {
                y = y - (origWidth - height) / 2;
                height = origWidth;
                setScaleDimensions(1);
            }
        }

    }

    public Point getTopLeft() {
        return new Point(x, y);
    }

    public Rect expand(double amount) {
        // Grows by amount on each side; a negative amount shrinks.
        return new Rect(x - amount, y - amount, width + 2 * amount, height + 2 * amount);

    }

    public boolean isPointInRect(double _x, double _y) {
        return (_y >= y) && (_y <= y + height) && (_x >= x) && (_x <= x + width);
    }

    public boolean isRectIntersects(Rect r2) {
        // Touching edges count as intersecting, so intersectRect can return a zero-width or
        // zero-height rectangle, for example x spans 0 to 10 and 10 to 20.
        return ((y + height >= r2.y) && (y <= r2.y + r2.height) && (x + width >= r2.x) && (x <= r2.x + r2.width));
    }

    public Rect intersectRect(Rect r2) {
        if (!isRectIntersects(r2)) {
            return null;
        }
        double xx1 = Math.max(x, r2.x);
        double yy1 = Math.max(y, r2.y);
        return new Rect(xx1, yy1, Math.min(x + width, r2.x + r2.width) - xx1, Math.min(y + height, r2.y + r2.height) - yy1);

    }

    public boolean containsRect(Rect r2) {
        // Inclusive on every edge, so a rectangle contains an equal one.
        return !(r2.y < this.y) && !(r2.x < this.x) && !(r2.x + r2.width > this.x + this.width) && !(r2.y + r2.height > y + height);

    }

    public boolean hasExtent() {
        // False when either side is zero; negative sizes still count as having extent.
        if (width * height == 0) {
            return false;
        }
        return true;
    }

    @Override
	public String toString() {
        return "x:" + x + " y:" + y + " width:" + width + " height:" + height;
    }

    public boolean isEquivalent(Rect r2) {
        // Unlike equals, which compares exactly, each field may differ by under one millionth.
        double e = 1.0e-6; // rounding errors might accumulate, so use an
                           // epsilon
        return ((Math.abs(x - r2.x) < e) && (Math.abs(y - r2.y) < e) && (Math.abs(width - r2.width) < e) && (Math.abs(height - r2.height) < e));
    }

    /**
     * Returns the integer-aligned rectangle lying within this rectangle
     * (corners rounded inwards).
     */
    public Rect makeIntegerRect() {
        // Example: x=1.2, width 3.5 gives x=2 and right edge 4, width 2; a rectangle narrower than
        // one unit can come out with negative width.
        double fx = Math.ceil(x);
        double fy = Math.ceil(y);
        double f2x = Math.floor(x + width);
        double f2y = Math.floor(y + height);
        return new Rect(fx, fy, f2x - fx, f2y - fy);
    }

    public final double getX2() {
        return x + width;
    }

    public final double getY2() {
        return y + height;
    }

    /**
     * Extend the corners of the Rect so that it also includes the point([x],[y]) (Or does nothing if Rect already contains the point)
     * 
     * @param x
     * @param y
     */
    public void extendToPoint(double x, double y) {
        // The parameters shadow the fields; the old right or bottom edge is saved before moving
        // the left or top so that edge stays fixed.
        if (x < this.x) {
            double x2 = getX2();
            this.x = x;
            this.width = x2 - this.x;
        } else if (x > getX2()) {
            this.width = x - this.x;
        }

        if (y < this.y) {
            double y2 = getY2();
            this.y = y;
            this.height = y2 - this.y;
        } else if (y > getY2()) {
            this.height = y - this.y;
        }
    }

    /**
     * Extend the corners of the Rect so that it also includes the argument [r]. Does nothing if the argument is already entirely within the Rect.
     * 
     * @param r
     */
    public void extendToRect(Rect r) {
        // The checks are independent so both sides can grow; moving the left edge keeps getX2
        // unchanged for the next comparison.
        if (r.x < this.x) {
            double x2 = getX2();
            this.x = r.x;
            this.width = x2 - this.x;
        }
        if (r.getX2() > getX2()) {
            this.width = r.getX2() - this.x;
        }

        if (r.y < this.y) {
            double y2 = getY2();
            this.y = r.y;
            this.height = y2 - this.y;
        }
        if (r.getY2() > getY2()) {
            this.height = r.getY2() - this.y;
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jso = super.toJSON();

        JSONObject stroke = (JSONObject) BasicFactory.getItem(jso, "stroke");
        // A stroke with no width counts as 1, so it becomes 1.5 after adding STROKE_FUDGE_FACTOR.
        if (stroke != null && shouldApplyStrokeFix()) {
            Number weight = (Number) BasicFactory.getItem(stroke, "width");

            double width = 1;
            if (weight != null) {
                width = weight.doubleValue();
            }
            BasicFactory.put(stroke, "width", width + STROKE_FUDGE_FACTOR);
        }

        Object shape = BasicFactory.getItem(jso, "shape");
        Number height = (Number) BasicFactory.getItem(shape, "height");
        Number width = (Number) BasicFactory.getItem(shape, "width");

        // Only acts when this shape has a stroke; an outside stroke keeps zero-sized sides visible
        // by giving them MIN_DIMENSION, while an inside stroke on a zero-sized side is removed
        // from the output.
        if (height != null && width != null && getStroke() != null) {
            if (!this.isInsideStroke()) {
                // zero dimensions are replaced by a tiny positive size
                if (height.doubleValue() == 0) {
                    BasicFactory.put(shape, "height", MIN_DIMENSION);
                }
                if (width.doubleValue() == 0) {
                    BasicFactory.put(shape, "width", MIN_DIMENSION);
                }
            } else if (height.doubleValue() == 0 || width.doubleValue() == 0) {
                BasicFactory.remove(jso, "stroke");
            }
        }
        return jso;
    }

	@Override
	public boolean equals(Object other) {
		if(this==other) return true;
		if(other == null) return false;
		if(!(other instanceof Rect)) return false;
		Rect that = (Rect)other;
		// Exact double comparison of all four fields; use isEquivalent to allow rounding drift.
		return that.height == this.height && that.width == this.width && that.x == this.x && that.y == this.y;
	}

	@Override
	public int hashCode() {
		// Every Rect gets the same hash, which stays consistent with equals even though the fields
		// can change.
		return 0;
	}

	/**
	 * Added to the stroke width in toJSON when shouldApplyStrokeFix holds.
	 */
	public static final double STROKE_FUDGE_FACTOR = 0.5;

}
