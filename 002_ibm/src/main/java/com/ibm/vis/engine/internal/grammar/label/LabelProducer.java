/*
 * Builds positioned text labels for element shapes and other chart parts, using a style spec whose
 * location is reduced to an inside, outside or callout mode, plus optional stretch or fit sizing.
 * The constructor sets up the font, the padding (with any background plaque padding), the angle
 * and the alignments. makeLabelForContent picks the part to label and resolves "outward" alignment
 * against the coordinate bounds. It then sizes the room available and sends the label to the
 * inside, wedge-callout or outside placer, all of which end in assembleTextFinish for rotation,
 * numeric re-clipping, aesthetics and the row. Callers should call setBounds before making labels,
 * because outward alignment falls back to middle and overflow handling is skipped while those
 * bounds are null. makeOutsideLabel temporarily changes positioning and alignment fields and sets
 * them back, so the instance is not reentrant while doing so.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.Alignment;
import com.ibm.vis.engine.internal.FormatInfo;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.globalization.NumericShapingInfo;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.scale.Axis;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.ShapeNearShape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.ColorSpec;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.StrokeSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides methods for creating labels for elements, axes and guides.
 */
public class LabelProducer extends AbstractLabelProducer {

    /**
     * Multiplier on measured text width in getExtentAdjustedForAlignment, giving 10% slack: a
     * 50-wide extent becomes 55 before padding is added.
     */
    protected static final double TEXT_WIDTH_PADDING = 1.1;

    /**
     * Created on first use in calculateConstrainedLabelSize; keys join isCategorical, the text and
     * the max width and height, so one text measured under two limits gives two entries.
     */
    private Map<String, Dim> labelSizeCache;
    /**
     * Never null: a null spec passed to the constructor becomes an empty StyleSpec.
     */
    public final StyleSpec style;
    public final StyleSpec backgroundStyle;
    public final NumericShapingInfo shapingInfo;

    /**
     * Starts as the resolved style padding; the constructor may add backgroundPadding,
     * addPaddingForOutline may add outline padding, and setPadding replaces it outright.
     */
    private Insets padding; // padding is including backgroundPadding.

    public final Font font;

    /**
     * Applied to every label built in assembleTextFinish, using the data row of the parent's first
     * row.
     */
    private Aesthetic[] aesthetics;
    /**
     * Holds "start", "end", "middle" or "outward", or an explicit style value when location is
     * "outward"; makeOutsideLabel reverses both fields during its relayout.
     */
    public String align;
    public String valign; // need to be settable so caller can configure

    /**
     * A number is read as degrees; any other non-null value makes getAngle use the part's tangent
     * angle.
     */
    public Object angle;
    /**
     * After construction this is "inside", "outside" or "callout", and stays null only when
     * location is a non-string value; makeOutsideLabel switches it to "inside" for the length of a
     * relayout.
     */
    private String positioning;
    /**
     * Only set when location is exactly "outside"; assembleTextOutside checks it for "vertical" or
     * "horizontal".
     */
    private String alignEdge;
    /**
     * stretch and fit choose the resizing step in buildText and turn clipping off in allowClip.
     */
    private boolean stretch;
    private boolean fit;

    /**
     * Set through setBounds; while null, makeOutsideLabel never moves or drops outside labels.
     */
    private Rect clipBounds; // the box around the shape that is available for labeling. Not relavent for inside label
    /**
     * Its center decides where "outward" alignments point; while null they resolve to middle.
     */
    private Rect coordinateBounds;

    /**
     * Default plaque padding used when a background style gives no padding of its own: 1 on top
     * and bottom, 2 on left and right.
     */
    public static final int V_BACKGROUND_PADDING = 1;
    public static final int H_BACKGROUND_PADDING = 2;

    /**
     * Overwritten by determineClipSymbol each time assembleTextFinish runs, so the constructor's
     * ellipsis only applies to sizes measured before the first label is built.
     */
    public String clipSymbol; // passed by caller or dynamically determined

    private Insets backgroundPadding; // background Padding already included in padding, for access backgroundPadding.

    // If true, the label collision manager is used and makeOutsideLabel() logic for fixing label placement is
    // disabled so that all labels are relative to the bounds of their element.
    private final boolean labelCollisionActive;

    /**
     * The label part comes from spec.modifies when it is present, otherwise from defaultPart; no
     * default alignments are passed, so style values other than start, end or outward become
     * middle.
     */
    public static LabelProducer makeForData(Data data, Vis vis, boolean inside, ElementLabelSpec spec,
            String defaultPart, boolean labelCollisionActive) {
        String part = defaultPart;
        if (spec.modifies != null) {
            part = spec.modifies.part;
        }
        return new LabelProducer(data, vis, part, inside, null, null, spec.style, spec.backgroundStyle,
                labelCollisionActive);
    }

    /**
     * Builds a producer with no data and no part, in inside mode, with the collision manager off;
     * a null spec gives an empty style.
     */
    public static LabelProducer makeSimpleInside(Vis vis, StyleSpec spec, String defaultAlign, String defaultValign,
            StyleSpec backgroundStyle) {
        return new LabelProducer(null, vis, null, true, defaultAlign, defaultValign, spec, backgroundStyle, false);
    }

    private LabelProducer(Data data, Vis vis, String part, boolean inside, String defaultAlign, String defaultValign,
            StyleSpec spec, StyleSpec backgroundStyle, boolean labelCollisionActive) {
        super(data, vis, part);
        // Style is copied, while backgroundStyle is kept by reference; makeLabelBackground may
        // later write a fill into it.
        style = spec == null ? new StyleSpec() : (StyleSpec) spec.copy();
        this.backgroundStyle = backgroundStyle;
        shapingInfo = vis.getVisContext().getNumericShapingInfo();
        positioning = null;
        alignEdge = null;
        stretch = false;
        fit = false;
        this.labelCollisionActive = labelCollisionActive;

        // Maps location to a mode: null uses the inside flag, "stretch" and "fit" are inside with
        // a sizing flag, and "outward" is outside with outward alignment defaults set below. Only
        // "outside" copies alignEdge, and any other string throws a SpecException.
        if (style.location == null) {
            positioning = inside ? "inside" : "outside";
        } else if (BasicFactory.isString(style.location)) {
            if ("stretch".equals(style.location)) {
                positioning = "inside";
                stretch = true;
            } else if ("fit".equals(style.location)) {
                positioning = "inside";
                fit = true;
            } else if ("inside".equals(style.location)) {
                positioning = "inside";
            } else if ("outside".equals(style.location)) {
                positioning = "outside";
                alignEdge = style.alignEdge;
            } else if ("outward".equals(style.location)) {
                positioning = "outside";
            } else if ("callout".equals(style.location)) {
                positioning = "callout";
            } else {
                throw new SpecException("Invalid value -> location : " + style.location, ErrorCode.SPEC_INVALID_VALUE,
                        null);
            }
        }

        // The font comes from the style font spec, held to the context's minimum size and built
        // with its fractional-metrics setting.
        font = FontHelper.makeFromSpec(style.font, vis.getVisContext().getMinimumFontSize(),
                vis.getVisContext().usesFractionalMetrics());

        // A square whose sides equal the font height, used as the reference size when padding
        // values are given in relative units.
        Dim d = new Dim(font.getHeight(), font.getHeight());

        // Resolved against the font-height square and the overall vis size.
        padding = Insets.makeForStylePadding(style.padding, d, vis.getSize()); // padding is just the style padding

        if (this.backgroundStyle != null) {
            // default padding for plaque is "1 2", (1 top-and-bottom, 2 left-and-right)
            if (this.backgroundStyle.padding == null) {
                this.backgroundPadding = new Insets(V_BACKGROUND_PADDING, H_BACKGROUND_PADDING, V_BACKGROUND_PADDING,
                        H_BACKGROUND_PADDING);
            } else {
                // Unlike the style padding, background padding is resolved against the font-height
                // square for both references.
                this.backgroundPadding = Insets.makeForStylePadding(this.backgroundStyle.padding, d, d);
            }
            // Only the combined padding is used in size and anchor math; makeLabelBackground and
            // adjustPlaqueBounds add backgroundPadding alone around the text.
            padding = Insets.combine(padding, backgroundPadding);
        }

        angle = style.angle;

        // handle alignments
        if ("outward".equals(style.location)) {
            // For outward location an explicit align is kept as given, otherwise "outward", which
            // getTextAlignments resolves per shape.
            align = style.align == null ? "outward" : style.align;
            valign = style.valign == null ? "outward" : style.valign;
        } else {
            // getAlignString keeps only start, end or outward, so "middle" or an unknown value
            // falls back to the caller's default and then to "middle".
            align = this.getAlignString(style.align, defaultAlign);
            valign = this.getAlignString(style.valign, defaultValign);
        }

        // initialize clip symbol
        clipSymbol = "\u2026";

    }

    /**
     * Stores the array itself; assembleTextFinish applies these to each label afterwards.
     */
    public void addAesthetics(Aesthetic[] aesthetics) {
        this.aesthetics = aesthetics;
    }

    public Aesthetic[] getAesthetics() {
        return aesthetics;
    }

    /**
     * Returns null for null or empty content, and can also return null when text building fails or
     * an outside label lies wholly outside clipBounds.
     */
    public Text makeLabelForContent(TextContent content, Shape parent) {
        if ((content == null) || content.isEmptyString()) {
            return null;
        }

        // find part
        Shape[] parts = parent.getParts();
        // Labels the first child shape whose element part name equals this.part, or the parent
        // itself when none matches or it has no parts.
        Shape part = parent;
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                String pname = parts[i].getElementPart();
                if ((pname != null) && pname.equals(this.part)) {
                    part = parts[i];
                    break;
                }
            }
        }

        // align
        String[] aligns = getTextAlignments(part);
        // These are the per-shape alignments with "outward" already resolved; the align and valign
        // fields are left untouched.
        String align = aligns[0];
        String valign = aligns[1];

        // see which shape to label (callout vs non-callout)
        Shape shapeToLabel = ShapeNearShape.getLabelShape(part, align, valign, positioning, style.location);

        // determine visual width
        Rect bounds = this.calculateBoundsForOutsideLabel(shapeToLabel, content);

        // get size
        double width = bounds.getWidth() - padding.getHorizontal();
        // Clamped because padding can exceed a small element: a shape 3 wide with horizontal
        // padding 4 would give -1.
        if (width < 0) {
            width = 0; // yes it can happen if element is small
        }

        double height = bounds.getHeight() - padding.getVertical();
        if (height < 0) {
            height = 0; // yes it can happen if label table is small
        }

        // Outside labels go through an overflow check unless the collision manager owns placement,
        // in which case they stay tied to their element bounds.
        Text text = this.assembleText(parent, shapeToLabel, new Dim(width, height), content, align, valign);
        if ((text != null) && positioning.equals("outside") && !labelCollisionActive) {
            text = this.makeOutsideLabel(text, content, parent);
        }

        return text;
    }

    /**
     * Resolves "outward" by comparing the coordinate-area center with the part center, with a
     * 10-unit dead zone. Example: center x 200 and part x 150 give 50, so "start"; 195 gives 5, so
     * "middle"; 140 gives -60 against a center of 80, so "end". Other values pass through
     * unchanged.
     */
    private String[] getTextAlignments(Shape part) {
        Point pc = part.getCenter();
        Point cc = (coordinateBounds != null) ? coordinateBounds.getCenter() : null;
        String align = this.align;
        if ("outward".equals(align)) {
            if (cc != null) {
                double tc = cc.getX() - pc.getX();
                if (tc > 10) {
                    align = "start";
                } else if (tc < -10) {
                    align = "end";
                } else {
                    align = "middle";
                }
            } else {
                align = "middle";
            }
        }
        String valign = this.valign;
        if ("outward".equals(valign)) {
            if (cc != null) {
                double tc = cc.getY() - pc.getY();
                if (tc > 10) {
                    valign = "start";
                } else if (tc < -10) {
                    valign = "end";
                } else {
                    valign = "middle";
                }
            } else {
                valign = "middle";
            }
        }
        String[] aligns = new String[] { align, valign };
        return aligns;
    }

    /**
     * Content is built by the inherited makeContentFor from the row values, then laid out like any
     * other content.
     */
    public Text makeLabel(Object[] values, Shape parent) {
        TextContent content = makeContentFor(values, parent);
        return this.makeLabelForContent(content, parent);
    }

    /**
     * Inside labels get the shape bounds. Outside and callout labels get a copy, keeping its
     * origin, sized to the unconstrained label plus padding. Since makeLabelForContent subtracts
     * the padding again, a 40x12 label with padding 4 by 2 gets bounds 44x14 and room of exactly
     * 40x12.
     */
    public Rect calculateBoundsForOutsideLabel(Shape part, TextContent content) {
        Rect bounds = part.getBounds();
        if ((content == null) || content.isEmptyString()) {
            return bounds;
        }

        if ("outside".equals(positioning) || "callout".equals(positioning)) {
            // label can be larger than shape areas
            bounds = bounds.copy();
            Dim d = this.calculateLabelSize(content);
            bounds.setWidth(d.getWidth() + padding.getHorizontal());
            bounds.setHeight(d.getHeight() + padding.getVertical());
        }

        return bounds;
    }

    /**
     * Callout mode uses the wedge placer only for wedge parents; callouts on other shapes fall
     * through to the outside placer.
     */
    private Text assembleText(Shape parent, Shape shapeToLabel, Dim maxTextDim, TextContent content, String align,
            String valign) {
        if ((content == null) || content.isEmptyString()) {
            return null;
        }

        Text text;
        if ("inside".equals(positioning)) {
            text = assembleTextInside(parent, shapeToLabel, maxTextDim, content, align, valign);
        } else if (LabelCallout.isWedgeShape(parent) && "callout".equals(positioning)) {
            // special placement logic for callout labels on wedges
            text = assembleTextWedgeCallout(parent, shapeToLabel, maxTextDim, content, align, valign);
        } else {
            text = assembleTextOutside(parent, shapeToLabel, maxTextDim, content, align, valign);
        }

        return text;
    }

    /**
     * The anchor sits just inside the bounds edge named by each alignment, or at the center for
     * middle. Vertical alignment is swapped because a text valign of "start" puts the label above
     * its anchor, as the outside placer uses it, so a top-anchored inside label needs "end" to
     * hang into the shape.
     */
    private Text assembleTextInside(Shape parent, Shape shapeToLabel, Dim maxTextDim, TextContent content,
            String halign, String valign) {

        double x, y;
        String align = halign;
        String vAlign = valign;
        final Rect bounds = shapeToLabel.getBounds();
        final Point c = shapeToLabel.getCenter();

        if ("start".equals(align)) {
            x = bounds.getX() + padding.left;
        } else if ("end".equals(align)) {
            x = bounds.getX2() - padding.right;
        } else {
            x = c.getX();
        }

        if ("start".equals(vAlign)) {
            y = bounds.getY() + padding.top;
            vAlign = "end";
        } else if ("end".equals(vAlign)) {
            y = bounds.getY2() - padding.bottom;
            vAlign = "start";
        } else {
            y = c.getY();
        }

        return assembleTextFinish(parent, maxTextDim, content, x, y, align, vAlign, false);
    }

    /**
     * The anchor goes on the bounding-box edge or center with no padding, and any start or end
     * becomes "middle", so the text is centered on that point; assembleTextFinish skips the
     * rotation angle for these labels.
     */
    private Text assembleTextWedgeCallout(Shape parent, Shape shapeToLabel, Dim maxTextDim, TextContent content,
            String halign, String valign) {
        double x, y;
        String align = halign;
        String vAlign = valign;
        final Rect bounds = shapeToLabel.getBounds();
        final Point c = shapeToLabel.getCenter();

        if ("start".equals(align)) {
            x = bounds.getX();
            align = "middle";
        } else if ("end".equals(align)) {
            x = bounds.getX() + bounds.getWidth();
            align = "middle";
        } else {
            x = c.getX();
        }

        if ("start".equals(vAlign)) {
            y = bounds.getY();
            vAlign = "middle";
        } else if ("end".equals(vAlign)) {
            y = bounds.getY() + bounds.getHeight();
            vAlign = "middle";
        } else {
            y = c.getY();
        }

        return assembleTextFinish(parent, maxTextDim, content, x, y, align, vAlign, true);
    }

    /**
     * Horizontal alignment is flipped so the text grows away from the shape. With alignEdge
     * "vertical" and a top or bottom placement, the anchor is moved in by the text width so the
     * label lines up with the shape's edge instead. Example: left 100, padding 2, width 40 gives x
     * 142 with align "end", so the text spans 102 to 142.
     */
    private Text assembleTextOutside(Shape parent, Shape shapeToLabel, Dim maxTextDim, TextContent content,
            String halign, String valign) {

        double x, y;
        String align = halign;
        String vAlign = valign;
        final Rect bounds = shapeToLabel.getBounds();
        final Point c = shapeToLabel.getCenter();

        if ("start".equals(align)) {
            if ("vertical".equals(alignEdge)) {
                // only useful for aligning to top/bottom of a wedge
                if (!"middle".equals(vAlign)) {
                    x = bounds.getX() + padding.left + maxTextDim.getWidth();
                } else {
                    // don't apply extra padding for vertical-middle zig because bounds is autoextended to include full
                    // radius
                    x = bounds.getX() - padding.right;
                }
            } else {
                x = bounds.getX() - padding.right;
            }
            align = "end";
        } else if ("end".equals(align)) {
            if ("vertical".equals(alignEdge)) {
                if (!"middle".equals(vAlign)) {
                    x = bounds.getX() + bounds.getWidth() - padding.right - maxTextDim.getWidth();
                } else {
                    x = bounds.getX() + bounds.getWidth() + padding.left;
                }
            } else {
                x = bounds.getX() + bounds.getWidth() + padding.left;
            }
            align = "start";
        } else {
            x = c.getX();
        }

        // Same scheme on the vertical axis for alignEdge "horizontal": a label beside the shape
        // (align no longer middle) is anchored one text height below the top plus padding, so its
        // top lines up with the shape's top.
        if ("start".equals(vAlign)) {
            if ("horizontal".equals(alignEdge)) {
                if (!"middle".equals(align)) {
                    y = bounds.getY() + padding.top + maxTextDim.getHeight();
                } else {
                    y = bounds.getY() - padding.bottom;
                }
            } else {
                y = bounds.getY() - padding.bottom;
            }
        } else if ("end".equals(vAlign)) {
            if ("horizontal".equals(alignEdge)) {
                if (!"middle".equals(align)) {
                    y = bounds.getY() + bounds.getHeight() - padding.bottom - maxTextDim.getHeight();
                } else {
                    y = bounds.getY() + bounds.getHeight() + padding.top;
                }
            } else {
                y = bounds.getY() + bounds.getHeight() + padding.top;
            }
        } else {
            y = c.getY();
        }

        return assembleTextFinish(parent, maxTextDim, content, x, y, align, vAlign, false);
    }

    /**
     * Shared tail of all placers: it picks the clip symbol, rotates about the anchor, builds and
     * possibly re-clips the text, applies aesthetics, adds the angle offset and tags the row.
     */
    private Text assembleTextFinish(Shape parent, Dim maxTextDim, TextContent content, double x, double y,
            String align, String vAlign, boolean isWedgeCallout) {
        // "middleOfFirstLine" is placed as plain middle here.
        if ("middleOfFirstLine".equals(vAlign)) {
            vAlign = "middle";
        }

        // determine clip symbol
        this.clipSymbol = determineClipSymbol(content);

        // set up angle:
        Affine tr = null;
        double angle = 0;
        // The rotation pivots on the anchor point, so the label turns in place around where the
        // placer put it.
        if ((this.angle != null) && !isWedgeCallout) {
            // if an angle is specified, AND if it is not a wedge callout, use it to rotate label
            angle = this.getAngle(parent, this.angle);
            tr = Affine.makeRotation(angle, x, y);
        }

        // For inside labels the room becomes the bounding box of the rotated room, so an angled
        // label can use the extra extent. Height is left alone when Axis reports reduced
        // tick-label height. This changes maxTextDim in place.
        if ("inside".equals(positioning)) {
            // stretch maxTextDim.height to accomodate the angle
            Rect rotBounds = Shape.transformBounds(Rect.makeRectFromDim(maxTextDim), tr);
            if (!Axis.isTickLabelHeightReduced()) {
                maxTextDim.setHeight(rotBounds.getHeight());
            }
            maxTextDim.setWidth(rotBounds.getWidth());
        }

        Text text = buildText(maxTextDim, content, align, vAlign, x, y);
        if (text == null) {
            return null;
        }

        // When numeric text clipped down to a hash placeholder, reduceToFit builds shorter content
        // and the text is rebuilt. The full original text is kept and wasClipped is set again when
        // the rebuilt text differs from it.
        if (text.wasClipped && isClippedNumeric(text.getText())) {
            String tmp = content.getText();

            TextContent clippedContent = text.reduceToFit(content, vis.getVisContext());
            text = buildText(maxTextDim, clippedContent, align, vAlign, x, y);
            if (text == null) {
                return null;
            }
            String result = text.getText();
            if (!result.equals(tmp)) {
                text.setOriginalText(tmp);
                text.wasClipped = true;
            }
        }

        // Each aesthetic is applied with the data row of the parent's first row, so this needs
        // data to be non-null whenever aesthetics are set and the parent has rows.
        if ((this.aesthetics != null) && (parent.getRows() != null)) {
            for (Aesthetic aesthetic : this.aesthetics) {
                aesthetic.apply(text, data.rows[parent.getRows()[0]]);
            }
        }

        // A zero angle needs only the rotation. For other angles, the offset from
        // getOffsetForLabelAngle is added as a second transform update after the rotation.
        if (tr != null) {
            if (angle == 0) {
                text.updateTransform(tr);
            } else {
                Point tran = getOffsetForLabelAngle(text, angle, positioning, this.align, this.valign, maxTextDim);
                text.updateTransform(tr);
                // can't use text.moveBy() to translate, since we are update transformation matrix so
                // "x" and "y" are not updated by method. moveBy() will have no effect.
                tr = Affine.makeIntTransform(tran.getX(), tran.getY());
                text.updateTransform(tr);
            }
        }

        // Only the first row of the parent is recorded on the label.
        if (parent.getRows() != null) {
            text.setRow(parent.getRows()[0]);
        }

        return text;

    }

    /**
     * Only the exact strings "#" and "###" count; partly clipped digits return false.
     */
    private boolean isClippedNumeric(String clippedText) {
        return clippedText.equals("#") || clippedText.equals("###");
    }

    /**
     * Outside and callout text is kept as built; fit, stretch and plain inside labels are then
     * resized against the room, with fit taking precedence over stretch. A null from any step
     * yields null.
     */
    private Text buildText(Dim maxTextDim, TextContent content, String align, String vAlign, double x, double y) {
        Text text;
        if ((content == null) || content.isEmptyString()) {
            return null;
        }
        text = ItemBuilder.makeText(content, x, y, align, vAlign, font, style, backgroundStyle, maxTextDim,
                allowClip(), clipSymbol, shapingInfo, vis.getVisContext().getTooltipsForTruncatedText());
        if (text == null) {
            return null;
        }
        if (fit) {
            text = text.sizeToFit(maxTextDim, allowClip());
        } else if (stretch) {
            text = text.stretchToFit(maxTextDim);
        } else if ("inside".equals(positioning)) {
            text = text.fitInside(maxTextDim);
        }
        if (text == null) {
            return null;
        }
        return text;
    }

    /**
     * Only exact quarter turns (+π/2 or -π/2) get an offset; every other angle returns (0,0). For
     * -π/2, valign start and end are swapped first and the x offset is negated at the end. The
     * result is returned with components exchanged: the Point's x is yOffset. Example, inside with
     * middle/middle, width 30 and height 10: x becomes 15 and then 0, y becomes -5, so the Point
     * is (-5, 0).
     */
    public Point getOffsetForLabelAngle(Text text, double angle, String positioning, String align, String valign,
            Dim maxDim) {
        double xOffset = 0;
        double yOffset = 0;

        if ((angle != Math.PI / 2) && (angle != -Math.PI / 2)) {
            return new Point(0, 0);
        }

        if (angle < 0) {
            if ("end".equals(valign)) {
                valign = "start";
            } else if ("start".equals(valign)) {
                valign = "end";
            }
        }

        if ("outside".equals(positioning)) {
            if ("start".equals(align)) {
                yOffset = text.getHeight();
            } else if ("end".equals(align)) {
                xOffset -= text.calculateTextWidth();
            } else if ("middle".equals(align)) {
                xOffset -= text.calculateTextWidth() / 2;
            }

            if ("start".equals(valign)) {
                // don't need to do anything
            } else if ("end".equals(valign)) {
                xOffset += text.calculateTextWidth();
                yOffset += text.getHeight();
            } else if ("middle".equals(valign)) {
                xOffset += text.calculateTextWidth() / 2;

                if ("start".equals(align)) {
                    yOffset -= text.getHeight();
                }
            }
        } else {
            if ("start".equals(align)) {
                yOffset = text.getHeight();
            } else if ("end".equals(align)) {
                xOffset = text.calculateTextWidth();
            } else if ("middle".equals(align)) {
                xOffset = text.calculateTextWidth() / 2;
            }

            if ("start".equals(valign)) {
                // don't need to do anything
            } else if ("end".equals(valign)) {
                xOffset -= text.calculateTextWidth();
                yOffset -= text.getHeight();
            } else if ("middle".equals(valign)) {
                yOffset -= text.getHeight() / 2;
                xOffset -= text.calculateTextWidth() / 2;
            }

            // Inside labels never shift left by more than the room width.
            if (xOffset < -maxDim.getWidth()) {
                xOffset = -maxDim.getWidth();
            }
        }

        if (angle < 0) {
            xOffset = -xOffset;
            if (xOffset < -maxDim.getWidth()) {
                xOffset = -maxDim.getWidth();
            }
        }

        return (new Point(yOffset, xOffset));
    }

    private boolean allowClip() {
        // never clip outside labels when label collision handling is active.
        if ("outside".equals(positioning) && labelCollisionActive) {
            return false;
        }
        // Outside this case, clipping is allowed only when neither fit nor stretch resizes the
        // text.
        return ((fit || stretch) == false);
    }

    /**
     * Numeric angles are degrees converted to radians (90 gives about π/2); any other non-null
     * value asks the part for its tangent angle at the producer's align and valign.
     */
    private double getAngle(Shape part, Object angle) {
        if (angle == null) {
            return 0;
        }

        if (BasicFactory.isNumber(angle)) {
            return ((Number) angle).doubleValue() * Math.PI / 180.0;
        }

        return part.getTangentAngle(this.align, this.valign);
    }

    /**
     * Lays the label out in a transposed rectangle (x and y swapped, width and height swapped) and
     * then turns it a quarter turn. The transform keeps the rotation terms of -π/2 but replaces
     * its last translation term with the part height rounded by MathUtil.r3.
     */
    public Text makeRotatedLabel(TextContent content, Shape part) {
        if ((content == null) || content.isEmptyString()) {
            return null;
        }

        // create non-rotated label, then rotate it

        Shape aPart = ShapeFactory2.CreateRect(part.getY(), part.getX(), part.getHeight(), part.getWidth());
        Text text = this.makeLabelForContent(content, aPart);
        if (text == null) {
            return null;
        }

        // Copies the part's snap setting onto the label.
        text.setSnap(part.getSnap());

        Affine tr = Affine.makeRotation(-Math.PI / 2, 0, 0);
        tr = new Affine(tr.m00, tr.m01, tr.m02, tr.m10, tr.m11, MathUtil.r3(part.getHeight()).doubleValue());
        text.setTransform(tr);

        return text;
    }

    /**
     * makeSimpleLabel() provides a public interface to make a label for a caller that knows what it is doing.
     */
    public Text makeSimpleLabel(TextContent content, Shape part) {
        return this.makeLabelForContent(content, part);
    }

    /**
     * makeSimpleRotatedLabel() provides a public interface to make a rotated label for a caller that knows what it is
     * doing.
     */
    public Text makeSimpleRotatedLabel(TextContent content, Shape part) {
        return this.makeRotatedLabel(content, part);
    }

    /**
     * Static helper: for example "top" or "middle" with default "end" gives "end", and with no
     * default gives "middle".
     */
    private static String getAlignString(String val, String defaultAlign) {
        if ("start".equals(val) || "end".equals(val) || "outward".equals(val)) {
            return val;
        }
        if (defaultAlign != null) {
            return defaultAlign;
        }
        return "middle";
    }

    /**
     * Measures the label at origin with no alignment or background. Example key: non-categorical
     * "Sales" with limits 100 by 20 gives "falseSales100.0|20.0". A null Text is reported as a 0x0
     * size and is not cached, so it is measured again next time.
     */
    public Dim calculateConstrainedLabelSize(TextContent content, Dim maxDim /* can contain INF values */) {
        if ((content == null) || content.isEmptyString()) {
            return new Dim(0, 0);
        }

        Dim size = null;
        String key = this.isCategorical + content.getText() + maxDim.getWidth() + "|" + maxDim.getHeight();

        if (labelSizeCache != null) {
            size = labelSizeCache.get(key);
        } else {
            labelSizeCache = new HashMap<String, Dim>();
        }

        if (size == null) {
            Text text = ItemBuilder.makeText(content, 0, 0, null, null, font, style, null, maxDim, this.allowClip(),
                    clipSymbol, shapingInfo, vis.getVisContext().getTooltipsForTruncatedText());
            if (text != null) {
                size = new Dim(text.calculateTextWidth(), text.getHeight());
                labelSizeCache.put(key, size);
            } else {
                size = new Dim(0, 0); // caller uses null as an indicator that last lable did not fit, but doesn't care
                                      // if size
                                      // is 0
            }
        }

        return size;
    }

    /**
     * Double.MAX_VALUE in both directions means no constraint, which
     * calculateBoundsForOutsideLabel relies on for outside sizes.
     */
    public Dim calculateLabelSize(TextContent content) {
        return this.calculateConstrainedLabelSize(content, new Dim(Double.MAX_VALUE, Double.MAX_VALUE));
    }

    /**
     * Returns null when there is no background style. Otherwise the plaque is the label bounds
     * grown by backgroundPadding alone, which the constructor always sets along with
     * backgroundStyle, and it shares the label's transform.
     */
    public Shape makeLabelBackground(Shape labelShape, Shape elementShape) {

        if (this.backgroundStyle == null) {
            return null;
        }

        Rect bounds = getLabelBounds(labelShape);

        Shape rect =
                ItemBuilder.makeRectangle(bounds.getX() - backgroundPadding.left, bounds.getY() - backgroundPadding.top,
                        bounds.getWidth() + backgroundPadding.left + backgroundPadding.right,
                        bounds.getHeight() + backgroundPadding.top + backgroundPadding.bottom, this.backgroundStyle);

        if (labelShape.getTransform() != null) {
            rect.setTransform(labelShape.getTransform());
        }
        // set stroke, opacity, etc, filled
        rect = StyleBuilder.modifyShapeStyle(rect, this.backgroundStyle);

        // With no fill given, a fully transparent fill (alpha 0) is written into backgroundStyle
        // itself, so it stays set for every later plaque from this producer.
        if (this.backgroundStyle.fill == null) {
            // set a fully transparent fill
            JSONObject color = BasicFactory.createJSONObject();
            BasicFactory.put(color, "a", 0);
            ColorSpec spec = (ColorSpec) SpecUtil.createSpecObject(color, "ColorSpec");
            this.backgroundStyle.fill = spec;
            StyleBuilder.setFilled(rect, this.backgroundStyle);
        }

        if (elementShape.getRows() != null) {
            rect.setRow(elementShape.getRows()[0]);
        }
        return rect;
    }

    /**
     * labelShape must be a Text. Angled labels use their non-transformed bounds; others have any
     * transform applied to their bounds by hand.
     */
    private Rect getLabelBounds(Shape labelShape) {

        // rotated text has incorrect bound, we need to use nonTransformedBounds() method
        StyleSpec style = ((Text) labelShape).style;
        if (style != null && style.angle != null) {
            return ((Text) labelShape).getNonTransformedBounds();
        }

        Rect bounds = labelShape.getBounds();

        // Not using transformedBounds() here.
        if (labelShape.getTransform() != null) {
            bounds = Shape.transformBounds(bounds, labelShape.getTransform());
        }
        return bounds;
    }

    /**
     * Requires a background style, since backgroundPadding is read without a check. Rect plaques
     * are resized to the padded label bounds; path plaques only get the x and y of a rectangle
     * built at those bounds; other types are left alone.
     */
    public void adjustPlaqueBounds(Shape labelShape, Shape plaqueShape) {

        Rect bounds = labelShape.getBounds();

        if (ShapeType.rect == plaqueShape.getType()) {
            plaqueShape.setX(bounds.getX() - backgroundPadding.left);
            plaqueShape.setY(bounds.getY() - backgroundPadding.top);
            plaqueShape.setWidth(bounds.getWidth() + backgroundPadding.left + backgroundPadding.right);
            plaqueShape.setHeight(bounds.getHeight() + backgroundPadding.top + backgroundPadding.bottom);

        } else if (ShapeType.path == plaqueShape.getType()) {
            Shape rect =
                    ItemBuilder.makeRectangle(bounds.getX() - backgroundPadding.left,
                            bounds.getY() - backgroundPadding.top,
                            bounds.getWidth() + backgroundPadding.left + backgroundPadding.right,
                            bounds.getHeight() + backgroundPadding.top + backgroundPadding.bottom, this.backgroundStyle);

            ((Path) plaqueShape).setX(((Path) rect).getX());
            ((Path) plaqueShape).setY(((Path) rect).getY());
        }

    }

    /**
     * Grows only the combined padding, so it affects labels built afterwards, not ones already
     * made; the style argument need not be this producer's style.
     */
    public void addPaddingForOutline(StyleSpec style) {
        Dim d = new Dim(this.font.getHeight(), this.font.getHeight());
        Insets outlinePadding = getOutlinePadding(d, style.stroke, style.outline, style.outlineMethod);
        this.padding = Insets.combine(padding, outlinePadding);
    }

    /**
     * Stroke width is resolved against the font height, defaulting to 1 if it cannot be converted.
     * "inside" outlines pad by the full width on each side, others by half: width 4 gives 4 or 2.
     * An outline with no stroke width gives 0.5.
     */
    private static Insets getOutlinePadding(Dim defaultDim, StrokeSpec stroke, Object outlineSpec, String outlineMethod) {
        Insets outlinePadding = Insets.NONE;

        if ((stroke != null) && (stroke.width != null)) {
            Double length = UnitConverter.convertLength(stroke.width, defaultDim.getHeight(), defaultDim.getHeight());
            if (length == null) {
                length = 1d;
            }

            if ("inside".equals(outlineMethod)) {
                outlinePadding = new Insets(length, length, length, length);
            } else {
                outlinePadding = new Insets(length / 2, length / 2, length / 2, length / 2);
            }
        } else if (outlineSpec != null) {
            outlinePadding = new Insets(0.5, 0.5, 0.5, 0.5);
        }
        return (outlinePadding);
    }

    // If a label placed outside exceeds the clip bounds, re-align it inside
    // the visible part of its bounds, expanded by the padding.
    private Text makeOutsideLabel(Text text, TextContent content, Shape parent) {

        // Compares the label's own bounds, before any transform, with clipBounds.
        Rect textBounds = text.getBounds();
        Rect containBounds = this.clipBounds;
        if ((containBounds != null) && !containBounds.containsRect(textBounds)) {
            Rect intersection = textBounds.makeIntersection(containBounds);
            if (intersection == null) {
                // no need to draw such label
                return null;
            }

            // The visible part is grown by padding, so the inside layout, which subtracts padding
            // again, gets exactly the visible area as room.
            Rect falseLabelBounds = padding.expandRectBy(intersection);

            Shape rect = ShapeFactory2.CreateRect(falseLabelBounds.getX(), falseLabelBounds.getY(),
                    falseLabelBounds.getWidth(), falseLabelBounds.getHeight());
            // Later steps read this rect's rows for aesthetics and the label row, so it takes the
            // parent's info.
            rect.copyInfoFrom(parent);

            // re-layout
            this.positioning = "inside";
            // Alignment is reversed so the inside layout puts the text on the same side the
            // outside label used; the inner call is in inside mode, so it does not come back here.
            this.align = Alignment.getReverseAlignment(this.align);
            this.valign = Alignment.getReverseAlignment(this.valign);
            Text ret = this.makeLabelForContent(content, rect);
            this.positioning = "outside";
            this.align = Alignment.getReverseAlignment(this.align);
            this.valign = Alignment.getReverseAlignment(this.valign);

            return ret;
        }

        return text;
    }

    public final void setBounds(Rect clipBounds, Rect coordinateBounds) {
        this.clipBounds = clipBounds;
        this.coordinateBounds = coordinateBounds;
    }

    /**
     * Returns the resolved mode, not the raw location: "stretch" or "fit" report "inside" and
     * "outward" reports "outside".
     */
    public final String getLocation() {
        return this.positioning;
    }

    /**
     * Returns the extent as given when either it or padding is null. Example: extent 50x12 with
     * padding 4 by 2 gives 59x14.
     */
    public Dim getExtentAdjustedForAlignment(Dim extent) {
        if ((extent == null) || (padding == null)) {
            return extent;
        }

        double length = extent.getWidth() * TEXT_WIDTH_PADDING;

        double width = length + padding.getHorizontal();
        double height = extent.getHeight() + padding.getVertical();
        return (new Dim(width, height));
    }

    public boolean getTooltipsForTruncatedText() {
        return vis.getVisContext().getTooltipsForTruncatedText();
    }

    public final Insets getPadding() {
        return padding;
    }

    public final void setPadding(Insets padding) {
        this.padding = padding;
    }

    /**
     * Reads the first content part, so content must have at least one part; assembleTextFinish
     * only calls this for non-empty content.
     */
    protected String determineClipSymbol(TextContent content) {
        // we use only first text content part, which includes label formatInfo.
        // formatInfo is local var which contains precision and base uom setting,
        // may be null, so check
        TextContentPart textContentPart = content.getContent().get(0);
        FormatInfo formatInfo = textContentPart.getFormatInfo();

        // Numeric values handled by a custom number formatter always clip with an ellipsis.
        if (formatInfo != null && formatInfo.isNumeric()
                && this.vis.getVisContext().formatContext.hasCustomNumberFormatter()) {
            return "\u2026";
        }

        // Ellipsis for categorical non-numeric values, for a non-empty specified formatter, or for
        // a unit other than RATIO; otherwise "#". A plain unformatted number therefore clips to a
        // hash, which isClippedNumeric then picks up to trigger reduceToFit.
        if (isCategorical && (formatInfo == null || !formatInfo.isNumeric())
                || (formatInfo != null && ((formatInfo.getSpecifiedFormatter() != null && !formatInfo
                        .getSpecifiedFormatter().isRAVEFormatterEmpty()) || (formatInfo.getUnit() != null && !formatInfo
                                .getUnit().name.equals(Unit.RATIO.name))))) {
            return "\u2026";
        } else {
            return "#";
        }
    }

}
