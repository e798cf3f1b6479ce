/*
 * Maps shapes laid out in a rectangular normalized space onto a circle centered in the graphic
 * context. One axis becomes the angle, where a full span of the width or height is one turn, and
 * the other axis becomes the distance from the center, scaled by a radius derived from the
 * diameter spec. transformShape first works out that radius and then dispatches by shape kind:
 * rectangles become wedges, lines along the angle axis become arcs, glyphs and circles move by
 * their center, text is moved and rotated, and polygons are mapped point by point. Most branches
 * mutate and return the given shape rather than building a new one. inverseTransform maps pixels
 * back to normalized values, and modifyArea shrinks the plot area to leave room for axis labels.
 */
package com.ibm.vis.engine.internal.grammar.coordinate;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.grammar.scale.Axis;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.MultiPartText;
import com.ibm.vis.engine.internal.struct.MultiPartTextLine;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.ShapeLine;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.PreferredSizeSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n" + "\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright IBM Corp. 2011,2014\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n") public class PolarTransform extends CoordinateTransform {

    /**
     * True only when constructed with 1. Then the height fraction gives the angle and the width
     * fraction gives the radius. When false, the width fraction gives the angle and the height
     * fraction gives the radius.
     */
    private final boolean mapResponseToAngle;
    /**
     * Stored negated, so a 90 degree start becomes -PI/2. It is added to every angle this class
     * computes.
     */
    private final double startAngleRadian;
    /**
     * Only changes the wedge angles in response-to-angle mode. Points, lines and text ignore it,
     * and getClockwise reports it.
     */
    private final boolean clockWise;
    private final PreferredSizeSpec diameter;

    /**
     * Converts the start angle from degrees to (negated) radians. A mapResponseToAngle value
     * below 2 maps the response to the angle.
     */
    public PolarTransform(Number startAngleDegree, int mapResponseToAngle, boolean clockWise, PreferredSizeSpec diameter) {
        // Only 1 makes mapResponseToAngle true; 2 and above make it false. When assertions are on,
        // zero and negatives are rejected. A null start angle counts as 0 degrees.
        assert (mapResponseToAngle > 0);
        double degrees = startAngleDegree == null ? 0.0 : startAngleDegree.doubleValue();
        this.mapResponseToAngle = mapResponseToAngle < 2;
        startAngleRadian = -degrees * Math.PI / 180.0;
        this.clockWise = clockWise;
        this.diameter = diameter;
    }

    @Override
    public boolean isPolar() {
        return true;
    }

    @Override
    public boolean needsInsideAxes() {
        return true;
    }

    @Override
    protected Shape transformShape(Shape shape, Dim graphicContextDim, Scale[] scales) {
        assert (null != shape);
        assert (null != graphicContextDim);

        // Both sizes are the smaller side of the context, so the diameter spec resolves against a
        // square that fits inside it.
        double normalizationSize = Math.min(graphicContextDim.getWidth(), graphicContextDim.getHeight());
        double gcSize = Math.min(graphicContextDim.getWidth(), graphicContextDim.getHeight());

        double diameterPixels = StyleBuilder.getPreferredSize(diameter, normalizationSize, false, gcSize);
        // Stroke drawn outside the shape is removed on both sides so it stays within the diameter.
        // For example, a 200 px diameter with a 2 px outside stroke gives (200 - 4) / 2 = 98 px of
        // radius.
        double radius = diameterPixels - shape.getOutsideStrokeWidth() * 2;
        radius /= 2.0;

        Shape result = null;

        // Glyph-like shapes are tested before the type checks, so they are only moved by their
        // center and keep their form whatever their type.
        if (shape.isGlyphLike()) {
            result = transformGlyph(shape, graphicContextDim, radius);
        } else {
            int shapeType = shape.getType();

            if (ShapeType.rect == shapeType) {
                result = makeWedge(shape, graphicContextDim, radius);
            } else if (ShapeType.circle == shapeType) {
                result = transformCircle(shape, graphicContextDim,  radius);
            } else if (ShapeType.text == shapeType) {
                result = transformText(shape, graphicContextDim, radius);
            } else if (ShapeType.multitext == shapeType) {
                result = transformMultiPartText(shape, graphicContextDim, radius);
            } else if (ShapeType.line == shapeType) {
                result = transformLine(shape, graphicContextDim, radius);
            } else if (shape instanceof PolyShape) {
                // Bar-like paths are split into two-point segments, while other polygons are
                // mapped vertex by vertex.
                if (Path.isBarLike(shape)) {
                    result = transformBeam((PolyShape) shape, graphicContextDim, radius);
                } else {
                    result = transformPolyShape((PolyShape) shape, graphicContextDim, radius);
                }
            } else if (ShapeType.schema == shapeType) {
                // The scales are not used, so the recursion for schema parts passes null.
                result = transformSchema((Schema) shape, graphicContextDim);
            } else {
                // Any type not matched above ends the transform with an unsupported-operation
                // error.
                throw new EngineException("Cannot polar transform: " + shape, ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);
            }
        }

        // Every result gets a gradient centered on the context, using the same stroke-reduced
        // radius as the shapes.
        result.setGlobalGradientFromCircle(graphicContextDim.getWidth() / 2.0, graphicContextDim.getHeight() / 2.0, radius);

        return result;
    }

    private Shape transformBeam(PolyShape polyBeam, Dim graphicContextDim, double radius) {
        double[] x = polyBeam.getXArray();
        double[] y = polyBeam.getYArray();

        // The points are read as consecutive pairs, one segment per pair, so an even point count
        // is expected. An odd count would read past the end of the arrays.
        Shape[] lines = new Shape[x.length / 2];

        for (int i = 0; i < x.length; i += 2) {
            double[] xs = new double[] { x[i], x[i + 1] };
            double[] ys = new double[] { y[i], y[i + 1] };
            ShapeLine line = new ShapeLine(xs, ys, false);
            // Each segment goes through transformLine, so a segment along the angle axis becomes
            // an arc and any other segment is mapped point by point.
            lines[i / 2] = transformLine(line, graphicContextDim, radius);
        }

        // The beam's bounding box is turned into a wedge only to obtain the bounds of the returned
        // Schema, which holds the transformed segments.
        Shape rect = Shape.toShapeRect(polyBeam.getBounds());
        Shape wedge = makeWedge(rect, graphicContextDim, radius);
        Rect bounds = wedge.getBounds();
        return new Schema(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), lines, false);
    }

    // The glyph point is in the middle of the glyph
    private Shape transformGlyph(Shape shape, Dim graphicContextDim, double radius) {
        // Transform the center point, then offset the glyph by the same amount
        Point point = shape.getCenter();
        double startX = point.getX();
        double startY = point.getY();

        // transformPoint overwrites the point in place. The start coordinates were captured first,
        // so the difference is how far the center moves.
        transformPoint(point, graphicContextDim, radius);
        double offsetX = point.getX() - startX;
        double offsetY = point.getY() - startY;

        // Applies unit factors with the offsets, so the glyph keeps its size and is not bent
        // around the circle.
        shape.affine(1, offsetX, 1, offsetY, false);

        return shape;
    }

    private Shape transformSchema(Schema inShape, Dim dim) {
        final Shape[] parts = inShape.getParts();
        for (int i = 0; i < parts.length; i++) {
            Shape shape = parts[i];
            // Each part goes back through transformShape, so it gets its own radius and gradient.
            // Results are written back into the array from getParts, and the same schema object is
            // returned.
            Shape newPart = transformShape(shape, dim, null);
            if (newPart != null) {
                parts[i] = newPart;
            }
        }
        return inShape;
    }

    /*
     * Lines running along the angle axis become arcs; all other lines are transformed point by
     * point.
     */
    private Shape transformLine(Shape shape, Dim graphicContextDim, double radius) {
        ShapeLine line = (ShapeLine) shape;
        if (mapResponseToAngle) {
            // Only the first two points are compared. In this mode, equal x values mean a constant
            // radius, which is what makes an arc.
            if (line.getXArray()[0] == line.getXArray()[1]) {
                // the x value gives the radius of the arc
                double adjustedRadius = radius * line.getXArray()[0] / graphicContextDim.getWidth();

                double startAngle, endAngle;
                // Angles are measured as the height fraction from the bottom. With height 400, y0
                // = 0 gives 2PI and y1 = 100 gives 1.5PI.
                startAngle = 2 * Math.PI * (1.0 - line.getYArray()[0] / graphicContextDim.getHeight());
                endAngle = 2 * Math.PI * (1.0 - line.getYArray()[1] / graphicContextDim.getHeight());

                // With width 400, x = 200 and radius 98, the arc radius is 49. The start offset is
                // added to both ends, as in transformPoint.
                Shape arc = ShapeFactory2.CreateArc(graphicContextDim.getWidth() / 2.0, graphicContextDim.getHeight() / 2.0, adjustedRadius, startAngle + startAngleRadian, endAngle
                    + startAngleRadian);
                arc.copyInfoFrom(line);
                return arc;
            }
        }
        else if (line.getYArray()[0] == line.getYArray()[1]) {
            // map based on the y value rather than x
            double yRadius = 1.0 - line.getYArray()[0] / graphicContextDim.getHeight();
            double startAngle, endAngle;
            // This mirrors the branch above: x gives the angle and the height fraction from the
            // bottom gives the radius. For example, y = 100 of 400 gives 0.75 of the radius.
            startAngle = 2 * Math.PI * (line.getXArray()[0] / graphicContextDim.getWidth());
            endAngle = 2 * Math.PI * (line.getXArray()[1] / graphicContextDim.getWidth());

            Shape arc = ShapeFactory2.CreateArc(graphicContextDim.getWidth() / 2.0, graphicContextDim.getHeight() / 2.0, yRadius * radius, startAngle + startAngleRadian, endAngle
                + startAngleRadian);
            arc.copyInfoFrom(line);
            return arc;
        }

        // Lines that match neither arc case are mapped point by point. This includes a horizontal
        // line in response-to-angle mode.
        PolyShape polyShape = (PolyShape) shape;
        return transformPolyShape(polyShape, graphicContextDim, radius);
    }

    private boolean isTickInLeftHalf(double originalTickNormalizedValue) {
        // The interval is open, so exactly .25 or .75 is not the left half; those values are
        // caught by isTickAtTopOrBottom.
        return (originalTickNormalizedValue < .75 && originalTickNormalizedValue > .25) ? true : false;
    }
    
    private boolean isTickAtTopOrBottom(double originalTickNormalizedValue) {
        // Exact equality, so only labels lying precisely on those fractions get middle alignment.
        return (originalTickNormalizedValue == .25 || originalTickNormalizedValue == .75) ? true : false;
    }

    private Shape transformText(Shape shape, Dim graphicContextDim, double radius) {
        Text text = (Text) shape;

        double originalTickNormalizedValue;
        // The label's fraction of a turn is taken from the bottom of the height in
        // response-to-angle mode, and from the left of the width otherwise.
        if (mapResponseToAngle) {
            originalTickNormalizedValue = 1.0 - text.getPoint().getY() / graphicContextDim.getHeight();
        } else {
            originalTickNormalizedValue = text.getPoint().getX() / graphicContextDim.getWidth();
        }

        double theta = originalTickNormalizedValue * 2 * Math.PI;
        double postAngle = theta;

        transformPoint(text.getPoint(), graphicContextDim, radius);
        // The rotation adds a quarter turn, or a half turn for vertical text, to the point's polar
        // angle. For example, fraction 0 with start 0 on horizontal text gives PI/2.
        double angle = postAngle + startAngleRadian + Math.PI / (text.vertical ? 1 : 2); // if vertical case then 1 else divide by 2

        Affine transform = makeRotateTransform(text.getPoint(), angle);
        text.setTransform(transform);

        if (text.tickLabelOrientation != null) {
            //text is a tick label
            double normalizedStartAngle = startAngleRadian / (2 * Math.PI);
            // Shifting by the start angle makes the half tests below use the label's on-screen
            // position. A 90 degree start adds -0.25, so fraction 0.5 is tested as 0.25.
            originalTickNormalizedValue = originalTickNormalizedValue + normalizedStartAngle; // PolarVal of postAngle
            // Start alignment is kept for labels on the right half that are not at the top or
            // bottom.
            String align = "start";
            if ("horizontal".equals(text.tickLabelOrientation)) {
                transform = makeHorizontalTickLabelTransform(text.getPoint(), angle);
                text.updateTransform(transform);
            } else if ("auto".equals(text.tickLabelOrientation)) {
                // set text label to the left or right of tick mark depending on pie position
                if (isTickInLeftHalf(originalTickNormalizedValue)) {
                    // In auto mode, left-half labels end at the tick and top or bottom labels are
                    // centered on it.
                    align = "end";
                } else if (isTickAtTopOrBottom(originalTickNormalizedValue)) {
                    align = "middle";
                }
                text.align = align;

                transform = makeAutoTickLabelTransform(text.getPoint(), angle);
                text.updateTransform(transform);
            } else if ("vertical".equals(text.tickLabelOrientation)) {
                // The tick label may not be set at the -90 deg position (polarVal 0.25) or at the 90 deg 
                // position (polarVal 0.75) since it may  be translated to touch the center of the circle
                // as a result of text anchor referencing the text shape origin at the text baseline 
                if (isTickInLeftHalf(originalTickNormalizedValue) || isTickAtTopOrBottom(originalTickNormalizedValue)) {
                    // Vertical labels end at the tick on the left half and at the top or bottom,
                    // so their baseline anchor does not reach toward the center.
                    align = "end";
                }
                text.align = align;
                transform = makeVerticalTickLabelTransform(text.getPoint(), angle);
                text.updateTransform(transform);
            }

        } else {
            // Plain text applies its own angle first. With the polar style angle, text outside the
            // left half gets start alignment plus an extra half turn, and left-half text gets end
            // alignment. The left-half test here uses the fraction without the start shift.
            text.applyTextAngle();
            if (text.style != null && text.style.angle != null && text.style.angle.equals("polar")) {
                if (!isTickInLeftHalf(originalTickNormalizedValue)) {
                    text.align = "start";
                    transform = makeRotateTransform(text.getPoint(), Math.PI);
                    text.updateTransform(transform);
                } else {
                    text.align = "end";
                }
            }
        }

        return shape;
    }

    private Shape transformMultiPartText(Shape shape, Dim graphicContextDim, double radius) {
        MultiPartText multiPartText = (MultiPartText) shape;

        // A temporary single Text is built from the first line's text and the block's settings. It
        // stands in for the whole block, so the block receives one transform and one alignment.
        Text tempText = Text.createTextWithShapedValue(multiPartText.getLine(0).getText(), multiPartText.getPoint().getX(), multiPartText.getPoint().getY(), multiPartText.align,
            multiPartText.valign, multiPartText.getFont(), multiPartText.style, new StyleSpec(), "none", multiPartText.getSize(), multiPartText
                .isCreateTooltipForTruncated());
        // Copying the tick orientation and vertical flag makes transformText pick the same
        // tick-label branch and quarter or half turn as the block would.
        tempText.tickLabelOrientation = multiPartText.tickLabelOrientation;
        tempText.vertical = multiPartText.vertical;

        // do the text transformation on a single text. This will put the center of the text (using align & valign ) exactly on the transformed point
        transformText(tempText, graphicContextDim, radius);

        // update the transforms on the text lines which are moved together as an aggregate 
        multiPartText.setTransform(tempText.getTransform());
        multiPartText.align = tempText.align;

        // we will use the point of MultiPartText as a registration point for all the parts inside
        transformPoint(multiPartText.getPoint(), graphicContextDim, radius);

        // The block counts as single-line only when it has one line and that line has one content
        // part.
        boolean singleLine = multiPartText.hasSingleLine() && !multiPartText.getContent().hasMultipleContentParts();

        double offsetY;
        if (singleLine) {
            // Worked offsets for height 40 and font height 12: a single line gives -20, multi-line
            // text in the top half gives -32, and in the bottom half -14.
            offsetY = -multiPartText.getHeight() / 2;
        } else {
            double lastPolarCoord = multiPartText.getPoint().getY();
            // The half is judged from the block's transformed anchor, compared with half the
            // context height.
            boolean isInTopHalf = lastPolarCoord < (graphicContextDim.getHeight() / 2f);
            if (isInTopHalf) {
                offsetY = -multiPartText.getHeight() / 2 - multiPartText.getFont().getHeight();
            } else {
                offsetY = -multiPartText.getHeight() / 2 + multiPartText.getFont().getHeight() / 2;
            }
        }

        // for multiPartText, the text lines are stacked on top of each other; text and wedge parts
        // are placed at the transformed point of the single text
        List<MultiPartTextLine> lines = multiPartText.getLines();
        for (MultiPartTextLine line : lines) {

            // Each line takes the alignment that transformText chose, so all lines sit on the same
            // side of the anchor.
            line.align = multiPartText.align;
            
            // do the line transformation
            transformPoint(line.getPoint(), graphicContextDim, radius);

            // do the transformation for all parts on the multipart text line
            Shape[] parts = line.getParts();
            // Text parts and rect parts are pinned to the transformed anchor. Line offsets then
            // stack them vertically.
            for (Shape part : parts) {
              if (ShapeType.text == part.getType()){
                  ((Text)part).align = multiPartText.align;
                  ((Text)part).valign = singleLine ? multiPartText.valign : "end";
                  ((Text)part).getPoint().setX(tempText.getPoint().getX());
                  ((Text)part).getPoint().setY(tempText.getPoint().getY());
                  
              } else if (ShapeType.rect == part.getType()){
                  part.setX(tempText.getPoint().getX());
                  part.setY(tempText.getPoint().getY());
              }
            }

            // Each line is shifted by the running offset, which then grows by that line's height,
            // so lines stack in list order.
            if (!singleLine) {
                line.offsetY(offsetY);
                offsetY += line.getHeight();
            }
            line.offsetX();
        }

        return shape;
    }

    private Shape transformCircle(Shape shape, Dim graphicContextDim, double radius) {
        Point point = shape.getCenter();
        // Only the center moves and the circle keeps its size. setX and setY receive the
        // transformed center.
        transformPoint(point, graphicContextDim, radius);
        shape.setX(point.getX());
        shape.setY(point.getY());
        return shape;
    }

    private Shape makeWedge(Shape shape, Dim graphicContextDim, double radius) {
        assert (null != shape);
        assert (null != graphicContextDim);

        // The geometry is cast to Rect. For example, with width 400, radius 98 and response on
        // angle, x = 100 and width = 100 give an inner radius of 24.5 and an outer radius of 49.
        Rect rect = (Rect) shape.getGeom();

        // the X,Y are the center of the pie
        Shape wedge = ShapeFactory2.createWedge(calculateWedgeX(graphicContextDim), calculateWedgeY(graphicContextDim), calculateWedgeInnerRadius(radius, rect, graphicContextDim), 
            calculateWedgeOuterRadius(radius, rect, graphicContextDim), calculateWedgeStartAngle(rect, graphicContextDim), calculateWedgeEndAngle(rect, graphicContextDim));
        // The wedge copies the source shape's info, since the wedge is a new object that replaces
        // the rectangle.
        wedge.copyInfoFrom(shape);
        return wedge;
    }

    private double calculateWedgeOuterRadius(double radius, Rect rect, Dim graphicContextDim) {
        double outerRadius = 0;
        if (mapResponseToAngle) {
            // In response-to-angle mode the rectangle's right edge is the outer ring. Otherwise
            // its top edge, measured down from the top, sets the outer ring, so y = 0 reaches the
            // full radius.
            outerRadius = (rect.getX() + rect.getWidth()) / graphicContextDim.getWidth();
        } else {
            outerRadius = 1.0 - rect.getY() / graphicContextDim.getHeight();
        }

        return radius * outerRadius;
    }

    private double calculateWedgeInnerRadius(double radius, Rect rect, Dim graphicContextDim) {
        double innerRadius = 0;
        // If the width is zero in response-to-angle mode, the height-based formula is used
        // instead. When the height is also zero, that formula is skipped and the inner radius
        // stays 0.
        if (mapResponseToAngle && graphicContextDim.getWidth() != 0.0) {
            innerRadius = rect.getX() / graphicContextDim.getWidth();
        } else if (graphicContextDim.getHeight() != 0.0) {
            innerRadius = 1.0 - (rect.getY() + rect.getHeight()) / graphicContextDim.getHeight();
        }

        return radius * innerRadius;
    }

    private double calculateWedgeEndAngle(Rect rect, Dim graphicContextDim) {
        double angle = 0;
        if (mapResponseToAngle) {
            if (clockWise) {
                // Clockwise measures from the top of the height. With height 400, y = 0 and height
                // 100 give a start of 2PI and an end of 1.5PI clockwise, or 0 and 0.5PI
                // counterclockwise.
                angle = 2 * Math.PI * (1.0 - (rect.getY() + rect.getHeight()) / graphicContextDim.getHeight());
            } else {
                angle = 2 * Math.PI * ((rect.getY() + rect.getHeight()) / graphicContextDim.getHeight());
            }
        } else {
            // Without response-to-angle, the horizontal extent maps to the turn. For example, a
            // right edge of 200 in a width of 400 gives PI.
            angle = ((rect.getX() + rect.getWidth()) * Math.PI * 2.0 / graphicContextDim.getWidth());
        }

        return angle + startAngleRadian;
    }

    private double calculateWedgeStartAngle(Rect rect, Dim graphicContextDim) {
        double angle = 0;
        if (mapResponseToAngle) {
            if (clockWise) {
                angle = 2 * Math.PI * (1.0 - (rect.getY()) / graphicContextDim.getHeight());
            } else {
                angle = 2 * Math.PI * ((rect.getY()) / graphicContextDim.getHeight());
            }
        } else {
            // The left edge gives the start angle, so a rectangle spanning the full width sweeps
            // from 0 to 2PI before the start offset is added.
            angle = rect.getX() * Math.PI * 2.0 / graphicContextDim.getWidth();
        }

        return angle + startAngleRadian;
    }

    private double calculateWedgeY(Dim graphicContextDim) {
        return (graphicContextDim.getHeight() / 2);
    }

    private double calculateWedgeX(Dim graphicContextDim) {
        return (graphicContextDim.getWidth() / 2);
    }

    private Shape transformPolyShape(PolyShape polyShape, Dim graphicContextDim, double radius) {
        double[] x = polyShape.getXArray();

        // Rewrites the shape's own x and y arrays in place through a scratch Point. The y array
        // must be at least as long as the x array.
        for (int i = 0; i < x.length; i++) {
            Point point = new Point(polyShape.getXArray()[i], polyShape.getYArray()[i]);
            transformPoint(point, graphicContextDim, radius);

            polyShape.getXArray()[i] = point.getX();
            polyShape.getYArray()[i] = point.getY();
        }

        return polyShape;
    }

    private Affine makeRotateTransform(final Point transformedPoint, final double angle) {
        return Affine.makeRotation(angle, transformedPoint.getX(), transformedPoint.getY());
    }

    // X = 0 to 1.0 corresponds to 0 to 360 degrees for the pie chart
    // and Y = 0 to 1 corresponds to the radius of 0 to pie radius. The pie radius is computed
    // by the caller and passed in.
    private void transformPoint(Point point, Dim graphicContextDim, double radius) {
        // Example with mapResponseToAngle false, a 400 x 400 context, radius 98 and point (100,
        // 200): r = 98 * 0.5 = 49 and theta = PI/2, so with start 0 the point becomes (200, 249).
        double r = calculateRadius(point, graphicContextDim, radius);
        double theta = calculateTheta(point, graphicContextDim);

        double x = (graphicContextDim.getWidth() / 2.0 + r * Math.cos(theta + startAngleRadian));
        double y = (graphicContextDim.getHeight() / 2.0 + r * Math.sin(theta + startAngleRadian));

        point.setX(x);
        point.setY(y);
    }

    private double calculateTheta(Point point, Dim graphicContextDim) {
        double theta = 0;
        if (mapResponseToAngle) {
            // Measured from the bottom, so y = 0 gives a full turn and y = height gives 0.
            theta = (1.0 - point.getY() / graphicContextDim.getHeight()) * 2 * Math.PI;
        } else {
            theta = (point.getX() / graphicContextDim.getWidth()) * 2 * Math.PI;
        }

        return theta;
    }

    private double calculateRadius(Point point, Dim graphicContextDim, Double radius) {
        double r = 0;
        if (mapResponseToAngle == true) {
            r = radius * (point.getX() / graphicContextDim.getWidth());
        } else {
            // Also measured from the bottom: y = height lands on the center and y = 0 lands on the
            // full radius.
            r = radius * (1.0 - point.getY() / graphicContextDim.getHeight());
        }

        return r;
    }

    /**
     * Converts transformed pixel coordinates back to normalized coordinate space.
     */
    @Override
    public double[] inverseTransform(double[] pxyArray, Dim dim, Scale[] scaleInfo) {

        // convert back to normalized values
        // polarVal coordinate(x) is the angle and Y is the radius

        double ry = Math.atan2(pxyArray[0] - dim.getHeight() / 2.0, pxyArray[1] - dim.getWidth() / 2.0) - startAngleRadian;

        // Index 0 is compared with half the height and index 1 with half the width. A negative
        // angle left after removing the start offset is wrapped once by a full turn, and then
        // divided into a fraction of a turn.
        if (ry < 0) {
            ry += 2 * Math.PI;
        }

        ry = ry / (2 * Math.PI);

        if (mapResponseToAngle) {
            pxyArray[0] = dim.getHeight() - ry * dim.getHeight();
            double x = dim.getWidth() / 2.0;
            pxyArray[1] = x;
        } else {
            double normalizationSize = Math.min(dim.getWidth(), dim.getHeight());
            // The distance from the center is scaled by half the smaller side, not by the diameter
            // spec. A point at that distance gives 0, and the center gives the full height.
            double r = Math.sqrt((pxyArray[0] - dim.getHeight() / 2.0) * (pxyArray[0] - dim.getHeight() / 2.0) + (pxyArray[1] - dim.getWidth() / 2.0) * (pxyArray[1] - dim.getWidth() / 2.0));
            pxyArray[0] = dim.getWidth() * ry;
            pxyArray[1] = dim.getHeight() * (1.0 - r / (normalizationSize / 2.0));
        }

        return pxyArray;
    }

    @Override
    public PreferredSizeSpec getDiameterSpec() {
        return diameter;
    }

    @Override
    public boolean getClockwise() {
        return clockWise;
    }

    @Override
    protected double calculateGapSize(double dim, int gap) {
        // No space is reserved between categories in polar coordinates, whatever the dimension or
        // gap count.
        return 0;
    }

    private Affine makeAutoTickLabelTransform(final Point transformedPoint, final double angle) {
        // Rotates about the same point by the negated tick angle.
        return makeRotateTransform(transformedPoint, -angle);
    }

    private Affine makeHorizontalTickLabelTransform(final Point transformedPoint, final double angle) {
        // The tick label rotates with the tick mark except in the lower half of the circle, where the orientation will be flipped so that it is
        // oriented Left to Right
        if (isTickAngleInLowerHalf(angle)) {
            return makeRotateTransform(transformedPoint, Math.PI);
        }
        return makeRotateTransform(transformedPoint, 0);
    }

    private Affine makeVerticalTickLabelTransform(final Point transformedPoint, final double angle) {
        // For example, an angle of PI/2 becomes -PI/2, which counts as the right half and flips
        // the label.
        double adjustedTickAngle = angle - Math.PI;
        // The tick label rotates with the tick mark except in the right half of the circle, where the orientation will be flipped so that it is
        // rotated 180 degrees relative to the tick mark
        if (isTickAngleInRightHalf(adjustedTickAngle)) {
            return makeRotateTransform(transformedPoint, Math.PI);
        }
        return makeRotateTransform(transformedPoint, 0);
    }

    private boolean isTickAngleInLowerHalf(double tickMarkAngle) {
        // The bounds are exclusive and the angle is not wrapped, so values outside 0..2PI are
        // judged as they are.
        return (tickMarkAngle > Math.PI / 2 && tickMarkAngle < 3 * Math.PI / 2);
    }

    private boolean isTickAngleInRightHalf(double tickMarkAngle) {
        // The same applies here: -PI/2 counts as the right half because it is below PI/2.
        return (tickMarkAngle < Math.PI / 2 || tickMarkAngle > 3 * Math.PI / 2);
    }

    public Point transformPointShape(Point point, Dim graphicContextDim) {
        assert (null != point);
        assert (null != graphicContextDim);

        double normalizationSize = Math.min(graphicContextDim.getWidth(), graphicContextDim.getHeight());
        double gcSize = Math.min(graphicContextDim.getWidth(), graphicContextDim.getHeight());

        // Unlike transformShape, no outside stroke is removed, so the radius is half of the full
        // diameter. The given point is changed and then returned.
        double diameterPixels = StyleBuilder.getPreferredSize(diameter, normalizationSize, false, gcSize);
        double radius = diameterPixels / 2.0;

        transformPoint(point, graphicContextDim, radius);
        return point;
    }

    @Override
    public Rect modifyArea(List<Axis> axes, Rect rect) {

        // Compute X/Y offsets for tick space
        double xMargin = 0;
        double yMargin = 0;
        Dim dim = rect.getExtent();
        for (Axis axis : axes) {
            // draw position 1, or draw position 0 drawn on the opposite side
            if (axis.getDrawPosition() == 1 || (axis.getDrawPosition() == 0 && axis.isDrawOppositeSide())) {
                // Example: a 30 x 12 label, spacing 2 and a tick size of 5 give an x margin of 43
                // and a y margin of 25. The largest margin over all matching axes is kept.
                double margin = axis.getSpacing() *4;
                double tickMarkSize = axis.getInitializedTickMarkSize();
                Dim labelDim = axis.getMaxTickLabelSize(dim);
                xMargin = Math.max(xMargin, labelDim.getWidth() + margin + tickMarkSize);
                yMargin = Math.max(yMargin, labelDim.getHeight() + margin + tickMarkSize);
            }
        }
        
        // If rect is not big enough for margins, then return the rect (calculating new coords leads
        // to errors)
        if (xMargin * 2 > dim.getWidth() || yMargin * 2 > dim.getHeight()) {
            return rect;
        }

        // Apply margins/padding
        rect.setX(rect.getX() + xMargin);
        rect.setWidth(rect.getWidth() - 2 * xMargin);
        rect.setY(rect.getY() + yMargin);
        rect.setHeight(rect.getHeight() - 2 * yMargin);
        
        return rect;
    }
}
