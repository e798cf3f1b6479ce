package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.SymbolShapeSpec;
import com.ibm.vis.spec.internal.SymbolSpec;

/**
 * Collection of {@link SwatchLabel} and {@link ElementSwatch} for a particular
 * entry in a legend. This computes the sizes of the children and allows the label
 * and swatch sizes to be modified.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class SwatchLegendEntry
{
    //The VisContext object to help with the default font size
    private final VisContext visContext;

    //The legend specification
    private final LegendSpec legendSpec;

    /**
     * These paddings are set by layout() and must be set before computeLayout runs.
     */
    private Insets legendEntryPadding;
    private Insets swatchPadding;
    private Insets swatchBoxPadding;
    private Insets labelPadding;
    private double fontSize;

    //Extent for entire legend entry
    private Rect legendEntryRect;

    //Extent for the box outlining the swatch
    private Rect swatchBoxRect;

    //Extent for the swatch itself
    private Rect swatchRect;

    //Extent for the label
    private Rect labelRect;

    //The location and size of the region including the over-size symbol
    private Rect oversizeRect;

    //The symbol definition for the swatch
    private SymbolShapeSpec swatchSymbol;

    /**
     * id for the group containing the entire symbol
     */
    protected static final String SWATCHLEGENDENTRY_ENTRY = "legendentry_entry9238749274";

    /**
     * id for the group containing the swatch box
     */
    protected static final String SWATCHLEGENDENTRY_SWATCHBOX = "legendentry_swatchBox9238749274";

    /**
     * id for the label rect
     */
    protected static final String SWATCHLEGENDENTRY_LABEL = "legendentry_label9238749274";

    /**
     * id for special symbol that is shown when the swatch is too large
     */
    protected static final String SWATCHLEGENDENTRY_TOO_LARGE_SYMBOL = "legendentry_tooLargesymbol9238749274";

    // A helper object to create the different representations of the swatch
    private final ElementSwatch elementSwatch;

    //Utility object for the label
    private final SwatchLabel swatchLabel;

    //Size restrictions for this swatch
    private final SwatchSizer sizer;

    /**
     * Unlike the other paddings, entry padding defaults to a nonzero value. makeStyleSpec also
     * writes it back into the style.
     */
    protected static final double DEFAULT_LEGEND_ENTRY_PADDING = 2.5;

    /**
     * Constructor for the entry
     * @param visContext The VisContext object, used to help determine fonts
     * @param legendSpec The spec for the legend
     * @param elementSwatch The element swatch object
     * @param swatchLabel The label
     * @param sizer The sizer for this object
     */
    SwatchLegendEntry(VisContext visContext, LegendSpec legendSpec, ElementSwatch elementSwatch, SwatchLabel swatchLabel, SwatchSizer sizer)
    {
        //Save arguments
        this.visContext = visContext;
        this.legendSpec = legendSpec;
        this.elementSwatch = elementSwatch;
        this.swatchLabel = swatchLabel;
        this.sizer = sizer;
    }

    /**
     * Perform layout for the swatch and label
     */
    void layout()
    {
        //Get the label size, if it hasn't yet been computed
        Dim labelSize = swatchLabel.getLabelSize();
        boolean multiline = swatchLabel.isMultiline();

        swatchSymbol = elementSwatch.makeSwatchSpecification(legendSpec.itemStyle);

        //Dimensions of the symbol swatch itself, and the enclosing box if present
        Dim symbolSize;
        //The size of this swatch
        if (sizer != null && sizer.getMaxSymbolSwatch() != null)
        {
            // When a sizer limit exists, it replaces the symbol's own size, so all entries share
            // one swatch size.
            symbolSize = sizer.getMaxSymbolSwatch();
        }
        else
        {
            // Without a sizer, the item style is expected to give numeric width and height.
            double w = ((Number)swatchSymbol.style.width).doubleValue();
            double h = ((Number)swatchSymbol.style.height).doubleValue();
            symbolSize = new Dim(w,h);
        }

        //If label vertical spread is not "consistent" then the label
        //height is one line, based on the font size from the specification.
        if (!multiline)
        {
            fontSize = FontHelper.getDefaultFontSize(visContext.getMinimumFontSize());
            if (legendSpec.labelStyle != null && legendSpec.labelStyle.font != null &&
                legendSpec.labelStyle.font.size != null)
            {
                // A label font size that cannot be converted leaves the default size in place.
                Number number = UnitConverter.convertLength(legendSpec.labelStyle.font.size, 10.0, 10.0);
                if (number != null)
                {
                    fontSize = number.doubleValue();
                }
            }
            // This writes into the label size object that the label caches, so the 1.5-line height
            // persists for single-line labels.
            labelSize.setHeight(1.5 * fontSize);
        }

        // The 10x10 parent size is only used to resolve relative paddings, since the real parent
        // size is not known here.
        Dim maxParentSize = new Dim(10.0, 10.0);
        legendEntryPadding = makePaddingForStyle(legendSpec.legendEntryStyle, maxParentSize, SwatchLegendEntry.DEFAULT_LEGEND_ENTRY_PADDING);
        swatchPadding = makePaddingForStyle(legendSpec.itemStyle, maxParentSize, 0.0);
        swatchBoxPadding = makePaddingForStyle(legendSpec.itemBoxStyle, maxParentSize, 0.0);
        labelPadding = makePaddingForStyle(legendSpec.labelStyle, maxParentSize, 0.0);

        // The paddings above must be computed before this call, because computeLayout reads them.
        computeLayout(symbolSize, labelSize);
    }

    /**
     * Get the spec for the entire symbol used by this legend entry
     */
    SymbolSpec getSwatchSpecification()
    {
        assert (this.legendEntryRect != null);
        // The layout is rerun from the current rects, so it reflects any padding or sizer state
        // changed since layout().
        computeLayout(swatchRect.getExtent(), labelRect.getExtent());

        //LEGEND_ENTRY symbol
        SymbolSpec retVal = new SymbolSpec();
        retVal.bounds = new BoundsSpec();
        retVal.bounds.width = legendEntryRect.getWidth();
        retVal.bounds.height = legendEntryRect.getHeight();

        //The components that comprise the group
        retVal.shape = new SymbolShapeSpec[legendSpec.itemBoxStyle != null ? 4 : 3];
        int shapeIndex = 0;

        //- The legend entry outline rect
        retVal.shape[shapeIndex++]  = makeShapeSpec(SWATCHLEGENDENTRY_ENTRY, "rect", legendEntryRect, legendSpec.legendEntryStyle);

        //- The swatch box if present
        if (legendSpec.itemBoxStyle != null)
        {
            //Default values for the item box style
            StyleSpec itemBoxStyle = new StyleSpec();
            itemBoxStyle.fill = "#aaa";
            itemBoxStyle.outline = null;
            //Merge with the non-default values
            itemBoxStyle = StyleBuilder.mergeStyles(itemBoxStyle, legendSpec.itemBoxStyle);

            //Add the swatch box
            retVal.shape[shapeIndex++] = makeShapeSpec(SWATCHLEGENDENTRY_SWATCHBOX, "rect", swatchBoxRect, itemBoxStyle);
        }

        //  - The swatch symbol
        retVal.shape[shapeIndex++] = swatchSymbol;
        // This mutates the symbol built in layout(), so its width and height are cleared after the
        // first call.
        swatchSymbol.part = "legendentry_swatch9238749274";
        swatchSymbol.bounds = new BoundsSpec();
        swatchSymbol.bounds.left = swatchRect.getX();
        swatchSymbol.bounds.top = swatchRect.getY();
        swatchSymbol.bounds.width = swatchRect.getWidth();
        swatchSymbol.bounds.height = swatchRect.getHeight();
        if (swatchSymbol.style != null)
        {
            //Eliminate width/height, these are specified at the top-level now
            swatchSymbol.style.width = null;
            swatchSymbol.style.height = null;
        }

        //  - The label rect
        retVal.shape[shapeIndex++] = makeShapeSpec(SWATCHLEGENDENTRY_LABEL, "rect", labelRect, null);

        return retVal;
    }

    /**
     * Modifies the given style so that it has a suitable symbol and value
     * for this specific SwatchLegendEntry. That is, the symbol is
     * basically the one computed for this entry, but additional shapes
     * designed to indicate the swatch symbol does not fit size-wise in the
     * provided space.
     * @param style StyleSpec for the legend entry
     */
    void modifyStyleForSizeClipping(StyleSpec style)
    {
        // Basic symbol
        SymbolSpec symbol = (SymbolSpec)style.symbol;
        // The array is copied one slot larger so the warning group can be appended after the
        // existing shapes.
        SymbolShapeSpec[] shapesAndUnclipIcon = new SymbolShapeSpec[symbol.shape.length + 1];
        for (int i = 0; i < symbol.shape.length; ++i)
        {
            shapesAndUnclipIcon[i] = symbol.shape[i];
        }

        // warning group
        SymbolShapeSpec warningSymbol = new SymbolShapeSpec();
        warningSymbol.part = SWATCHLEGENDENTRY_TOO_LARGE_SYMBOL;
        warningSymbol.type = "group";
        warningSymbol.bounds = new BoundsSpec();
        // This requires that computeLayout has already run, so that oversizeRect is set.
        warningSymbol.bounds.left = oversizeRect.getX();
        warningSymbol.bounds.top  = oversizeRect.getY();
        warningSymbol.bounds.width = oversizeRect.getWidth();
        warningSymbol.bounds.height = oversizeRect.getHeight();

        //  - background circle
        SymbolShapeSpec circle = new SymbolShapeSpec();
        circle.type = "circle";
        circle.style = new StyleSpec();
        circle.style.fill = "transparent";
        circle.style.outline = "black";

        // - icon path
        SymbolShapeSpec noIcon = new SymbolShapeSpec();
        noIcon.type = "path";
        // two diagonals with corner arrowheads
        noIcon.path = "M0.2,0.4L0.2,0.2L0.4,0.2M0.2,0.20L0.8,0.8"
                    + "M0.6,0.8L0.80,0.80L0.8,0.6M0.8,0.4L0.8,0.2L0.6,0.2"
                    + "M0.8,0.20L0.2,0.8M0.4,0.8L0.2,0.8L0.2,0.6";
        noIcon.style = new StyleSpec();
        noIcon.style.fill = "black";

        // add circle and symbol to group
        warningSymbol.shape = new SymbolShapeSpec[] { circle, noIcon };

        // Put it all together
        shapesAndUnclipIcon[symbol.shape.length] = warningSymbol;
        symbol.shape = shapesAndUnclipIcon;
    }

    /**
     * Retrieve dimensions of entire legend entry
     */
    Dim getSize()
    {
        //Make sure that layout() has been called before you call this method
        assert(legendEntryRect != null);
        // The entry padding is added on top of the laid-out rect, because it lies outside
        // legendEntryRect.
        return new Dim(legendEntryRect.getWidth() + legendEntryPadding.getHorizontal(),
                legendEntryRect.getHeight() + legendEntryPadding.getVertical());
    }

    /**
     * Compute layout of internal components. The paddings should be set before calling this.
     *
     * @param symbolSize The size of the swatch symbol to use
     * @param labelSize The size of the label to use
     */
    private void computeLayout(Dim symbolSize, Dim labelSize )
    {

        // Compute symbol space needed.
        Dim symbolSpace;
        if (sizer == null)
        {
            symbolSpace = new Dim(symbolSize.getWidth(), symbolSize.getHeight());
        }
        else
        {
            //Tweak the space to justify all the swatches if possible
            symbolSpace = SwatchSizer.unionDim(sizer.getMaxSymbolSwatch(), symbolSize);
        }

        // Origin of rectangle
        double x = 0.0;

        // calculate the horizontal positions from the specified layout structure
        double swatchBoxX = x + swatchBoxPadding.left;
        double swatchX = swatchBoxX + swatchPadding.left;
        double swatchXRight = swatchX + symbolSpace.getWidth();
        double swatchBoxXRight = swatchXRight + swatchPadding.right;
        final double labelSwatchHorizontalOffset = 5.0;
        // A fixed 5-pixel gap separates the swatch box from the label, in addition to both
        // paddings.
        double labelX = swatchBoxXRight + swatchBoxPadding.right + labelSwatchHorizontalOffset + labelPadding.left;
        double labelXRight = labelX + labelSize.getWidth();
        // The width is rounded up to a whole pixel.
        double totalWidth = Math.ceil(labelXRight + labelPadding.right);

        final double swatchBoxHeight = swatchBoxPadding.getVertical() + swatchPadding.getVertical() + symbolSpace.getHeight();
        final double labelHeight = labelPadding.getVertical() + labelSize.getHeight();
        double height = Math.max(swatchBoxHeight, labelHeight);

        double y = 0.0;

        //The y-position of the swatch box and the label
        double swatchBoxY = y + swatchBoxPadding.top;
        double labelY = y + labelPadding.top;
        double labelYBottom = labelY + labelSize.getHeight();

        //Determine how the label goes relative to the swatch thumb
        String valign = getValign();
        // With "middle" and "end", only a swatch box shorter than the label moves; otherwise it
        // stays at the top.
        if (valign.equals("middle"))
        {
            if (swatchBoxHeight < labelHeight)
            {
                swatchBoxY = y + swatchBoxPadding.top + (height - swatchBoxHeight) / 2.0;
            }
        }
        else if (valign.equals("end"))
        {
            if (swatchBoxHeight < labelHeight)
            {
                swatchBoxY = y + height - swatchBoxHeight;
            }
        }
        else if (valign.equals("middleOfFirstLine"))
        {
            // The centre of the swatch is lined up with the centre of the label's first line,
            // whichever of the two is lower.
            double centerSwatchBox = swatchBoxPadding.top + swatchPadding.top  + symbolSpace.getHeight() / 2.0;
            // need to measure first line height
            FontSpec fontSpec = null;
            if (legendSpec.labelStyle != null)
            {
                fontSpec = legendSpec.labelStyle.font;
            }
            Font font = FontHelper.makeFromSpec(fontSpec, visContext.getMinimumFontSize(), visContext.usesFractionalMetrics());
            double centerDistanceFirstLine = labelPadding.top + font.getHeight()/2.0;

            double diff = centerSwatchBox - centerDistanceFirstLine;
            // A negative diff means the first-line centre is lower, so the swatch moves down to
            // it. Otherwise the label moves down.
            if (diff < 0)
            {
                //Move the swatch down
                height = Math.max(swatchBoxHeight + Math.abs(diff), labelHeight);
                swatchBoxY = centerDistanceFirstLine - symbolSpace.getHeight()/2.0 - swatchPadding.top;
            }
            else
            {
                //Move the label down
                height = Math.max(swatchBoxHeight, labelHeight + diff);
                labelY = centerSwatchBox - font.getHeight()/2.0;
                labelYBottom = labelY + labelSize.getHeight();
            }
        }

        //The top and height of the content is inside the top/bottom padding items
        double swatchY = swatchBoxY + swatchPadding.top;
        double swatchYBottom = swatchY + symbolSpace.getHeight();
        double swatchBoxYBottom = swatchYBottom + swatchPadding.bottom;

        //The total height of the entry is the max of the two selections
        //including their bottom padding, made an integer
        double totalHeight = Math.ceil(y + Math.max(swatchBoxYBottom + swatchBoxPadding.bottom, labelYBottom + labelPadding.bottom));

        //Create the main SwatchLegendEntry rectangle
        legendEntryRect = new Rect(x, y, totalWidth - x, totalHeight - y);

        //Create the extent for the swatch background box
        swatchBoxRect = new Rect(swatchBoxX, swatchBoxY, swatchBoxXRight - swatchBoxX, swatchBoxYBottom - swatchBoxY);

        //Center the symbol itself within the symbol space
        double dw = swatchXRight - swatchX - symbolSize.getWidth();
        double dh = swatchYBottom - swatchY - symbolSize.getHeight();
        swatchRect = new Rect(swatchX + dw/2.0, swatchY + dh/2.0, symbolSize.getWidth(), symbolSize.getHeight());

        //Define the extents for the label
        labelRect = new Rect(labelX, labelY, labelXRight - labelX, labelYBottom - labelY);

        double symbolWidth  = swatchRect.getWidth();
        double symbolHeight = swatchRect.getHeight();

        //Define the extents for when the symbol is too large to show properly
          //The unclip icon is a square centered in the swatch
          double oversizeIconSize  = Math.min(symbolWidth, symbolHeight);
          double oversizeIconXSpace = (symbolWidth - oversizeIconSize) / 2;
          double oversizeIconXPos = swatchRect.getMinX() + oversizeIconXSpace;
          double oversizeIconYSpace = (symbolHeight - oversizeIconSize) / 2;
          double oversizeIconYPos = swatchRect.getMinY() + oversizeIconYSpace;
          oversizeRect = new Rect(oversizeIconXPos, oversizeIconYPos, oversizeIconSize, oversizeIconSize);
    }

    /**
     * Retrieves the label valign, with defaults in place
     * @return String representing the valign
     */
    private String getValign()
    {
        if (this.legendSpec.labelStyle != null && this.legendSpec.labelStyle.valign != null)
        {
            return this.legendSpec.labelStyle.valign;
        }
        // When the label style gives no valign, "middleOfFirstLine" is used by default.
        return "middleOfFirstLine";
    }

    /**
     * Makes a symbol shape spec for the given rectangle and styleSpec
     * This is used exclusively by layout purposes to make the actual internal
     * shapes that are defined by {@code legendEntryRect}, {@code swatchBoxRect},
     * {@code swatchRect}, and {@code labelRect}.
     * @param part The id that should be used for this shape
     * @param type The type of shape
     * @param rect The size and location of the rect
     * @param styleSpec The style spec for the shape. The values
     * {@code symbol}, {@code size}, {@code width}, {@code height},
     * and {@code padding} are ignored.
     * @return The shape spec
     */
    private SymbolShapeSpec makeShapeSpec(String part, String type, Rect rect, StyleSpec styleSpec)
    {
        SymbolShapeSpec shape = new SymbolShapeSpec();
        shape.type = type;
        shape.part = part;
        shape.bounds = new BoundsSpec();
        shape.bounds.left = rect.getX();
        shape.bounds.top  = rect.getY();
        shape.bounds.width = rect.getWidth();
        shape.bounds.height = rect.getHeight();
        shape.style = makeShapeStyle(styleSpec);
        return shape;
    }

    /**
     * Makes a clean style for this shape as follows:
     * <ul>
     * <li>Gets a copy of the given styleSpec; one will be created if needed</li>
     * <li>Sets the outline and fill to "transparent" if that has not been set already</li>
     * <li>Sets the properties "symbol", "size", "width", "height", and "padding"
     * to null. These have already been considered by this class when it laid out
     * the shape.</li>
     * </ul>
     * The fact that this method returns a style being built on a copy of the given
     * style means that this method is safe to call with the {@code legendSpec.itemBoxStyle},
     * {@code legendSpec.itemStyle}, {@code legendSpec.labelStyle}, or
     * {@code legendSpec.legendEntryStyle} style specifications.
     * @param originalStyle The style to build the new one from
     * @return The style
     */
    private StyleSpec makeShapeStyle(StyleSpec originalStyle)
    {
        StyleSpec rv;
        if (originalStyle == null)
        {
            rv = new StyleSpec();
        }
        else
        {
            // A copy is used because the fields below are cleared, and the spec styles passed in
            // must stay unchanged.
            rv = (StyleSpec)originalStyle.copy();
        }

        rv.symbol = null;
        rv.size = null;
        rv.width = null;
        rv.height = null;
        rv.padding = null;
        if (rv.fill == null)
        {
            rv.fill = "transparent";
        }
        if (rv.outline == null)
        {
            rv.outline = "transparent";
        }

        return rv;
    }


    /**
     * Make an Insets instance based on the given style and space to hold the padding
     * @param style The style specification, or null for default values.
     * @param parentSize The parent size to verify the padding is valid
     * @param defaultPadding Padding used when the style gives none
     * @return The new Insets instance
     */
    private static Insets makePaddingForStyle(StyleSpec style, Dim parentSize, double defaultPadding)
    {
        if (style == null || style.padding == null)
        {
            double padding = Math.max(0.0, defaultPadding);
            return new Insets(padding, padding, padding, padding);
        }
        Insets rv = Insets.makeForStylePadding(style.padding, parentSize, parentSize);
        //Truncate to 0.0 the negative numbers
        return new Insets(Math.max(0.0, rv.top), Math.max(0.0, rv.left), Math.max(0.0, rv.bottom), Math.max(0.0, rv.right));
    }

    /**
     * Make the style specification for the swatch legend entry
     */
    StyleSpec makeStyleSpec()
    {
        // Setting the current width again applies the minimum width and updates the line count
        // before the size is read.
        swatchLabel.setAvailableWidth(swatchLabel.getLabelSize().getWidth());
        Dim size = getSize();
        StyleSpec symbolStyleSpec = new StyleSpec();
        symbolStyleSpec.height = size.getHeight();
        symbolStyleSpec.width = size.getWidth();
        if (legendSpec.legendEntryStyle != null && legendSpec.legendEntryStyle.padding != null)
        {
            symbolStyleSpec.padding = legendSpec.legendEntryStyle.padding;
        }
        else
        {
            symbolStyleSpec.padding = DEFAULT_LEGEND_ENTRY_PADDING;
        }

        symbolStyleSpec.symbol = getSwatchSpecification();

        return symbolStyleSpec;
    }

    /**
     * Measures the label size. This is done outside the context of actual
     * layout to determine the starting point for reductions if needed.
     * @return The label size
     */
    Dim measureLabelSize()
    {
        return swatchLabel.measureLabelSize(false);
    }

    /**
     * Retrieves computed label size.
     * @return The label size.
     */
    Dim getLabelSize()
    {
        return swatchLabel.getLabelSize();
    }

    /**
     * Determines if this entry can be made narrower.
     * @return {@code true} if the label or the swatch can be made narrower
     */
    boolean canReduceHorizontal()
    {

        // test whether label can shrink or swatch, the fact that we can shrink
        // it does not imply that we have reduced it enough to fit
        Dim minimumLabelSize = swatchLabel.getMinimumSize();
        boolean canReduceLabel  = labelRect.getWidth() > minimumLabelSize.getWidth();
        // Symbols are not narrowed below 20 pixels.
        boolean canReduceSymbol = swatchRect.getWidth() > 20;

        return canReduceLabel || canReduceSymbol;
    }

    /**
     * Determines if this entry can be made shorter.
     * @return {@code true} if the label or the swatch can be made shorter
     */
    boolean canReduceVertical()
    {

        // test whether label can shrink or swatch, the fact that we can shrink
        // it does not imply that we have reduced it enough to fit
        boolean canReduceLabel = swatchLabel.getMaxLines() > 1;
        // A symbol can only be made shorter when a sizer exists to hold the new height.
        boolean canReduceSymbol = swatchRect.getHeight() > 20 && sizer != null;

        return canReduceLabel || canReduceSymbol;
    }

    /**
     * Reduce the size of this swatch in some manner if it can be reduced
     * and attempt to get it to meet the provided dimensions. If
     * reduction is done, the layout will be done.
     * @param dim The dimensions to try to reduce down to
     * @param noReduceWidth {@code true} if the swatch symbol should not
     * be cut to fit the smaller dimensions
     * @return {@code true} if the size was reduced
     */
    boolean reduceSize(Dim dim, boolean noReduceWidth)
    {
        Dim size = this.getSize();

        //Determine which dimensions we are currently using for layout
        boolean changed = false;
        boolean labelChanged = false;
        Dim symbolSize = null;
        if (sizer != null)
        {
            symbolSize = sizer.getMaxSymbolSwatch();
        }

        double newLabelWidth = labelRect.getWidth();
        double labelWidth = newLabelWidth;
        double symbolWidth = swatchRect.getWidth();
        // Only the part of the shortfall that the label cannot absorb is taken from the swatch,
        // and never below the item style width or 20.
        if (dim.getWidth() < size.getWidth())
        {
            //Starting size + delta, but not less than minDims
            newLabelWidth = Math.max(swatchLabel.getMinimumSize().getWidth(),
                    labelWidth + (dim.getWidth() - size.getWidth()));
            if (newLabelWidth >= labelWidth)
            {
                //Adjusting this isn't going to help; keep the previous value.
                newLabelWidth = labelWidth;
            }
            if (!noReduceWidth && sizer != null)
            {
                if (dim.getWidth() < size.getWidth() -
                            labelWidth + newLabelWidth)
                {
                    // This is the entry width other than the label and symbol: paddings and the
                    // 5-pixel gap.
                    double symbolOptimalWidth = size.getWidth() -
                        labelWidth - symbolWidth;
                    double symbolAvailableWidth = dim.getWidth() -
                        symbolOptimalWidth - newLabelWidth;

                    double symbolMinimumWidth = 20;
                    if (legendSpec != null && legendSpec.itemStyle != null && legendSpec.itemStyle.width != null)
                    {
                        Double width = UnitConverter.convertLength(legendSpec.itemStyle.width, 20.0, 20.0);
                        if (width != null)
                        {
                            symbolMinimumWidth = width;
                        }
                    }
                    symbolAvailableWidth = Math.max(symbolAvailableWidth, symbolMinimumWidth);
                    if (symbolAvailableWidth < symbolWidth)
                    {
                        sizer.setMaxWidth(symbolAvailableWidth);
                        changed = true;
                    }
                }
            }
        }

        //Decrease label(s) height first.
        //If the label cannot lose a line, decrease the symbol size.
        int maxLines = swatchLabel.getMaxLines();
        // Dropping a label line is tried first. The symbol is shrunk only when the label is down
        // to one line.
        if (size.getHeight() > dim.getHeight() && maxLines > 1)
        {
            maxLines--;
            swatchLabel.setMaxLines(maxLines);
            labelChanged = true;
        }
        else if (size.getHeight() > dim.getHeight() && symbolSize != null &&
                symbolSize.getHeight() > 20 && !noReduceWidth)
        {
            // The symbol height shrinks by the shortfall, but never below 20. For example, 50 high
            // with 40 needed out of 60 gives 30.
            double newSymbolHeight = Math.max(20,
                    symbolSize.getHeight() + (dim.getHeight() - size.getHeight()));
            sizer.setMaxHeight(newSymbolHeight);
            changed  = true;
        }

        //If the new label width is different than the old one, we need
        //to let the label reset things.
        if (newLabelWidth != labelWidth)
        {
            // The earlier labelChanged flag is kept, so the line drop above still triggers layout.
            labelChanged = swatchLabel.setAvailableWidth(newLabelWidth) || labelChanged;
        }
        changed = changed || labelChanged;
        //If anything changed, redo layout.
        if (changed)
        {
            layout();
        }
        return changed;
    }

    /**
     * Resets computed object size .
     */
    void reset()
    {
        if (sizer != null)
        {
            sizer.reset();
        }
        //Reset the label size so it doesn't think it has already been set.
        this.swatchLabel.resetLabelSize();
        // After this, getSize and getSwatchSpecification need layout() to run again.
        this.legendEntryRect = null;
    }
}
