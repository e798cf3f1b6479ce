package com.ibm.vis.engine.internal.scene;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.StyleSpec;

/**
 * For building symbols from width/height parameters.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2012,2015\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public class SymbolBuilder
{
    public static final String SQUARE_NAME = "square";
    public static final String RECT_NAME = "rect";
    public static final String CIRCLE_NAME = "circle";
    public static final String POLY_NAME = "poly";
    public static final String TRIANGLE_NAME = "tri";
    public static final String STAR_NAME = "star";
    public static final String PLUS_NAME = "plus";
    public static final String CROSS_NAME = "cross";
    public static final String IBEAM_NAME = "i-beam";
    public static final String TBEAM_NAME = "t-beam";
    private static final String LETTER_PREFIX = "letter-"; 
    public static final String LETTER_A_NAME = "letter-A";


    /**
     * Creates the shape for a named symbol centered at x,y.
     * @param symbolName - the symbol to get the shape for
     * @param x - center
     * @param y - center
     * @param symbolWidth - symbolWidth
     * @param symbolHeight - symbolHeight
     * @param symbolStyle - style of symbol
     * @param visContext - context used for letter symbols
     * @return - the symbol shape
     */
    public static Shape makeSymbol(String symbolName, double x, double y,
                                   double symbolWidth, double symbolHeight,
                                   StyleSpec symbolStyle,
                                   VisContext visContext) {
        // Circles, polygons, stars, crosses, pluses and triangles all take their size from this
        // radius, so they fit the smaller side of the box; for a 10x6 box the radius is 3.
        double radius = Math.min(symbolWidth, symbolHeight) / 2.0;
        //only the corner radius of the symbol style is passed on to rectangles
        StyleSpec symStyle = null;
        // Only the corner radius is copied, so rectangle symbols never take on the fill, stroke or
        // other settings of the symbol style.
        if (symbolStyle != null && symbolStyle.cornerRadius != null) {
            //make a symbolStyle just for corner radius
            symStyle = new StyleSpec();
            symStyle.cornerRadius = symbolStyle.cornerRadius;
        }
        Shape symbol;
        // Order matters: the prefix tests for rect, poly, star, tri and letter- would also match
        // longer names, so the exact-name checks for i-beam and t-beam run before poly and star. A
        // null symbolName reaches equals safely but fails at the first startsWith call.
        if (CIRCLE_NAME.equals(symbolName)) {
            symbol = ShapeFactory2.CreateCircle(x, y, radius);
        } else if (SQUARE_NAME.equals(symbolName)) {
            //square uses the smaller of symbolWidth and symbolHeight
            double minDim = Math.min(symbolWidth, symbolHeight);
            symbol = ItemBuilder.makeRectangle(x - minDim / 2.0, y - minDim / 2.0, minDim,
                                                minDim, symStyle);
        } else if (symbolName.startsWith(RECT_NAME)) {
            //rect uses symbolWidth and symbolHeight
            symbol = ItemBuilder.makeRectangle(x - symbolWidth / 2.0, y - symbolHeight / 2.0,
                                               symbolWidth, symbolHeight, symStyle);
        } else if (IBEAM_NAME.equals(symbolName)) {
            symbol = buildIBeam(x, y, symbolWidth, symbolHeight);
        } else if (TBEAM_NAME.equals(symbolName)) {
            symbol = buildTBeam(x, y, symbolWidth, symbolHeight);
        } else if (symbolName.startsWith(POLY_NAME)) {
            //poly may have the number of sides as a suffix
            symbol = buildPolygon(x, y, radius, getSuffixNumber(symbolName));
        } else if (symbolName.startsWith(STAR_NAME)) {
            //star may have the number of points as a suffix
            symbol = buildStar(x, y, radius, getSuffixNumber(symbolName));
        } else if (CROSS_NAME.equals(symbolName)) {
            symbol = buildCross(x, y, radius);
        } else if (PLUS_NAME.equals(symbolName)) {
            symbol = buildPlus(x, y, radius);
        } else if (symbolName.startsWith(TRIANGLE_NAME)) {
            symbol = buildTriangle(x, y, radius);
        } else if (symbolName.startsWith(LETTER_PREFIX)) {
            // Letters get only 85% of the symbol height as font height, so 20 becomes 17.
            symbol = buildLetter(x, y, symbolWidth, adjustFontHeight(symbolHeight), symbolName, 
                                 symbolStyle, visContext);
        } else {
            // Any name that matches no case is rejected here instead of giving back a null shape.
            throw new IllegalStateException("unknown symbol "+symbolName);
        }
        // These settings apply to every symbol kind, so each branch above has to assign symbol.
        symbol.setGlyphLike();
        // The requested box is recorded as given, even when the drawn shape uses only the smaller
        // side.
        symbol.setActualDim(new Dim(symbolWidth, symbolHeight));
        symbol.setSnap(StyleBuilder.getSnap(symbolStyle));
        return symbol;
    }

    /**
     * Given a symbol name with a number suffix, parse it out.  If there's no suffix, provide a good default.
     * @param name the symbol name
     * @return the suffix number clamped to 2..16, or 5 if there is no suffix
     */
    private static int getSuffixNumber(final String name) {
        // Only a dash after the first character counts; "poly-6" gives 6, and a name with no dash
        // such as "poly" or "star" gives 5.
        int indexOfDash = name.indexOf("-");
        int suffixNum;

        // If we have a dash, then there might be a specified number of points.
        if (indexOfDash > 0) {
            // Match the number after the dash, if there is one.
            String numericSubstring = name.substring(indexOfDash + 1, name.length());
            // A suffix that is not a number, such as "poly-x", or an empty one, such as "poly-",
            // makes parseDouble throw NumberFormatException, which is passed on to the caller.
            double baseDouble = Double.parseDouble(numericSubstring);
            // Fractions round to the nearest whole number, so "star-6.5" gives 7 and "poly-40" is
            // clamped to 16.
            int baseInt = (int)Math.round(baseDouble);

            // Clamp it.
            suffixNum = Math.max(2, Math.min(baseInt, 16));
        }
        else {
            // There's no dash, so apply a default number of sides.
            suffixNum = 5;
        }

        return suffixNum;
    }

    /**
     * Stretches the symbol so its bounds become width by height; a 4x4 symbol scaled to 8x2 is
     * scaled by 2 and 0.5. A symbol with zero width or height gives an infinite or NaN factor.
     */
    public static void scaleSymbol(Shape symbol, String symbolName, double width, double height) {
        if (isScalable(symbolName)) {
            symbol.scale(width / symbol.getBounds().getWidth(),
                         height / symbol.getBounds().getHeight());
        }
    }

    public static double adjustFontHeight(double fontHeight) {
        return fontHeight * FONT_ADJUSTMENT;
    }
    public static final double FONT_ADJUSTMENT = .85;

    /**
     * Beams and letters are left out because they are already built to the requested width and
     * height.
     */
    private static boolean isScalable(String symbolName) {
        return symbolName != null && !TBEAM_NAME.equals(symbolName) && !IBEAM_NAME.equals(symbolName)
            && !symbolName.startsWith(LETTER_PREFIX);
    }

    /**
     * Builds a regular polygon (top vertex at radius point away from x,y)
     *
     * @param x the x position.
     * @param y the y position.
     * @param radius the distance from center to each point.
     * @param numVertices number of vertices (sides) for this polygon. Polygons with odd
     * numbers of vertices are shifted down.
     * @return the polygon
     */
    private static Shape buildPolygon(double x, double y, double radius, int numVertices) {
        double yDistFromCenter;
        double ty = y;
        double tx;
        double maxDiff = 0.0;

        // For 6 vertices this is 1 - cos(15 degrees), about 0.034, so the radius grows by about
        // 3.4%.
        double heightAdjust = calcHeightAdjust(numVertices); // Calculate an amount to adjust the height for "flat" sides.

        // Four sides become an axis-aligned square whose half-side is the enlarged radius divided
        // by the square root of 2.
        if (numVertices == 4) {
            // If we're constructing a square, don't apply the rotation code.
            double newRadius = radius * (1.0 + heightAdjust) / Math.sqrt(2.0);

            return (ItemBuilder.makeRectangle(x - newRadius, y - newRadius, newRadius * 2, newRadius * 2, null));
        }
        else if (numVertices % 2 == 1) {
            // Odd polygons have a point at the top and a flat side at the bottom, so the center is
            // moved down by twice the scaled adjustment.
            ty += 2 * radius * heightAdjust;
        }

        double[] aXC, aYC;
        aXC = new double[numVertices];
        aYC = new double[numVertices];

        //now make the polygon
        for (int i = 0; i < numVertices; i++) {
            //get the rotation angle
            double rotAngle = i * 2.0 * Math.PI / numVertices;
            // True only for an even count; those are turned by half a step so that a flat side
            // lies along the bottom instead of a vertex.
            if (Math.round(numVertices / 2.0) == (numVertices / 2.0)) {
                //for even we should allign the bottom
                rotAngle -= Math.PI / numVertices;
            }
            tx = x;
            //the current x-coordinates
            aXC[i] = tx + -radius * (1.0 + heightAdjust) * -Math.sin(rotAngle);
            //the current y-coordinates
            aYC[i] = ty + -radius * (1.0 + heightAdjust) * Math.cos(rotAngle);
            //find the distance of the y from the center
            yDistFromCenter = aYC[i] - ty;

            //determine if this is a new lowest y
            maxDiff = Math.max(maxDiff, yDistFromCenter);
        }

        ShapePoly s = new ShapePoly(aXC, aYC, true, null);

        return s;
    }

    /**
     * Makes a triangle around x,y with its top vertex up.
     *
     * @param x the x position of the center.
     * @param y the y position of the center.
     * @param radius the radius...the distance from center to each point.
     * @return the triangle
     */
    private static Shape buildTriangle(double x, double y, double radius) {
        double yDistFromCenter;
        double ty = y;
        double tx;
        double maxDiff = 0.0;
        int numVertices = 3;

        double heightAdjust = calcHeightAdjust(numVertices); // Calculate an amount to adjust the height for "flat" sides.
        // Three vertices is odd, so the triangle is always moved down in the same way as odd
        // polygons.
        ty += 2 * radius * heightAdjust;

        double[] aXC, aYC;
        aXC = new double[numVertices];
        aYC = new double[numVertices];

        //now make the polygon
        for (int i = 0; i < numVertices; i++) {
            //get the rotation angle
            double rotAngle = i * 2.0 * Math.PI / numVertices;
            if (Math.round(numVertices / 2.0) == (numVertices / 2.0)) {
                //for even we should allign the bottom
                rotAngle -= Math.PI / numVertices;
            }
            tx = x;
            //the current x-coordinates
            aXC[i] = tx + -radius * (1.0 + heightAdjust) * -Math.sin(rotAngle);
            //the current y-coordinates
            aYC[i] = ty + -radius * (1.0 + heightAdjust) * Math.cos(rotAngle);
            //find the distance of the y from the center
            yDistFromCenter = aYC[i] - ty;

            //determine if this is a new lowest y
            maxDiff = Math.max(maxDiff, yDistFromCenter);
        }

        ShapePoly s = new ShapePoly(aXC, aYC, true, null);

        return s;
    }

    /**
     * Calculate an amount to adjust the height for "flat" sides. With a large number of sides,
     * flat sides will occur at the top/bottom of the shape. Since we're only guaranteed to fill
     * the bounding box, we need some adjustment.
     * @param numVertices the number of vertices
     * @return the adjusted height
     */
    private static double calcHeightAdjust(final int numVertices) {
        // Calculate a value to adjust the shape.
        return 1.0 - Math.cos(Math.PI / numVertices / 2.0);
    }

    private static Shape buildCross(double x, double y, double radius) {
        //half width and length of each arm
        double crossWidth = radius / 4.0;
        // The arm length is chosen from radius and arm width so that the rotated outer corners
        // stay near the radius; for radius 4 the width is 1 and the length is about 4.53.
        double crossLength = radius * radius / ((radius + crossWidth) / Math.sqrt(2.0));

        double[] pointX = new double[12];
        double[] pointY = new double[12];
        int point = 0;

        //find the points
        double theta = Math.PI / 4.0;
        // Each pass adds three points for one arm: inner corner, outer edge, outer edge. Four arms
        // give 12 points, with the first arm at 45 degrees.
        for (int j = 0; j < 12; j = j + 3) {
            double cosTheta = Math.cos(theta);
            double sinTheta = Math.sin(theta);

            pointX[point] = crossWidth;
            pointY[point] = -crossWidth;
            point++;
            pointX[point] = crossLength;
            pointY[point] = -crossWidth;
            point++;
            pointX[point] = crossLength;
            pointY[point] = crossWidth;
            point++;

            //rotate the arm's points around the center
            for (int i = j; i < j + 3; i++) {
                double xval = pointX[i];
                double yval = pointY[i];
                // This is a standard rotation by theta around the origin, followed by a shift to
                // x,y; the untouched points of the array are written only in later passes.
                pointX[i] = x + cosTheta * xval - sinTheta * yval;
                pointY[i] = y + sinTheta * xval + cosTheta * yval;
            }
            theta += Math.PI / 2.0;
        }

        return new ShapePoly(pointX, pointY, true, null);
    }

    private static Shape buildPlus(double x, double y, double radius) {
        //half width of each arm
        double plusWidth = radius / 4.0;

        double[] pointX = new double[12];
        double[] pointY = new double[12];
        int point = 0;

        //find the points
        double theta = 0;
        // Same layout as the cross but starting at 0 degrees, so the arms point along the axes and
        // reach exactly the radius.
        for (int j = 0; j < 12; j = j + 3) {
            double cosTheta = Math.cos(theta);
            double sinTheta = Math.sin(theta);

            pointX[point] = plusWidth;
            pointY[point] = -plusWidth;
            point++;
            pointX[point] = radius;
            pointY[point] = -plusWidth;
            point++;
            pointX[point] = radius;
            pointY[point] = plusWidth;
            point++;

            for (int i = j; i < j + 3; i++) {
                double xval = pointX[i];
                double yval = pointY[i];
                pointX[i] = x + cosTheta * xval - sinTheta * yval;
                pointY[i] = y + sinTheta * xval + cosTheta * yval;
            }
            theta += Math.PI / 2.0;
        }

        return new ShapePoly(pointX, pointY, true, null);
    }

    /**
     * Builds a star (top point at radius away from x,y)
     *
     * @param x the x position.
     * @param y the y position.
     * @param radius the radius.
     * @param numVertices the number of vertices (points)
     * @return the star
     */
    private static Shape buildStar(double x, double y, double radius, int numVertices) {

        double heightAdjust = calcHeightAdjust(numVertices); // Calculate an amount to adjust the height for "flat" sides.

        //rather than recompute center slightly adjust this y
        double ty = y;
        // Odd star counts are moved down like odd polygons; the comment above means this shift
        // replaces recomputing the center.
        if (numVertices % 2 == 1) {
            ty += 2 * radius * heightAdjust;
        }

        double[] aXC, aYC;
        //an outer and an inner point for each star point
        aXC = new double[2 * numVertices];
        aYC = new double[2 * numVertices];

        //now make the polygon
        for (int i = 0; i < numVertices; i++) {
            //get the rotation angle
            double rotAngle = i * 2 * Math.PI / numVertices;
            if (Math.round(numVertices / 2.0) == (numVertices / 2.0)) {
                //for even we should allign the bottom
                rotAngle -= Math.PI / numVertices;
            }
            //inner star point is offset by half a step from the outer point
            double adjustedRotAngle = rotAngle + Math.PI / numVertices;

            // Adjust radius for number of points to fill bounding box
            aXC[2 * i] = x + radius * (1.0 + heightAdjust) * Math.sin(rotAngle);
            // Outer points sit at even indexes and inner points at odd ones, so the closed outline
            // alternates between outer and inner points.
            aYC[2 * i] = ty - radius * (1.0 + heightAdjust) * Math.cos(rotAngle);

            //inner points lie at radius / 2.5
            aXC[2 * i + 1] = x + (1.0 + heightAdjust) * radius / 2.5 * Math.sin(adjustedRotAngle);
            aYC[2 * i + 1] = ty - (1.0 + heightAdjust) * radius / 2.5 * Math.cos(adjustedRotAngle);
        }
        return new ShapePoly(aXC, aYC, true, null);
    }

    /**
     * Built as three separate strokes, because every 'M' starts a new subpath: the top bar, the
     * stem at the center x, and the bottom bar. The path is open, not filled.
     */
    private static Shape buildIBeam(double aX, double aY, double aW, double aH) {
        double x = aX - aW / 2.0;
        double y = aY - aH / 2.0;
        double w = aW;
        double h = aH;

        // top bar, center stem, bottom bar
        double[] x1 = { x, x + w, aX, aX, x, x + w };
        double[] y1 = { y, y, y, y + h, y + h, y + h };
        char[] seg1 = { 'M', 'L', 'M', 'L', 'M', 'L' };
        Path ibeam = new Path(x1, y1, false, seg1);
        ibeam.setSymbol(SymbolBuilder.IBEAM_NAME);
        ibeam.setUseBoundsForLabel(true);
        return ibeam;
    }

    private static Shape buildTBeam(double aX, double aY, double aW, double aH) {
        boolean flip = false;
        // A negative height puts the crossbar at the bottom and the stem upward from it; the
        // absolute value is used as the height.
        if (aH < 0) {
            //if the center is to go below the base line
            //flip the aH positive but call it flipped
            aH = -aH;
            flip = true;
        }
        double x = aX - aW / 2.0;
        double y = aY - aH / 2.0;
        double w = aW;
        double h = aH;

        char[] seg1 = { 'M', 'L', 'M', 'L' };
        double[] x1 = { x, x + w, aX, aX };
        double[] y1 = null;

        if (flip) {
            y1 = new double[] { y + h, y + h, y + h, y };
        }
        else {
            y1 = new double[] { y, y, y, y + h };
        }
        Path ibeam = new Path(x1, y1, false, seg1);
        ibeam.setSymbol(SymbolBuilder.TBEAM_NAME);
        ibeam.setUseBoundsForLabel(true);
        return ibeam;
    }

    private static Shape buildLetter(double x, double y, double width, double height,
                                     String symbolName, StyleSpec symbolStyle, VisContext visContext) {
        String aText = symbolName.substring(LETTER_PREFIX.length());
        // A bare "letter-" has nothing to draw and is rejected as a spec error.
        if (aText.length() < 1) {
            //there was no text after the prefix
            throw new SpecException(
                                    "Letter symbols must have a letter after 'letter-'",
                                    ErrorCode.SPEC_INVALID_PARAMETERS, null);
        }
        String align = "middle";
        String baseline = "middle";
        FontSpec symbolFontSpec;
        // When the style has a font, that same FontSpec object is used and may get its size set
        // below only while the font is made, so the default size does not stay with the style's font.
        if (symbolStyle != null && symbolStyle.font != null) {
            symbolFontSpec = symbolStyle.font;
        }
        else {
            symbolFontSpec = new FontSpec();
        }
        boolean defaultedSize = false;
        if (symbolFontSpec.size == null) {
            //default the font size to the symbol height
            defaultedSize = true;
            symbolFontSpec.size = height;
            // The cached font object is cleared after the size changes so that it is rebuilt with
            // the new size.
            symbolFontSpec.setCachedObject(null);
        }

        // visContext must not be null here; letter symbols are the only kind that read it.
        Font symbolFont = FontHelper.makeFromSpec(symbolFontSpec,
                                                        visContext.getMinimumFontSize(), 
                                                        visContext.usesFractionalMetrics());
        if (defaultedSize) {
            symbolFontSpec.size = null;
            symbolFontSpec.setCachedObject(null);
        }
        return Text.createTextWithShapedValue(aText, x, y, align, baseline, symbolFont, symbolStyle, null,
                                              null, new Dim(width, height), visContext.getTooltipsForTruncatedText());
    }
}
