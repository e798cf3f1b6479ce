/*
 * Turns engine-side geometry, paints, strokes, colours, fonts and transforms into their AWT
 * equivalents for the renderers in this package. getShape maps each geometry type to a Java2D
 * shape. Composites, polygons and curves go through shared helpers that append segments to one
 * GeneralPath, so the parts of a composite share one winding rule. The other static methods each
 * convert one value and give null for null input, except getFont, which falls back to the default
 * font.
 */
package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.GradientPaintInfo;
import com.ibm.vis.engine.internal.GradientType;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.FontUtil;
import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.CompositeGeom;
import com.ibm.vis.geom.Curve;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.internal.renderer.Dashing;
import com.ibm.vis.scenetree.provisional.FontInfo;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator.Attribute;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
class AWTConverter {
    /**
     * Returns null for null input, for degenerate lines and for geometry types not handled here,
     * so callers must check the result before drawing.
     */
    static Shape getShape(Geom geom) {
        if (geom == null)
            return null;

        // Geom types other than those handled below give null.
        if (geom.type() == GeomType.composite) {
            return makeCompositeShape((CompositeGeom) geom);
        } else if (geom.type() == GeomType.line) {
            Line line = (Line) geom;
            // Ignore degenerate lines
            if ((line.getX1() == line.getX2()) && (line.getY1() == line.getY2()))
                return null;
            return new Line2D.Double(line.getX1(), line.getY1(),
                                     line.getX2(), line.getY2());
        } else if (geom.type() == GeomType.rect) {
            Rect rect = (Rect) geom;
            return new Rectangle2D.Double(rect.getX(), rect.getY(),
                                          rect.getWidth(), rect.getHeight());
        } else if (geom.type() == GeomType.circle) {
            Circle circle = (Circle) geom;
            double x = circle.getX();
            double y = circle.getY();
            double r = circle.getR();
            // The circle is stored by centre and radius, but Ellipse2D takes its bounding box, so
            // centre (5,5) with radius 2 becomes a 4x4 box at (3,3).
            return new Ellipse2D.Double(x-r, y-r, 2*r, 2*r);
        } else if (geom.type() == GeomType.poly) {
            GeneralPath path = new GeneralPath();
            addPolyPath(path, (Poly) geom);
            return path;
        } else if (geom.type() == GeomType.curve) {
            GeneralPath path = new GeneralPath();
            addCurvePath(path, (Curve) geom);
            return path;
        } else {
            return null;
        }
    }

    /**
     * Appends every part to a single path, so overlapping parts are filled by the composite's
     * even-odd or non-zero rule rather than painted separately. Parts of unhandled types are
     * skipped.
     */
    private static Shape makeCompositeShape(CompositeGeom compositeGeom) {
        Geom[] subGeoms = compositeGeom.getParts();
        if (subGeoms == null)
            return null;

        GeneralPath path = new GeneralPath();
        path.setWindingRule(compositeGeom.getOddEven() ? GeneralPath.WIND_EVEN_ODD
                                                       : GeneralPath.WIND_NON_ZERO);

        for (Geom subGeom : subGeoms) {
            if (subGeom.type() == GeomType.line) {
                // Ignore degenerate lines
                Line line = (Line) subGeom;
                if ((line.getX1() == line.getX2()) && (line.getY1() == line.getY2()))
                    continue;
                path.moveTo(line.getX1(), line.getY1());
                path.lineTo(line.getX2(), line.getY2());
            } else if (subGeom.type() == GeomType.rect) {
                // Each rectangle becomes its own closed subpath, traced from (x,y) down to y2,
                // across to x2 and back up.
                Rect rect = (Rect) subGeom;
                path.moveTo(rect.getX(), rect.getY());
                path.lineTo(rect.getX(), rect.getY2());
                path.lineTo(rect.getX2(), rect.getY2());
                path.lineTo(rect.getX2(), rect.getY());
                path.closePath();
            } else if (subGeom.type() == GeomType.circle) {
                // Circles are appended as curve segments via Curve.makeFromCircle, so they join
                // the shared path like any other curve.
                Curve ellipse = Curve.makeFromCircle((Circle) subGeom);
                addCurvePath(path, ellipse);
            } else if (subGeom.type() == GeomType.poly) {
                Poly poly = (Poly) subGeom;
                addPolyPath(path, poly);
            } else if (subGeom.type() == GeomType.curve) {
                Curve curve = (Curve) subGeom;
                addCurvePath(path, curve);
            }
        }

        return path;
    }

    /**
     * Starts a subpath at the first point and draws a line to each later point. A point equal to
     * the last one drawn is skipped, so repeated points add no zero-length segments. An empty
     * point list adds nothing, ys must be at least as long as xs, and the subpath is closed only
     * for filled polygons.
     */
    private static void addPolyPath(GeneralPath path, Poly poly) {
        double[] xs = poly.getX();
        if (xs.length < 1)
            return;
        double[] ys = poly.getY();

        path.moveTo(xs[0], ys[0]);
        double lastX = xs[0];
        double lastY = ys[0];
        for (int i = 1; i < xs.length; i++) {
            // Leave out degenerate lines.
            if ((lastX == xs[i]) && (lastY == ys[i]))
                continue;
            path.lineTo(xs[i], ys[i]);
            lastX = xs[i];
            lastY = ys[i];
        }
        if (poly.filled())
            path.closePath();
    }

    /**
     * Walks the points by index i. A line point advances i by one; a quadratic uses point i as
     * control and i+1 as end and advances by two; a cubic uses i and i+1 as controls and i+2 as
     * end and advances by three. Only line points are checked for duplicates, and lastX/lastY
     * always hold the end of the last segment drawn.
     */
    private static void addCurvePath(GeneralPath path, Curve curve) {
        double[] xs = curve.getX();
        if (xs.length < 1)
            return;

        double[] ys = curve.getY();
        boolean[] controls = curve.getControls();

        path.moveTo(xs[0], ys[0]);
        double lastX = xs[0];
        double lastY = ys[0];
        int i = 1;
        // A point whose control flag is set starts a quadratic (one control point) or cubic (two)
        // segment. A control point too near the end for a curve is drawn as a line.
        while (i < xs.length) {
            // Linear
            if (curve.isLinePoint(i)) {
                // Leave out degenerate lines.
                if ((lastX == xs[i]) && (lastY == ys[i])) {
                    ++i;
                    continue;
                }
                path.lineTo(xs[i], ys[i]);
                lastX = xs[i];
                lastY = ys[i];
                ++i;
            // Quadratic
            } else if (! controls[i+1]) {
                path.quadTo(xs[i], ys[i], xs[i+1], ys[i+1]);
                lastX = xs[i+1];
                lastY = ys[i+1];
                i += 2;
            // Cubic
            } else {
                path.curveTo(xs[i], ys[i], xs[i+1], ys[i+1], xs[i+2], ys[i+2]);
                lastX = xs[i+2];
                lastY = ys[i+2];
                i += 3;
            }
        }
        if (curve.filled())
            path.closePath();
    }

    /**
     * The number of stops comes from the offsets array, so the colour array must be at least that
     * long. A solid colour takes priority over any gradient data, and any type other than radial
     * is treated as linear.
     */
    static Paint getFill(GradientPaintInfo fill) {
        if (fill == null) {
            return null;
        } else if (fill.getSolid() != null) {
            return AWTConverter.getColor(fill.getSolid());
        } else {
            int nStops = fill.getOffsets().length;
            Color[] colors = new Color[nStops];
            for (int i = 0; i < nStops; i++)
                colors[i] = AWTConverter.getColor(fill.getColors()[i]);

            if (fill.getType() == GradientType.radial) {
                return new RadialGradient((float) fill.getCx(), (float) fill.getCy(),
                                          (float) fill.getCr(), fill.getOffsets(),
                                          colors);
            } else {
                return LinearGradient.createLinearGradient((float) fill.getX1(), (float) fill.getY1(),
                                                           (float) fill.getX2(), (float) fill.getY2(),
                                                           fill.getOffsets(), colors);
            }
        }
    }

    /**
     * Cap and join default to butt and miter with a miter limit of 4. Unknown cap or join strings
     * keep those defaults, and a numeric join keeps miter joins but sets the limit.
     */
    static Stroke getStroke(com.ibm.vis.engine.internal.Stroke stroke) {
        if (stroke == null)
            return null;

        float width = (float) stroke.getWidth();

        int endcap = BasicStroke.CAP_BUTT;
        if ("round".equals(stroke.getCap()))
            endcap = BasicStroke.CAP_ROUND;
        else if ("square".equals(stroke.getCap()))
            endcap = BasicStroke.CAP_SQUARE;

        int linejoin = BasicStroke.JOIN_MITER;
        float miterlimit = 4f;
        if (stroke.getJoin() instanceof String) {
            if ("round".equals(stroke.getJoin()))
                linejoin = BasicStroke.JOIN_ROUND;
            else if ("bevel".equals(stroke.getJoin()))
                linejoin = BasicStroke.JOIN_BEVEL;
        } else if (stroke.getJoin() instanceof Number) {
            miterlimit = ((Number) stroke.getJoin()).floatValue();
        }

        if (stroke.getDashing() == null)
            return new BasicStroke(width, endcap, linejoin, miterlimit);
        int[] dashing = Dashing.getDashArray(stroke.getDashing());
        // null means solid
        if (dashing == null)
            return new BasicStroke(width, endcap, linejoin, miterlimit);
        float[] dashingF = new float[dashing.length];

        // Dash lengths are scaled by the stroke width, with a floor of 1 so widths below 1 still
        // give dashes of at least the array's lengths. Example: width 2 and dash array {4,2} give
        // {8,4}.
        float scaler = Math.max(1f, width);
        for (int i = 0; i < dashing.length; i++)
            dashingF[i] = scaler * dashing[i];
        // Round and square caps extend each dash by half the width at both ends. Each dash is
        // therefore shortened by the scaler (clamped at 0) and each gap lengthened by the same
        // amount, which keeps the visible pattern. Continuing the example with round caps, {8,4}
        // becomes {6,6}.
        if (endcap != BasicStroke.CAP_BUTT) {
            for (int i = 0; i < dashing.length; i += 2) {
                dashingF[i] -= scaler;
                if (dashingF[i] < 0f)
                    dashingF[i] = 0f;
            }
            for (int i = 1; i < dashing.length; i += 2)
                dashingF[i] += scaler;
        }

        return new BasicStroke(width, endcap, linejoin, miterlimit, dashingF, 0f);
    }
    
    static Color getStrokeColor(com.ibm.vis.engine.internal.Stroke stroke) {
        if (stroke == null)
            return null;
        
        return AWTConverter.getColor(stroke.getColor());
    }

    public static Color getColor(ColorNew stroke) {
        if (stroke == null)
            return null;

        double[] rgba = stroke.getRGBA();
        // RGB components are on a 0-255 scale and are divided down to floats, while alpha is
        // already a 0-1 fraction and is used as is; values outside those ranges make the Color
        // constructor throw.
        return new Color((float)rgba[0]/255f, (float)rgba[1]/255f, (float)rgba[2]/255f, (float)rgba[3]);
    }

    static Font getFont(FontInfo fontInfo) {
    	if (fontInfo == null)
    		return FontUtil.DEFAULT_FONT;

    	String fontFamily = fontInfo.getFamily();
        if (fontFamily == null)
            fontFamily = FontUtil.DEFAULT_FONT.getFamily();

        // Any weight string containing 'bold' counts as bold; every other weight gives a regular
        // font.
        boolean isBold = fontInfo.getWeight() != null && fontInfo.getWeight().contains("bold");

        Map<? extends Attribute, ?> attributes = FontUtil.populateFontAttributes(fontFamily, fontInfo.getSize(), isBold, fontInfo.getStyle());
    	return new Font(attributes);
    }

    static AffineTransform getTransform(TransformInfo transform) {
        if (transform == null)
            return null;

        // Assumes every TransformInfo is a TransformInfoImpl; any other implementation causes a
        // ClassCastException.
        Affine affine = ((TransformInfoImpl)transform).getAffine();
    	if (affine == null) {
    		return null;
    	} else {
            // AffineTransform takes the matrix column by column (m00, m10, m01, m11, m02, m12), so
            // the translation m02, m12 comes last.
            return new AffineTransform(affine.m00, affine.m10, affine.m01, affine.m11, affine.m02, affine.m12);
        }
    }
}
