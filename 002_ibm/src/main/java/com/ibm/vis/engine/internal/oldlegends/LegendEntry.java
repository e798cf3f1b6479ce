/*
 * Builds one legend row: a swatch of symbol shapes made by a Builder and styled by the row's
 * aesthetics for a single Tick, followed by a text label for the tick's name, all emitted as JSON
 * shape objects. Both calculateExtent and getShapes first call buildSwatch, which lazily fixes the
 * swatch shapes, swatchBounds, padding and fullSwatchBounds that every later measurement reads.
 * getShapes may draw a swatch box rectangle, centers or pads the swatch inside it, then shifts the
 * label right by the full swatch width. The static helpers size swatch boxes, turn box padding
 * into center offsets and derive a swatch size from a LegendSpec.
 */
package com.ibm.vis.engine.internal.oldlegends;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.MutableInt;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.aesthetic.SymbolAestheticValueProducer;
import com.ibm.vis.engine.internal.grammar.element.Builder;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.ArrowType;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Poly;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.SpecException;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.PaddingSpec;
import com.ibm.vis.spec.StyleSpec;

import java.util.ArrayList;
import java.util.Iterator;

@Copyright("\r\n\r\n(C) Copyright Example Corp.\r\n\r\n")
public class LegendEntry extends LegendContent {
    private static final double MAXIMUM_WIDTH_FOR_AREA_OUTLINE = 2.0;
    private static final double MAXIMUM_WIDTH_FOR_LINE_OUTLINE = 2.0;
    /**
     * Target size for glyph shapes on a line element drawn without points that still names a
     * symbol; modifySwatch applies it after the element's default size, so it wins.
     */
    private static final Dim CUSTOM_SWATCH_DEFAULT_SIZE = new Dim(20.0, 20.0);
    /**
     * Always the element of the first aesthetic, so every aesthetic passed in is expected to
     * belong to the same element.
     */
    private final Element element;
    protected final Aesthetic[] aesthetics;
    protected final LabelProducer entryTextLabeler;
    private final StyleSpec symbolStyle;
    /**
     * Null until buildSwatch runs; that null check is what makes buildSwatch run its work only
     * once.
     */
    protected ArrayList<Shape> swatch;
    /**
     * Bounds of the first swatch shape, with a zero height replaced by the builder extent height
     * so later divisions and centering have a real height.
     */
    protected Rect swatchBounds;
    /**
     * Anchored at the origin; its width is the horizontal offset given to every label line and its
     * height is the swatch's share of the row height.
     */
    protected Rect fullSwatchBounds;
    protected final Tick tick;
    /**
     * When set, addInfo stores the midpoint of this tick and the next one on swatch shapes instead
     * of this tick's own value.
     */
    protected Tick nextTick = null;
    /**
     * Resolved from the entry style padding against the builder extent in buildSwatch; it is not
     * the same Insets that getShapes resolves against the available bounds.
     */
    protected Insets padding;
    private final Builder builder;
    private final Builder subBuilder;
    private final StyleSpec swatchBoxStyle;
    /**
     * When set, getShapes caps each available dimension at this size; the constructor leaves it
     * null, meaning no cap.
     */
    protected Dim alignBounds;
    protected Dim swatchOffset;
    private static final double DEFAULT_STROKE_WIDTH = 1.0;


    /**
     * The aesthetics array must hold at least one entry, because element and the field id in
     * addInfo are read from index 0.
     */
    public LegendEntry(BoundsSpec bounds, StyleSpec style, Vis vis, Tick tick, Builder builder, Aesthetic[] aesthetics,
                       LabelProducer entryTextLabeler, StyleSpec symbolStyle, Builder subBuilder, StyleSpec swatchBoxStyle) {
        super(bounds, style, vis);
        this.tick = tick;
        this.entryTextLabeler = entryTextLabeler;
        this.element = aesthetics[0].element;
        this.aesthetics = aesthetics;
        this.symbolStyle = symbolStyle;
        this.swatchBoxStyle = swatchBoxStyle;
        this.builder = builder;
        this.subBuilder = subBuilder;
        this.alignBounds = null;
    }

    public void setAlignBounds(Dim alignBounds) {
        this.alignBounds = alignBounds;
    }

    public void setSwatchOffset(Dim swatchOffset) {
        this.swatchOffset = swatchOffset;
    }

    /**
     * Lazily builds the swatch and its geometry; the guard returns at once on later calls, so the
     * extent and drawing passes share the same shapes and bounds. The swatch list must hold at
     * least one shape.
     */
    protected void buildSwatch() {
        if (swatch != null) {
            return;
        }
        this.swatch = builder.makeSwatch(subBuilder);
        Rect bnds = swatch.get(0).getBounds();
        Dim extent = builder.extent;
        // Example: first shape bounds 0,0,16,0 with builder extent 20x12 give swatchBounds
        // 0,0,16,12.
        this.swatchBounds = new Rect(bnds.x, bnds.y, bnds.width, bnds.height == 0 ? extent.height : bnds.height);

        this.padding = Insets.makeForStylePadding(this.getStyle().padding, extent, extent);
        // With a swatch box style the outer size comes from the box (sized as a marker, so with
        // doubled box stroke) instead of the plain builder extent.
        Dim swatchBoxSize = makeSwatchBoxSize(swatchBoxStyle, this.getStyle(), extent.width, extent.height, true);
        if (swatchBoxSize != null) {
            extent = swatchBoxSize;
        }
        // Example: extent 20x20 and 2 units of padding on every side give fullSwatchBounds
        // 0,0,24,24.
        double fullWidth = extent.width + padding.getHorizontal();
        double fullHeight = extent.height + padding.getVertical();
        this.fullSwatchBounds = new Rect(0, 0, fullWidth, fullHeight);
    }

    /**
     * Produces the JSON shapes in drawing order: optional swatch box, swatch shapes, then label
     * lines. IDs are idPrefix plus counter.value, then "SW" plus a running index for box and
     * swatch parts, and "T0" for the label or "T1".."Tn" for multi-line children; counter itself
     * is not advanced here.
     */
    @Override
    public JSONArray getShapes(Dim availableBounds, String idPrefix, MutableInt counter) {
        buildSwatch();
        String itemId = idPrefix + counter.value;
        JSONArray ret = BasicFactory.createJSONArray();
        int shapeCount = 0;

        // These insets place the swatch or swatch box; they are resolved against the available
        // bounds, unlike the padding field used for fullSwatchBounds.
        Insets insets = Insets.makeForStylePadding(this.getStyle().padding, availableBounds, availableBounds);

        double availableWidth = availableBounds.width, availableHeight = availableBounds.height;
        // Example: available 200x50 with alignBounds 120x60 gives 120x50, so entries aligned in a
        // grid lay their text out in the same width.
        if (alignBounds != null) {
            availableWidth = Math.min(availableBounds.width, alignBounds.width);
            availableHeight = Math.min(availableBounds.height, alignBounds.height);
        }
        Dim alignedAvailableBounds = new Dim(availableWidth, availableHeight);

        Text tx = this.makeFirstTextShape(alignedAvailableBounds);

        // Stays 0 when there is no label, so swatch offset and label shifts fall back to their
        // no-text cases.
        double textHeight = 0;
        // tx may be null if the text is blank
        if (tx != null) {
            textHeight = tx.getHeight();
        }
        // The box is built first so it takes index SW0 and is drawn underneath; swatch shapes then
        // need it to know where to center.
        Shape swatchBox = makeSwatchBox(swatchBoxStyle, this.getStyle(), insets, swatchBounds.width, swatchBounds.height, 0, 0);
        if (swatchBox != null) {
            swatchBox.setID(itemId + "SW" + shapeCount);
            shapeCount++;
            BasicFactory.add(ret, swatchBox.toJSON());
        }

        // Computed once and shared by every swatch shape and schema part so they all move
        // together.
        double swatchOffsetY = calculateSwatchOffset(tx, textHeight);

        // A single hidden swatch shape is enough to render the label ghost-like too, keeping the
        // legend row visually consistent.
        boolean hasVisibleSwatch = true;

        for (Shape swatchShape : this.swatch) {
            // Aesthetics are applied to each shape before its visibility is checked, since an
            // aesthetic value can hide it.
            Shape shape = this.applyAesthetics(swatchShape);
            if (!shape.isVisible()) {
                hasVisibleSwatch = false;
                Shape.makeGhostLike(shape);
            }
            // A schema is split into its parts, each with its own ID and legend info, but every
            // part is positioned using the whole schema shape so the parts keep their relative
            // layout.
            if (shape.getType() == "schema") {
                // schema shapes are added part by part
                JSONObject swatchSchemaObj = null;

                for (Shape s : ((Schema) shape).getParts()) {
                    s.setID(itemId + "SW" + shapeCount);
                    swatchSchemaObj = s.toJSON();
                    // The addInfo flag is false, so the parts carry the interpolated value when
                    // nextTick is set.
                    addSwatchShape(alignedAvailableBounds, ret, insets, textHeight, swatchBox, shape, this.addInfo(swatchSchemaObj, false), swatchOffsetY);
                    shapeCount++;
                }

            } else {
                shape.setID(itemId + "SW" + shapeCount);
                //Don't show arrows on swatch symbols
                if ("line".equals(shape.getType())) {
                    ((PolyShape) shape).setStartArrow(ArrowType.NONE);
                    ((PolyShape) shape).setEndArrow(ArrowType.NONE);
                }
                JSONObject swatchObj = null;
                // Poly shapes produce a swatch-specific JSON fitted to swatchBounds instead of
                // their normal JSON.
                if ("poly".equals(shape.getType())) {
                    swatchObj = ((Poly) shape).getSwatchSymbolJSON(swatchBounds);
                } else {
                    swatchObj = shape.toJSON();
                }
                addSwatchShape(alignedAvailableBounds, ret, insets, textHeight, swatchBox, shape, this.addInfo(swatchObj, false), swatchOffsetY);
                shapeCount++;
            }
        }

        if (tx != null) {
            // Ghosting the label here uses the flag gathered over all swatch shapes in the loop
            // above.
            if (!hasVisibleSwatch) {
                Shape.makeGhostLike(tx);
            }
            tx.setID(itemId + "T0");
            // Interpolation is disabled for the label, so its value is always this tick's own
            // value; addInfo also stamps the child lines.
            JSONObject td = addInfo(tx.toJSON(), true);
            // For multi-line text only the child lines are added, each renamed T1..Tn and shifted
            // separately; the parent object with id T0 is not itself emitted.
            if ("multitext".equals((String) BasicFactory.getItem(td, "type"))) {
                JSONArray lines = (JSONArray) BasicFactory.getItem(td, "children");
                int lineCount = BasicFactory.size(lines);
                for (int counter2 = 0; counter2 < lineCount; counter2++) {
                    JSONObject line = (JSONObject) BasicFactory.getArrayItem(lines, counter2);
                    BasicFactory.put(line, "id", itemId + "T" + (counter2 + 1));
                    addLabel(ret, textHeight, line);
                }
            } else {
                addLabel(ret, textHeight, td);
            }
        }

        return ret;
    }

    /**
     * Returns how far down the swatch sits relative to the text. It is nonzero only when the text
     * is at least as tall as the swatch; an unrecognized valign also yields 0.
     */
    private double calculateSwatchOffset(Text tx, double textHeight) {
        double swatchOffsetY = 0;
        if (textHeight >= swatchBounds.height) {
            double fontHeight = entryTextLabeler.font.getSize();
            // For "start", the swatch starts at the top padding, and gets that padding twice when
            // it is shorter than the font size.
            if ("start".equals(entryTextLabeler.valign)) {
                swatchOffsetY = padding.top;
                if (swatchBounds.height < fontHeight) {
                    swatchOffsetY += padding.top;
                }
            }
            // Example for "middle": text 30 high and swatch 12 high give (30-12)/2 = 9.
            if ("middle".equals(entryTextLabeler.valign)) {
                swatchOffsetY = (textHeight - swatchBounds.height) / 2;

            }
            if ("end".equals(entryTextLabeler.valign)) {
                swatchOffsetY = (textHeight - swatchBounds.height);
            }
            // Example for "middleOfFirstLine": font size 14, swatch 10 and top padding 2 give 2 +
            // (14-10)/2 = 4, centering the swatch on the first text line.
            if ("middleOfFirstLine".equals(entryTextLabeler.valign)) {
                if (swatchBounds.height < fontHeight) {
                    swatchOffsetY = padding.top + (fontHeight - swatchBounds.height) / 2;
                } else {
                    swatchOffsetY = padding.top;
                }
            }
        }
        return swatchOffsetY;
    }

    /**
     * Shifts one label object right past the full swatch and by a valign-dependent vertical
     * amount, then appends it to the output.
     */
    private void addLabel(JSONArray ret, double textHeight, JSONObject line) {

        double valignHeightModifier = 0;
        // Line height as ascent plus descent, which can differ from the font size used in
        // calculateSwatchOffset.
        double fontHeight = entryTextLabeler.font.getAscent() + entryTextLabeler.font.getDescent();
        // "start" and "end" use the labeler's own padding; "middleOfFirstLine" uses the entry
        // padding instead.
        if ("start".equals(entryTextLabeler.valign)) {
            valignHeightModifier = entryTextLabeler.padding.top;
        }
        if ("end".equals(entryTextLabeler.valign)) {
            valignHeightModifier = -entryTextLabeler.padding.bottom;
        }
        if ("middleOfFirstLine".equals(entryTextLabeler.valign)) {
            // Applies only when the text runs past one line by more than 1 unit and the font is
            // shorter than the swatch; example: swatch 20, font 14, top padding 2 give (20-14)/2 -
            // 2 = 1.
            if (textHeight - fontHeight > 1 && fontHeight < swatchBounds.height) {
                valignHeightModifier = (swatchBounds.height - fontHeight) / 2 - padding.top;
            } else {
                valignHeightModifier = 0;
            }
        }

        MathUtil.translate(line, fullSwatchBounds.width, valignHeightModifier);
        BasicFactory.add(ret, line);
    }

    /**
     * Places one swatch JSON object and appends it. The padding parameter here is the insets from
     * getShapes, not the padding field. Without a box the object is offset by left and top insets;
     * with a box it is centered in the box, optionally shifted by padding offsets.
     */
    private void addSwatchShape(Dim availableBounds, JSONArray ret, Insets padding, double textHeight, Shape swatchBox, Shape shape, JSONObject obj, double swatchOffsetY) {
        double superPadding = 0;
        if (swatchBox == null) {
            double verticalTranslate = padding.top;
            // When the text is taller than the swatch content height, the offset from
            // calculateSwatchOffset replaces the plain top inset so the swatch follows the text
            // alignment.
            if (textHeight > fullSwatchBounds.height - padding.getVertical()) {
                verticalTranslate = swatchOffsetY;
            }
            MathUtil.translate(obj, padding.left, verticalTranslate);
        } else {
            // A box with no padding simply centers the shape, since both extra offsets are 0.
            if (swatchBoxStyle.padding == null) {
                translateIntoSwatchBox(swatchBox, shape, obj, superPadding, superPadding);
            } else {
                Object paddingObjects = swatchBoxStyle.padding;
                Rect swatchBoxBounds = swatchBox.getBounds();
                // A single numeric padding is symmetric, so after validation the shape is still
                // just centered.
                if (BasicFactory.isNumber(paddingObjects)) {
                    Insets paddings = Insets.makeForStylePadding(swatchBoxStyle.padding, availableBounds, availableBounds);
                    validatePadding(this.swatchBoxStyle, shape, swatchBoxBounds, this.getStyle(), paddings);
                    translateIntoSwatchBox(swatchBox, shape, obj, superPadding, superPadding);
                } else {
                    // Padding given per side is converted into x and y offsets from the box
                    // center.
                    double[] paddingArray = calculateArrayPadding(fullSwatchBounds, this.swatchBoxStyle, availableBounds, padding, shape, swatchBoxBounds, this.getStyle());
                    translateIntoSwatchBox(swatchBox, shape, obj, paddingArray[0], paddingArray[1]);
                }
            }
        }
        BasicFactory.add(ret, obj);
    }
    /**
     * Returns {x, y} offsets from the box center that place the shape according to per-side box
     * padding. Validation runs first and throws on negative padding. Strokes count half on each
     * side, and an "inside" box outline counts as twice its stroke.
     */
    protected static double[] calculateArrayPadding(Rect rect, StyleSpec styleBox, Dim availableBounds, Insets padding, Shape shape, Rect swatchBoxBounds, StyleSpec swatchStyle) {
        Insets paddings = Insets.makeForStylePadding(styleBox.padding, availableBounds, availableBounds);
        //arrayPadding validating.
        validatePadding(styleBox, shape, swatchBoxBounds, swatchStyle, paddings);        
        double paddingX = 0;
        double paddingY = 0;
        // Starts at the shape's width, then overridden by the item style size and then width; it
        // is only the reference length for resolving the shape stroke.
        double shapeWidthStroke = shape.getBounds().width;
        if (swatchStyle != null) {
            if (swatchStyle.size != null) {
                shapeWidthStroke = UnitConverter.convertLength(swatchStyle.size, shapeWidthStroke, shapeWidthStroke);    
            }      
            if (swatchStyle.width != null) {
                shapeWidthStroke = UnitConverter.convertLength(swatchStyle.width, shapeWidthStroke, shapeWidthStroke);
            }
        }
        double shapeStroke = getStrokeWidth(swatchStyle, shapeWidthStroke);
        double boxStroke = getStrokeWidth(styleBox, swatchBoxBounds.width);
        if (styleBox.outlineMethod != null && "inside".equals(styleBox.outlineMethod)) {
            boxStroke = boxStroke * 2;
        }
        // With no box dimension set the box grew around the padding, so only the imbalance
        // matters; example: left 6 and right 2 give an x offset of (6-2)/2 = 2.
        if (styleBox.size == null && styleBox.width == null && styleBox.height == null) {
            //No size, width or height - centralize in SwatchBox
            paddingX = (paddings.left - paddings.right) / 2;
            paddingY = (paddings.top - paddings.bottom) / 2;
        } else {
            // Offsets of the centered shape's top-left corner from the box's top-left corner; the
            // padded positions below are measured relative to these.
            double centerOfShapeX = swatchBoxBounds.width / 2 - shape.getBounds().width / 2;
            double centerOfShapeY = swatchBoxBounds.height / 2 - shape.getBounds().height / 2;

            // These casts require padding to be a PaddingSpec; callers reach here only when it is
            // not a number.
            if (((PaddingSpec)styleBox.padding).left != null) {
                // Example: box width 40, shape width 10, left 4, box and shape strokes 1 give
                // center 15 and x offset 4-15+0.5+0.5 = -10, putting the shape's left edge 5 units
                // in.
                paddingX = paddings.left - centerOfShapeX + boxStroke / 2 + shapeStroke / 2;
            }
            // Checked after left, so when both sides are set the right padding decides; likewise
            // top is checked after bottom and decides.
            if (((PaddingSpec)styleBox.padding).right != null) {
                paddingX = swatchBoxBounds.width - shape.getBounds().width - paddings.right - centerOfShapeX - boxStroke / 2 - shapeStroke / 2;
            }
            if (((PaddingSpec)styleBox.padding).bottom != null) {
                paddingY = swatchBoxBounds.height - shape.getBounds().height - paddings.bottom - centerOfShapeY - boxStroke / 2 - shapeStroke / 2;
            }
            if (((PaddingSpec)styleBox.padding).top != null) {
                paddingY = paddings.top - centerOfShapeY + boxStroke / 2 + shapeStroke / 2;
            }
        }
        double[] paddingArray = { 0, 0 };
        paddingArray[0] = paddingX;
        paddingArray[1] = paddingY;
        return paddingArray;
    }

    /**
     * Throws a SpecException when any resolved side is negative. It then works out, in a local
     * flag, whether the marker plus paddings and strokes fit inside the box, with separate rules
     * for per-side and single numeric padding.
     */
    protected static void validatePadding(StyleSpec styleBox, Shape shape, Rect swatchBoxBounds, StyleSpec swatchStyle, Insets paddings) {
        boolean validateResult = true;
        if (paddings.left < 0 || paddings.right < 0 || paddings.top < 0 || paddings.bottom < 0) {
            throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, "Negative padding cannot be applied to SwatchBox. \n Please specify padding correctly.", null, null, null, null);
        }
        double shapeHeightStroke = shape.getBounds().height;
        double shapeWidthStroke = shape.getBounds().width;
        if (swatchStyle != null) {
            if (swatchStyle.size != null) {
                // A size applies to both dimensions and is resolved against the shape's width;
                // width and height then override it separately.
                shapeHeightStroke = UnitConverter.convertLength(swatchStyle.size, shapeWidthStroke, shapeWidthStroke);
                shapeWidthStroke = UnitConverter.convertLength(swatchStyle.size, shapeWidthStroke, shapeWidthStroke);    
            }      
            if (swatchStyle.width != null) {
                shapeWidthStroke = UnitConverter.convertLength(swatchStyle.width, shapeWidthStroke, shapeWidthStroke);
            }
            if (swatchStyle.height != null) {
                shapeHeightStroke = UnitConverter.convertLength(swatchStyle.height, shapeWidthStroke, shapeWidthStroke);
            }
        }
        double shapeStroke = getStrokeWidth(swatchStyle, shapeWidthStroke);
        double boxStroke = getStrokeWidth(styleBox, swatchBoxBounds.width);
        // An "inside" outline counts as twice the box stroke, matching calculateArrayPadding and
        // makeSwatchBoxSize.
        if (styleBox.outlineMethod != null && "inside".equals(styleBox.outlineMethod)) {
            boxStroke = boxStroke * 2;
        }        
        // Per-side padding: when a dimension has only one side padded, the shape must fit in what
        // remains. Example: box 30, stroke 1, paddings 4 and 4, shape 20 and stroke 1 give 29
        // against 29, which fits.
        if (!BasicFactory.isNumber(styleBox.padding)) {
            //Horizontal
            if (((PaddingSpec)styleBox.padding).left == null || ((PaddingSpec)styleBox.padding).right == null) {
                //Marker should fit in positive padding
                if ((swatchBoxBounds.width - boxStroke) < (paddings.right + paddings.left + shapeWidthStroke + shapeStroke)) {
                    validateResult = false;
                }
            }
            //Vertical
            if (validateResult && (((PaddingSpec)styleBox.padding).top == null || ((PaddingSpec)styleBox.padding).bottom == null)) {
                if ((swatchBoxBounds.height - boxStroke) < (paddings.top + paddings.bottom + shapeHeightStroke + shapeStroke)) {
                    validateResult = false;
                }
            }
            //Horizontal. margins
            if (swatchStyle != null && validateResult && ((PaddingSpec)styleBox.padding).left != null && ((PaddingSpec)styleBox.padding ).right != null) {
                // When box or marker size is free, the marker only needs to fit; when both are
                // fixed, the next check requires an exact match.
                if (!(styleBox.width != null || styleBox.size != null) || !(swatchStyle.width != null || swatchStyle.size != null)) {
                    if ((swatchBoxBounds.width - boxStroke) < (paddings.left + paddings.right + shapeWidthStroke + shapeStroke)) {
                        validateResult = false;
                    }
                }
                if (validateResult && (styleBox.width != null || styleBox.size != null) && (swatchStyle.width != null || swatchStyle.size != null)) {
                    //Marker shape is restricted to only for some values and cannot be changed
                    if ((swatchBoxBounds.width - boxStroke) != (paddings.left + paddings.right + shapeWidthStroke + shapeStroke)) {
                        validateResult = false;
                    }
                }
            }
            //Vertical. margins
            if (swatchStyle != null && validateResult && ((PaddingSpec)styleBox.padding).top != null && ((PaddingSpec)styleBox.padding ).bottom != null) {
                if (!(styleBox.height != null  || styleBox.size != null) || !(swatchStyle.height != null || swatchStyle.size != null)) {
                    if ((swatchBoxBounds.height - boxStroke) < (paddings.top + paddings.bottom + shapeHeightStroke + shapeStroke)) {
                        validateResult = false;
                    }
                }
                if (validateResult && (styleBox.height != null || styleBox.size != null) && (swatchStyle.height != null || swatchStyle.size != null)) {
                    //Marker shape is restricted to only for some values and cannot be changed
                    if ((swatchBoxBounds.height - boxStroke) != (paddings.top + paddings.bottom + shapeHeightStroke + shapeStroke)) {
                        validateResult = false;
                    }
                }
            }

        }
        // A single numeric padding applies the same fit-or-exact-match rules to both dimensions at
        // once.
        if (swatchStyle != null && validateResult && BasicFactory.isNumber(styleBox.padding)) {
            //Horizontal. margins            
            if (!(styleBox.width != null || styleBox.size != null) || !(swatchStyle.width != null || swatchStyle.size != null)) {
                if ((swatchBoxBounds.width - boxStroke) < (paddings.left + paddings.right + shapeWidthStroke + shapeStroke)) {
                    validateResult = false;
                }
            }
            //Vertical. margins
            if (validateResult && (!(styleBox.height != null || styleBox.size != null) || !(swatchStyle.height != null || swatchStyle.size != null))) {
                if ((swatchBoxBounds.height - boxStroke) < (paddings.top + paddings.bottom + shapeHeightStroke + shapeStroke)) {
                    validateResult = false;
                }
            }
            //Horizontal. margins
            if (validateResult && (styleBox.width != null || styleBox.size != null) && (swatchStyle.width != null || swatchStyle.size != null)) {
                //Marker shape is restricted to only for some values and cannot be changed                
                if ((swatchBoxBounds.width - boxStroke) != (paddings.left + paddings.right + shapeWidthStroke + shapeStroke)) {
                    validateResult = false;
                }
            }
            //Vertical. margins
            if (validateResult && (styleBox.height != null || styleBox.size != null) && (swatchStyle.height != null || swatchStyle.size != null)) {
                //Marker shape is restricted to only for some values and cannot be changed
                boolean referenceTest = (swatchBoxBounds.height - boxStroke) == (paddings.top + paddings.bottom + shapeHeightStroke + shapeStroke);
                if (!referenceTest) {
                    validateResult = false;
                }
            }

        }
    }

    /**
     * A null style counts as no stroke (0); a style without a stroke width gets the default of 1;
     * otherwise the width is converted with the given length as reference for relative units.
     */
    private static double getStrokeWidth(StyleSpec styleBox, double swatchBoxBoundsWidth) {
        double boxStroke;
        if (styleBox == null) {
            boxStroke = 0;
        } else  if (styleBox.stroke == null  || styleBox.stroke.width == null) {
            boxStroke = DEFAULT_STROKE_WIDTH;
        } else {
            boxStroke = UnitConverter.convertLength(styleBox.stroke.width, DEFAULT_STROKE_WIDTH, swatchBoxBoundsWidth);
        }
        return boxStroke;
    }

    /**
     * Lays the tick name out in the space left after the full swatch width.
     */
    protected Text makeFirstTextShape(Dim availableBounds) {
        Shape temporaryShape = ItemBuilder.makeRectangle(0, 0, availableBounds.width - fullSwatchBounds.width, availableBounds.height, getStyle());

        return entryTextLabeler.makeLabel(new Object[] { tick.name }, temporaryShape);
    }

    // takes the shape found in swatch and applies filter values from the aesthetic.
    private Shape applyAesthetics(Shape shape) {
        Shape ret = this.modifySwatch(shape);
        for (Aesthetic idx : this.aesthetics) {
            // Positions are clamped to 0..1, so a tick outside a scale's range still gets the
            // nearest end value.
            Double aestheticPos = idx.scale.toZeroOneClamped(this.tick.value, null);
            if (aestheticPos != null) {
                if (idx.isApplicableToLegend()) {
                    ret = idx.applyValue(ret, aestheticPos, this.tick.value, false);
                }
            }
        }
        return ret;
    }

    /**
     * Sizes glyph shapes for the swatch, then applies symbol, element and entry styling in that
     * order so the entry style wins, and finally caps stroke widths so outlines fit the small
     * swatch.
     */
    protected Shape modifySwatch(Shape shape) {
        if (shape.isGlyphLike()) {
            // Glyph-like schema shapes keep their size unless the element is a line with points.
            if (this.element.isLineWithPoints || shape.getType() != "schema") {
                this.scaleSymbolShape(shape, this.element.calculateDefaultShapeSize(this.symbolStyle));
            }
        }
        //added to handle Lines differently in swatch
        if (this.isLineWithCustomSwatch() && shape.isGlyphLike()) {
            this.scaleSymbolShape(shape, CUSTOM_SWATCH_DEFAULT_SIZE);
        }

        // A style symbol marks the shape glyph-like after the sizing steps above, so it only
        // affects later symbol handling.
        if (this.getStyle() != null && this.getStyle().symbol != null) { //mark this as a shape with symbol.
            shape.setGlyphLike();
        }

        Shape ret = SymbolAestheticValueProducer.modifySymbol(shape, this.getStyle(), this.element);
        // The global gradient is cleared, so a gradient spanning the chart does not distort the
        // tiny swatch.
        ret.setGlobalGradient(null);
        this.element.styleShape(ret);
        ret = StyleBuilder.modifyShapeStyle(ret, this.getStyle());

        // Line strokes are capped at half the swatch height; example: swatch height 12 limits a
        // stroke of 8 to 6.
        if ("line".equals(this.element.type) && ret.getStroke() != null) {
            Double strokeWidth = UnitConverter.convertLength(BasicFactory.getItem(ret.getStroke(), "width"), null, null);

            if (strokeWidth != null && strokeWidth > this.swatchBounds.height / 2) {
                BasicFactory.put(ret.getStroke(), "width", this.swatchBounds.height / 2);
            }
        }
        if ("area".equals(this.element.type) && ret.getStroke() != null) {
            Double strokeWidth = UnitConverter.convertLength(BasicFactory.getItem(ret.getStroke(), "width"), null, null);

            if (strokeWidth != null && strokeWidth > MAXIMUM_WIDTH_FOR_AREA_OUTLINE) {
                BasicFactory.put(ret.getStroke(), "width", MAXIMUM_WIDTH_FOR_AREA_OUTLINE);
            }
        }
        
        if (this.isLineWithCustomSwatch() && ret.getStroke() != null) {
            Double strokeWidth = UnitConverter.convertLength(BasicFactory.getItem(ret.getStroke(), "width"), null, null);

            if (strokeWidth != null && strokeWidth > MAXIMUM_WIDTH_FOR_LINE_OUTLINE) {
                BasicFactory.put(ret.getStroke(), "width", MAXIMUM_WIDTH_FOR_LINE_OUTLINE);
            }
        }
        return ret;
    }
    
    /**
     * True only for a line element drawn without points whose entry style names a symbol.
     */
    protected boolean isLineWithCustomSwatch() {
        boolean lineType = "line".equals(this.element.type);
        boolean isLineWithoutPoint = !this.element.isLineWithPoints;
        boolean isSymbolInSeries = this.getStyle() != null && this.getStyle().symbol != null; 
        return (lineType && isLineWithoutPoint && isSymbolInSeries);
    }


    /**
     * Scales a shape so it fits the swatch. Each target dimension is the swatch dimension when the
     * element size already reaches it, otherwise the smaller of maxShapeDim and the swatch
     * dimension. Example: swatch 20x12, element 8x8, max 10x10 and shape bounds 5x5 give targets
     * 10 and 10 and factors 2 and 2.
     */
    protected void scaleSymbolShape(Shape shape, Dim maxShapeDim) {

        double scaleX = 0, scaleY = 0;
        Dim elementDim = element.size;

        if(elementDim.width >= this.swatchBounds.width){
            scaleX = this.swatchBounds.width;
        }
        else {
            scaleX = maxShapeDim.width > this.swatchBounds.width ? this.swatchBounds.width : maxShapeDim.width;
        }
        
        if(elementDim.height >= this.swatchBounds.height){
            scaleY = this.swatchBounds.height;
        }
        else {
            scaleY = maxShapeDim.height > this.swatchBounds.height ? this.swatchBounds.height : maxShapeDim.height;
        }

        Rect r2 = shape.getBounds();
        //square shapes are scaled by height only
        scaleY = scaleY / r2.height;
        // Equal width and height count as square and reuse the vertical factor, keeping the aspect
        // ratio.
        if (r2.width == r2.height) {
            scaleX = scaleY;
        } else {
            scaleX = scaleX / r2.width;
        }
        shape.scale(scaleX, scaleY);
    }

    /**
     * Stamps legend data onto a JSON shape and every nested child, recursively, and returns the
     * same object. Example: tick value 10 and next tick 20 store 15 unless interpolation is
     * disabled.
     */
    protected JSONObject addInfo(JSONObject d1, boolean disableNextTickInterpolation) {

        double value = 0;
        if (nextTick != null && !disableNextTickInterpolation) {
            value = (this.tick.value + nextTick.value) / 2;
        } else {
            value = this.tick.value;
        }
        BasicFactory.put(d1, "value", MathUtil.r3(value));
        // The field id comes from the first aesthetic only; when it has no base field no "field"
        // key is written.
        if (this.aesthetics[0].valueProvider.getBaseField() != null) {
            BasicFactory.put(d1, "field", this.aesthetics[0].valueProvider.getBaseField().id);
        }
        JSONArray items = (JSONArray) BasicFactory.getItem(d1, "children");
        if (items != null) {
            for (Iterator it = items.iterator(); it.hasNext();) {
                JSONObject obj = (JSONObject) it.next();
                this.addInfo(obj, disableNextTickInterpolation);
            }
        }
        return d1;
    }

    /**
     * Only "middleOfFirstLine" produces a nonzero value; example: swatch 10 and font size 14 give
     * -2, meaning the font is taller than the swatch.
     */
    private double valignHeightModifier() {
        double valignHeightModifier = 0;
        if ("middleOfFirstLine".equals(entryTextLabeler.valign)) {
            valignHeightModifier = (swatchBounds.height - entryTextLabeler.font.getSize()) / 2;
        }
        return valignHeightModifier;
    }

    /**
     * Empty: this entry emits its output through getShapes instead.
     */
    @Override
    protected void addContent() {
    }

    @Override
    public void createShapesInScene(JSONArray shapes, String idPrefix, Rect bounds) {
    }

    /**
     * Needed size: text width plus full swatch width, and the larger of text and swatch heights,
     * each capped by the available bounds. Example: text 80x14, full swatch 24x24 and available
     * 100x50 give 100x24.
     */
    @Override
    public Dim calculateExtent(Dim availableBounds) {
        buildSwatch();
        // Text is measured in the width left after the swatch, the same width makeFirstTextShape
        // uses when drawing.
        Rect tBounds = new Rect(0, 0, availableBounds.width - fullSwatchBounds.width, availableBounds.height);
        Dim textExtent = getLegendTextExtent(tBounds);
        if (textExtent != null) {
            textExtent = entryTextLabeler.getExtentAdjustedForAlignment(textExtent);
            if (isLegendTextMultiLine(tBounds)) {
                adjustForMultiLine(textExtent);
            }
        } else {
            // No tick or tick name gives a zero text extent, so the swatch alone decides the size.
            textExtent = Dim.ZERO_EXTENT;
        }
        double cHeight = textExtent.getHeight(), cWidth = textExtent.getWidth();
        double width = cWidth + fullSwatchBounds.width;
        double height = Math.max(cHeight, fullSwatchBounds.height);
        Rect s = new Rect(0, 0, width, height);
        s.width = Math.min(availableBounds.width, s.width);
        s.height = Math.min(availableBounds.height, s.height);
        return s.getExtent();
    }

    /**
     * For multi-line text, a negative valign adjustment grows the swatch height and a positive one
     * grows the text height. The change to fullSwatchBounds persists on the entry and adds up on
     * every call.
     */
    protected void adjustForMultiLine(Dim textExtent) {
        double vAlignHeight = valignHeightModifier();
        if (vAlignHeight != 0) {
            if (vAlignHeight < 0) {
                this.fullSwatchBounds.height -= vAlignHeight;
            } else {
                // vAlignHeight > 0
                textExtent.height += vAlignHeight;
            }
        }
    }

    /**
     * Returns null when there is no tick or tick name, which calculateExtent turns into a zero
     * extent.
     */
    protected Dim getLegendTextExtent(Rect tBounds) {
        Text tx = getLegendText(tBounds);
        if (tx != null) {
            return tx.getBounds().getExtent();
        } else {
            return null;
        }
    }

    private Text getLegendText(Rect tBounds) {
        if (tick == null || tick.name == null) {
            return null;
        }
        return entryTextLabeler.makeLabel(new Object[] { tick.name }, tBounds);
    }
    
    /**
     * Builds the label again to count its lines; more than one line counts as multi-line.
     */
    protected boolean isLegendTextMultiLine(Rect tBounds) {
        Text tx = getLegendText(tBounds);
        if (tx != null) {
            int tLines = tx.getNumLines();
            return tLines > 1;
        } else return false;
    }

    /**
     * Returns null with no box style. A size sets both dimensions; width and height override it.
     * Unless the size is set or both width and height are set, each unset dimension grows by
     * stroke room and box padding. Example: 20x12, default strokes of 1, marker, padding 2 per
     * side give 23x15, then 27x19.
     */
    public static Dim makeSwatchBoxSize(StyleSpec swatchBoxStyle, StyleSpec style, double xDim, double yDim, boolean isMarker) {
        double width = xDim;    /* Default value */
        double height = yDim;   /*Default value */
        if (swatchBoxStyle == null) {
            return null;
        }
        if (swatchBoxStyle.size != null) {
            width = UnitConverter.convertLength(swatchBoxStyle.size, width, width);
            height = width;
        }
        if (swatchBoxStyle.width != null) {
            width = UnitConverter.convertLength(swatchBoxStyle.width, width, width);
        }
        if (swatchBoxStyle.height != null) {
            height = UnitConverter.convertLength(swatchBoxStyle.height, height, height);
        } 
        
        if (swatchBoxStyle.size == null && (swatchBoxStyle.width == null || swatchBoxStyle.height == null)) {
            // Only unset dimensions receive stroke room; an "inside" outline doubles the box
            // stroke. A null entry style adds no swatch stroke.
            double boxStroke = (swatchBoxStyle.stroke == null  || swatchBoxStyle.stroke.width == null)  
                    ? DEFAULT_STROKE_WIDTH : UnitConverter.convertLength(swatchBoxStyle.stroke.width, DEFAULT_STROKE_WIDTH, width);
            if (swatchBoxStyle.outlineMethod != null && "inside".equals(swatchBoxStyle.outlineMethod)) {
                boxStroke = boxStroke * 2;
            }
            double swatchStroke = 0;
            if (style != null) {
               swatchStroke = (style.stroke == null || style.stroke.width == null) ? DEFAULT_STROKE_WIDTH : UnitConverter.convertLength(style.stroke.width, DEFAULT_STROKE_WIDTH, width);
            }
            // Markers reserve the box stroke on both sides; other swatches reserve it once.
            if (isMarker) {
                if (swatchBoxStyle.height == null) {
                    height += 2 * boxStroke + swatchStroke;
                }
                if (swatchBoxStyle.width == null) {
                    width += 2 * boxStroke + swatchStroke;
                }
            } else {
                if (swatchBoxStyle.height == null) {
                    height += boxStroke + swatchStroke;
                }
                if (swatchBoxStyle.width == null) {
                    width += boxStroke + swatchStroke;
                }
            }
            if (swatchBoxStyle.padding != null) {
                Dim xdim = new Dim(width, height);
                //Padding calculated for FullSize
                Insets padding2 = Insets.makeForStylePadding(swatchBoxStyle.padding, xdim, xdim);
                if (swatchBoxStyle.width == null) {
                    width += padding2.getHorizontal();
                }
                if (swatchBoxStyle.height == null) {
                    height += padding2.getVertical();
                }
            }
        }
        return new Dim(width, height);
    }

    /**
     * Returns null with no box style; otherwise a rectangle at the inset position plus offsets,
     * sized by makeSwatchBoxSize in non-marker mode and styled with the box style.
     */
    public static Shape makeSwatchBox(StyleSpec swatchBoxStyle, StyleSpec style, Insets paddings, double xDim, double yDim, double xOffset, double yOffset) {
        if (swatchBoxStyle == null) {
            return null;
        }
        //Rect shapes with padding
        Dim swatchSize = makeSwatchBoxSize(swatchBoxStyle, style, xDim, yDim, false);
        return ItemBuilder.makeRectangle(paddings.left + xOffset, paddings.top + yOffset, swatchSize.width, swatchSize.height, swatchBoxStyle);

    }

    /**
     * Moves the shape JSON so the shape's center lands on the box center plus the extra offsets.
     * Example: box center (20,15), shape center (5,5) and offsets (-10,0) give a translation of
     * (5,10).
     */
    public static void translateIntoSwatchBox(Shape swatchBox, Shape shape, JSONObject shapeJSON, double superPaddingX, double superPaddingY) {
        Point pt1 = swatchBox.getCenter();
        Point pt2 = shape.getCenter();
        MathUtil.translate(shapeJSON, pt1.x + superPaddingX - pt2.x, pt1.y + superPaddingY - pt2.y);
    }

    /**
     * Defaults to 20x20, or to the largest default swatch size among the aesthetics when a spec is
     * given; with no spec the result is always 20x20. An item style size, or both width and
     * height, fixes the result. Otherwise the item box style can grow the free dimensions to fill
     * the box.
     */
    public static Dim getSwatchSize(LegendSpec alignSwatchSpec, Aesthetic[] aestheticList) {
        double width = 20;
        double height = 20;
        if (alignSwatchSpec != null) {
            if (aestheticList != null && aestheticList[0] != null) {
                for (int i = 0; i < aestheticList.length; i++) {
                    Aesthetic aes = aestheticList[i];
                    if (aes.getDefaultSwatchSize().width > width) {
                        width = aes.getDefaultSwatchSize().width;
                    }
                    if (aes.getDefaultSwatchSize().height > height) {
                        height = aes.getDefaultSwatchSize().height;
                    }
                }
            }
            double maxSwatchSize1 = width;
            double maxSwatchSize2 = height;
            StyleSpec swatchSpec = alignSwatchSpec.itemStyle;
            if (swatchSpec != null) {
                // The conversion result is used only when a size is set, as the next check shows.
                Double maxSwatchSize = UnitConverter.convertLength(swatchSpec.size, width, width);
                if (swatchSpec.size != null) {
                    maxSwatchSize1 = maxSwatchSize;
                    maxSwatchSize2 = maxSwatchSize;
                }
                if (swatchSpec.width != null) {
                    maxSwatchSize1 = UnitConverter.convertLength(swatchSpec.width, width, width);
                }
                if (swatchSpec.height != null) {
                    maxSwatchSize2 = UnitConverter.convertLength(swatchSpec.height, height, height);
                }
                if (swatchSpec.size != null || swatchSpec.width != null && swatchSpec.height != null) {
                    //the item style fully defines the swatch size
                    return new Dim(maxSwatchSize1, maxSwatchSize2);
                }
            }
            StyleSpec swatchBoxSpec = alignSwatchSpec.itemBoxStyle;
            if (swatchBoxSpec != null) {
                // Box size is resolved against the default width; when the box style yields no
                // dimension, the item-based size is returned unchanged.
                Dim swatchBoxSize = getSwatchBoxSizeFromStyle(swatchBoxSpec, width);
                if (swatchBoxSize == null) {
                    return new Dim(maxSwatchSize1, maxSwatchSize2);
                }
                double shapeStroke = getStrokeWidth(swatchSpec, maxSwatchSize1);
                double boxStroke = getStrokeWidth(swatchBoxSpec, swatchBoxSize.width);
                if (swatchBoxSpec.outlineMethod != null && "inside".equals(swatchBoxSpec.outlineMethod)) {
                    boxStroke = boxStroke * 2;
                }

                Dim maxShapeSize = new Dim(maxSwatchSize1, maxSwatchSize2);
                if (swatchBoxSpec.padding == null) {
                    if ((swatchBoxSpec.width != null || swatchBoxSpec.size != null)) {
                        if (swatchSpec == null || (swatchSpec.size == null && swatchSpec.width == null)) {
                            // The shape fills the box minus strokes; example: box width 40, box
                            // stroke 1, a null item style with stroke 0 and default 20 give 20 +
                            // (40-1-20-0) = 39.
                            double widthIsMax = (swatchBoxSize.width - boxStroke - maxShapeSize.width - shapeStroke);
                            maxShapeSize.width += widthIsMax;
                        }
                    }
                    if ((swatchBoxSpec.height != null || swatchBoxSpec.size != null)) {
                        if (swatchSpec == null || (swatchSpec.size == null && swatchSpec.height == null)) {
                            double heightIsMax = (swatchBoxSize.height - boxStroke - maxShapeSize.height - shapeStroke);
                            maxShapeSize.height += heightIsMax;
                        }
                    }
                }
                if (swatchBoxSpec.padding != null) {
                    Dim xDim = new Dim(0, 0);
                    // Padding here is resolved against a zero reference size, so only fixed
                    // lengths contribute.
                    Insets paddings = Insets.makeForStylePadding(swatchBoxSpec.padding, xDim, xDim);
                    if ((swatchBoxSpec.width != null || swatchBoxSpec.size != null)) {
                        if (swatchSpec == null || (swatchSpec.size == null && swatchSpec.width == null)) {
                            double widthIsMax = (swatchBoxSize.width - boxStroke - maxShapeSize.width - paddings.getHorizontal() - shapeStroke);
                            maxShapeSize.width += widthIsMax;
                        }
                    }
                    if ((swatchBoxSpec.height != null || swatchBoxSpec.size != null)) {
                        if (swatchSpec == null || (swatchSpec.size == null && swatchSpec.height == null)) {
                            double heightIsMax = (swatchBoxSize.height - boxStroke - maxShapeSize.height - paddings.getVertical() - shapeStroke);
                            maxShapeSize.height += heightIsMax;
                        }
                    }
                }
                // A box too small for strokes and padding would give a negative size; that
                // dimension falls back to its default.
                if (maxShapeSize.width < 0 || maxShapeSize.height < 0) {
                    if (maxShapeSize.width < 0) {
                        maxShapeSize.width = width;
                    }
                    if (maxShapeSize.height < 0) {
                        maxShapeSize.height = height;
                    }
                }
                return maxShapeSize;
            }
        }
        return new Dim(width, height);
    }

    /**
     * Reads size, width and height from a box style against one reference length. A size makes a
     * square; width and height then override it. A dimension that is not given is -1, and the
     * result is null when nothing converts.
     */
    private static Dim getSwatchBoxSizeFromStyle(StyleSpec swatchSpec, double swatchDimSize) {
        Dim swatchSize = null;
        if (swatchSpec.size != null) {
            Double size2 = UnitConverter.convertLength(swatchSpec.size, swatchDimSize, swatchDimSize);
            if (size2 != null) {
                swatchSize = new Dim(size2, size2);
            }
        }
        if (swatchSpec.width != null) {
            Double width = UnitConverter.convertLength(swatchSpec.width, swatchDimSize, swatchDimSize);
            if (width != null) {
                if (swatchSize == null) {
                    swatchSize = new Dim(width, -1);
                } else {
                    swatchSize.width = width;
                }
            }
        }
        if (swatchSpec.height != null) {
            Double height = UnitConverter.convertLength(swatchSpec.height, swatchDimSize, swatchDimSize);
            if (height != null) {
                if (swatchSize == null) {
                    swatchSize = new Dim(-1, height);
                } else {
                    swatchSize.height = height;
                }
            }
        }
        return swatchSize;
    }
}
