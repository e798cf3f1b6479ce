/*
 * Node of the old legend layout tree. A frame holds a style, outer bounds from the spec, child
 * layoutables and a layout strategy, and records the rectangle the layout assigns it plus a
 * continued area where content overflowed. setUp must run before layout, in a fixed order:
 * preferred size, layout method, positional bounds, then addContent. layoutWithBounds later
 * assigns bounds and runs the layout, or clears bounds for the whole subtree once any sibling has
 * a continued area. Static and instance helpers shrink rectangles for padding and stroke width and
 * build the drawn border shape as scene JSON.
 */
package com.ibm.vis.engine.internal.oldlegends;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.oldlegendlayout.OldContentLayout;
import com.ibm.vis.engine.internal.oldlegendlayout.OldContentLayoutFactory;
import com.ibm.vis.engine.internal.oldlegendlayout.OldLayoutable;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.spec.StyleSpec;

import java.util.ArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class OldContentFrame implements OldLayoutable {
    /**
     * Inset on each side used when a style has an outline but no inside-drawn stroke width.
     */
    private static final double RECT_STROKE_FUDGE_FACTOR = 0.5;
    private static final String FILL_TRANSPARENT = "transparent";

    private StyleSpec style;
    private Bounds outerBounds;
    private final ArrayList<OldLayoutable> contents = new ArrayList<OldLayoutable>();
    private OldContentLayout layoutMethod;
    /**
     * Rectangle assigned by layout, relative to the parent frame's bounds; null means this frame
     * received no space.
     */
    private Rect bounds;
    /**
     * Where overflowed content continues; a zero width or height means there is none (see
     * hasContinuedArea).
     */
    private Rect continuedArea = new Rect(0, 0, 0, 0);
    private Dim preferredSize;
    private boolean resizeToFit;
    private OldContentFrame parentContainer;
    /**
     * Null means the preferred size is also the minimum.
     */
    private Dim minimumSize = null;

    public final Bounds getOuterBounds() {
        return outerBounds;
    }

    public final void setOuterBounds(Bounds newOuterBounds) {
        outerBounds = newOuterBounds;
    }

    public final StyleSpec getStyle() {
        return style;
    }

    public final void setStyle(StyleSpec newStyle) {
        style = newStyle;
    }

    public final Dim getPreferredSize() {
        return preferredSize;
    }

    /** whether the outer bounds define a position */
    public boolean isDefinedPositionalBounds() {
        // outerBounds must be set before this is called.
        return getOuterBounds().isDefinedPositionalBounds();
    }

    /**
     * This method calculates the overall required extent for all content inside the frame.
     */

    public Dim calculateExtent(Dim provideExtent) {
        Rect outerBoundsRect = getBoundsRect(provideExtent);

        // With no usable outer bounds the whole provided extent is taken.
        if (outerBoundsRect == null)
            return provideExtent;
        else
            return outerBoundsRect.getExtent();
    }

    public Rect getBoundsRect(Dim provided) {
        if (outerBounds.isDefined()) {
            // make a temporary rectangle from the outer bounds rectangle. the provided is the content extent.
            Rect rect = outerBounds.getRect(provided);
            // Undefined outer bounds, or a rect that cannot be resolved against the provided
            // extent, both give null.
            if (rect == null)
                return null;
            // create a new rectangle out of the rect with the coordinates x,y and width,height
            return new Rect(rect.x, rect.y, rect.width, rect.height);
        }
        return null;
    }


    public Rect getPaddedBounds(Rect bounds) {
        Object padding = null;
        if (style != null) {
            padding = style.padding;
        }

        // Padding is resolved against the rectangle's own extent, then the stroke inset is removed
        // from what is left; with no style, padding is null.
        bounds = getInnerStrokeBounds(Insets.makeForStylePadding(padding, bounds.getExtent(), bounds.getExtent()).insetRect(bounds));
        return bounds;
    }

    public static Rect getOuterStrokeBounds(Rect bounds, StyleSpec rectStyle) {
        if (rectStyle != null) {
            // An inside stroke with a width shrinks each side by half that width; for example,
            // width 4 on a 100x20 rect at (0,0) gives a 96x16 rect at (2,2). A width that cannot
            // be converted counts as 1.
            if (rectStyle.stroke != null && rectStyle.stroke.width != null && "inside".equals(rectStyle.outlineMethod)) {

                Double sw = UnitConverter.convertLength(rectStyle.stroke.width, bounds.height, bounds.height);

                if (sw == null) {
                    sw = 1.0;
                }

                bounds = new Insets(sw / 2, sw / 2, sw / 2, sw / 2).insetRect(bounds);

            } else {
                // Otherwise any outline shrinks each side by the fixed 0.5.
                if (rectStyle.outline != null) {
                    bounds = new Insets(RECT_STROKE_FUDGE_FACTOR, RECT_STROKE_FUDGE_FACTOR, RECT_STROKE_FUDGE_FACTOR, RECT_STROKE_FUDGE_FACTOR).insetRect(bounds);
                }
            }
        }
        return bounds;
    }

    public Rect getInnerStrokeBounds(Rect r) {
        if (style == null) {
            return r;
        }

        return Insets.makeForStyleStroke(style.stroke, style.outline, r.getExtent(), r.getExtent(), style.outlineMethod).insetRect(r);
    }

    public final void setUp(Dim containerExtent) {
        // addContent runs last, after the preferred size, the layout method and any positional
        // bounds are set.
        computePreferredSize(containerExtent);
        setLayoutMethod();
        processOuterBounds(containerExtent);
        addContent();
    }

    protected void processOuterBounds(Dim containerExtent) {
        /**
         * An outer container can have positional bounds (x,y,width,height) taken from the grammar.
         */
        if (isDefinedPositionalBounds()) {
            setBounds(outerBounds.getRect(containerExtent));
        }
    }

    protected void setLayoutMethod() {
        // A layout set earlier through setLayout is kept; the factory default is used only when
        // none was set.
        if (layoutMethod == null) {
            setLayout(OldContentLayoutFactory.makeLayout(null));
        }
    }

    protected void computePreferredSize(Dim containerExtent) {
        setPreferredSize(calculateExtent(containerExtent));
    }

    protected void addContent() {
        // override if need be
        return;
    }

    /**
     * Adds the drawn bounds shape for the given extent to the items and returns its JSON.
     */

    protected static JSONObject makeDrawnBounds(JSONArray items, Dim dim, StyleSpec style, Point translation,
            String id, Coordinates hostCoords) {

        
        final Shape shape;
        // In polygonal host coordinates the x positions come from the ticks of the host's second
        // axis, mapped into dim.
        if (hostCoords != null && hostCoords.isPoylgonal(id)) {

            double ticksX[] = Tick.getTicksLocation(hostCoords.axes[1].getTicks(), dim, false);
            double yLocation[] = new double[ticksX.length];

            // polygonal coordinates: the outline follows the tick positions on a flat baseline
            for (int i = 0; i < yLocation.length; i++) {
                yLocation[i] = 0.0;
            }
            shape = ItemBuilder.makePoly(ticksX, yLocation, style);

        } else {
            shape = ItemBuilder.makeRectangle(0, 0, dim.getWidth(), dim.getHeight(), style);
        }
        // With host coordinates, the shape is passed to modifyShape together with the extent;
        // without them it is used as built.
        Shape transposed = hostCoords != null ? hostCoords.modifyShape(shape, dim) : shape;
        transposed.setID(id);
        // With no style the shape keeps its geometry but has its fill and outline cleared.
        if (style == null) {
            transposed.fill = null;
            transposed.outline = null;
        }

        JSONObject result = transposed.toJSON();

        if (translation != null)
            translation.translate(result);

        BasicFactory.add(items, result);
        return result;

    }

    /**
     * Shifts translation in place by the slack between the rendition and the occupied extent; for
     * example, width 200 with 150 occupied adds 25 to x for align middle and 50 for end.
     */
    protected void translateByStyle(Point translation, Dim renditionDim) {
        if (style != null) {
            Dim preferredRendition = determineOccupiedExtent(renditionDim);

            if ("middle".equals(style.align))
                translation.x += (renditionDim.width - preferredRendition.width) / 2.0;
            if ("end".equals(style.align))
                translation.x += (renditionDim.width - preferredRendition.width);
            if ("middle".equals(style.valign))
                translation.y += (renditionDim.height - preferredRendition.height) / 2.0;
            if ("end".equals(style.valign))
                translation.y += (renditionDim.height - preferredRendition.height);
        }
    }

    private boolean hasOutlineStroke() {
        if (style != null) {
            if (style.stroke != null && style.stroke.width != null) {
                return UnitConverter.convertLength(style.stroke.width, null, null) > 0;
            } else if (style.outline != null) {
                return true;
            }
        }
        return false;
    }

    public void createShapesInScene(JSONArray drawnShapes, String id_base, Rect drawnInsets) {
        // if need be, do more beforehand in addContent()
    }

    public void add(OldContentFrame content) {
        contents.add(content);
        // The parent link is what determineOccupiedExtent, getTranslatedBounds and the sibling
        // check read.
        content.parentContainer = this;
    }

    public final Rect getBounds() {
        return bounds;
    }

    public final Rect getContinuedArea() {
        return continuedArea;
    }

    public final OldLayoutable getParent() {
        return parentContainer;
    }

    public void layoutWithBounds(Rect containorBounds) {
        setBounds(containorBounds);

        // Once any child of the parent, this frame included, has a continued area, this frame and
        // its whole subtree get null bounds and take no space.
        if (bounds != null && !hasSiblingWithContinuedAreaSet()) {
            layoutMethod.layout(this);
            if (resizeToFit) {
                // resizeToFit only trims the bounds to what the layout used and never grows them;
                // for example, 80x30 used within 100x20 bounds gives 80x20.
                double resizedWidth = Math.min(layoutMethod.usedWidth, bounds.width);
                double resizedHeight = Math.min(layoutMethod.usedHeight, bounds.height);
                setBounds(new Rect(bounds.x, bounds.y, resizedWidth, resizedHeight));
            }
        } else {
            setBounds(null);
            for (OldLayoutable child : getChildren()) {
                child.layoutWithBounds(null);
            }
        }
    }

    public boolean hasSiblingWithContinuedAreaSet() {
        if (parentContainer != null) {
            for (OldLayoutable sibling : parentContainer.getChildren()) {
                if (sibling.hasContinuedArea())
                    return true;
            }
        }
        return false;
    }

    public final void setBounds(Rect newBounds) {
        bounds = newBounds;
    }

    public final void setContinuedArea(Rect newContinuedArea) {
        continuedArea = newContinuedArea;
    }

    public final void setPreferredSize(Dim newPreferredSize) {
        // Only checked when assertions are enabled; getMinimumSize relies on this value being set.
        assert newPreferredSize != null;
        preferredSize = newPreferredSize;
    }

    public final void setMinimumSize(Dim minimumSize) {
        this.minimumSize = minimumSize;
    }

    public Dim getMinimumSize() {
        // Without an explicit minimum, a new Dim copied from the preferred size is returned, so
        // setUp must have run first.
        return minimumSize == null ? new Dim(preferredSize.width, preferredSize.height) : minimumSize;
    }

    public final ArrayList<OldLayoutable> getChildren() {
        return contents;
    }

    public boolean hasContinuedArea() {
        // Both dimensions must be non-zero; a strip of zero width counts as no continued area.
        return continuedArea.width != 0 && continuedArea.height != 0;
    }

    public final void setResizeToFit(boolean newResizeToFit) {
        resizeToFit = newResizeToFit;
    }

    public Rect getTranslatedBounds() {
        if (bounds != null) {
            Rect translatedBounds = new Rect(bounds.x, bounds.y, bounds.width, bounds.height);

            if (parentContainer != null) {
                // Offsets from the parent chain are added; a parent with null bounds adds nothing,
                // and neither does any ancestor above it.
                Rect parentRect = parentContainer.getTranslatedBounds();
                if (parentRect != null) {
                    translatedBounds.x += parentRect.x;
                    translatedBounds.y += parentRect.y;
                }
            }
            return translatedBounds;
        }
        return null;
    }

    public Dim determineOccupiedExtent(Dim providedDim) {
        // Starts from the extent the layout used, then clamps it by the parent's bounds and by
        // providedDim; for example, 120x40 used, a 100x60 parent and 110x30 provided give 100x30.
        Dim result = layoutMethod.determineOccupiedExtent();

        if (parentContainer != null && parentContainer.bounds != null) {
            Dim parentExtent = parentContainer.bounds.getExtent();

            result.width = Math.min(result.width, parentExtent.width);
            result.height = Math.min(result.height, parentExtent.height);
        }

        if (providedDim != null) {
            result.width = Math.min(result.width, providedDim.width);
            result.height = Math.min(result.height, providedDim.height);
        }

        return result;
    }

    @Override
    public void resetLayout() {
        // Bounds go to null and the continued area back to empty through the whole subtree, so the
        // next layoutWithBounds starts fresh; a layout method must already be set.
        continuedArea = new Rect(0, 0, 0, 0);
        bounds = null;
        layoutMethod.resetLayout();
        for (OldLayoutable child : getChildren()) {
            child.resetLayout();
        }
    }

    public final void setLayout(OldContentLayout layout) {
        this.layoutMethod = layout;
    }
}
