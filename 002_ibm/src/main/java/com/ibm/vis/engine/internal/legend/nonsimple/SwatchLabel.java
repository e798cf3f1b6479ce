package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.LegendSpec;

/**
 * Class to compute and manage the size of labels in a non-simple legend. Labels are
 * treated somewhat specially because, unlike swatches, they are not allowed to be
 * clipped; instead, ellipses are used.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class SwatchLabel
{
    //The specification for the legend as a whole
    private final LegendSpec legendSpec;

    //Object to produce legend entries from data
    private final LegendDataCreator dataCreator;
    
    //The font
    private final Font font;
    
    //Vis object for things like font formatting
    private final Vis vis;

    /**
     * If true, we do not show ellipses for labels but rather automatically
     * wrap them.
     */
    private final boolean multiline;
    
    //The label size
    private Dim labelSize;
    
    /**The number of lines the label is using (multiline labels only)*/
    private int maxLines = 0;
    
    /** Used to prevent duplication of effort in {@code setAvailableWidth}*/
    private double maxLinesSetForWidth = 0.0;
    
    /**
     * Create an object to manage the size of the labels in a legend.
     * @param legendSpec {@link LegendSpec} from spec file
     * @param dataCreator Creator object that provides data
     * @param vis The Vis object
     */
    protected SwatchLabel(LegendSpec legendSpec, LegendDataCreator dataCreator, Vis vis)
    {
        this.legendSpec = legendSpec;
        this.dataCreator = dataCreator;
        this.vis = vis;
        // Only the wrapping mode "consistent" turns on multiline labels; a null or any other value
        // keeps single-line labels with ellipses.
        this.multiline = legendSpec.multiline != null && legendSpec.multiline.equals("consistent");
        
        // The font is built once here, so a later change to the label style font has no effect on
        // this object.
        this.font = FontHelper.makeFromSpec(legendSpec.labelStyle == null ? null : legendSpec.labelStyle.font,
        		vis.getVisContext().getMinimumFontSize(), vis.getVisContext().usesFractionalMetrics());
    }

    /**
     * Measure the size of the legend labels. This is used to work out what the legend labels
     * will need if there is size clipping. If requested and there are numeric legend entries, we also
     * generate labels with 2 and 50 as the desired tick count since this is likely to include the widest
     * and narrowest labels. In addition, if there are rows and columns defined in the specification, we generate
     * labels with that many ticks and their broadest possible labels. Note that it will typically
     * not be true that the exact maximum label length can be ascertained this way. For both categorical
     * and numeric data, there are many variations in the length of labels, and for many numeric systems,
     * exactly what labels will be generated depends on the overall data scale. For example, tick labels
     * 1 through 9 are all one character wide, but if they are showing 10 to 90, then they will be 2
     * characters wide. The code below simply picks the easy way out rather than trying to consider such
     * cases.
     * <p>
     * For this reason, this code tacks on an additional period to the string length. (It *does* present
     * a small possibility of over-compensation, which is safer than under-compensation).
     * @param allowResizeSizeLabels If {@code true}, numeric labels are also measured for other tick counts
     * @return Dimension object containing the computed size.
     */
    protected  Dim measureLabelSize(boolean allowResizeSizeLabels)
    {
        // This base width uses whatever tick count the data creator currently has.
        double width = maxLabelLength(font);
        if (allowResizeSizeLabels && dataCreator.hasLegendEntries() && dataCreator.isNumeric())
        {
            // The caller's tick count is saved so it can be restored once the trial measurements
            // are done.
            int desiredTickCount = dataCreator.getDesiredTickCount();
            dataCreator.setDesiredTickCount(2);
            width = Math.max(width, maxLabelLength(font));
            dataCreator.setDesiredTickCount(50);
            width = Math.max(width, maxLabelLength(font));
            if (legendSpec.rows != null || legendSpec.columns != null)
            {
                // A missing or non-positive row or column count counts as 1, so the product is
                // always at least 1.
                int rows = legendSpec.rows != null ? legendSpec.rows.intValue() : 1;
                if (rows <= 0)
                {
                    rows = 1;
                }
                int columns = legendSpec.columns != null ? legendSpec.columns.intValue() : 1;
                if (columns <= 0)
                {
                    columns = 1;
                }
                int count = rows * columns;
                // Counts of 1 or 2 are skipped because 2 ticks were already measured above.
                if (count > 2)
                {
                    dataCreator.setDesiredTickCount(count);
                    width = Math.max(width, maxLabelLength(font));
                }
            }
            // The width of one period is added as slack, because the trial tick counts cannot
            // prove they found the widest label.
            width += font.measureString(".");
            // This restore must follow every trial setDesiredTickCount call, or the legend would
            // keep 50 or rows*columns ticks.
            dataCreator.setDesiredTickCount(desiredTickCount);
        }
        
        // The width is rounded up plus one pixel, e.g. 37.2 gives 39. Passing null makes the
        // height one line per newline-separated part.
        return new Dim(Math.ceil(width) + 1, font.getHeight() * this.getMaxNumberOfLines(null));
    }

    /**
     * Returns the maximum number of lines used by a label in the legend.
     * If the label wrapping mode is *not* 'consistent', this always returns 1.
     * @param width The width available for the label, or {@code null}, in which case
     * each line of a label is counted once.
     * @return Maximum number of lines
     */
    private int getMaxNumberOfLines(Double width)
    {
        if (!this.multiline)
        {
            return 1;
        }
        // Labels that are null are skipped, and a label list with no usable entries still reports
        // one line.
        int maxLines = 1;
        if (dataCreator.hasLegendEntries())
        {
            for (String label : dataCreator.getLegendLabels())
            {
                if (label == null)
                {
                    continue;
                }
                int numberOfLinesInCurrentLabel = 0;
                int newLinePos = label.indexOf('\n');
                // The test is "> 0", so a newline at index 0 is not split on and the whole label
                // is measured as one part.
                String labelPart = newLinePos > 0 ? label.substring(0, newLinePos) : label;
                numberOfLinesInCurrentLabel += getLines(labelPart, width);
                // Each newline-separated part is wrapped on its own, and the line counts of all
                // parts are summed.
                while (newLinePos > 0)
                {
                    label = label.substring(newLinePos + 1);
                    newLinePos = label.indexOf('\n');
                    labelPart = newLinePos > 0 ? label.substring(0, newLinePos) : label;
                    numberOfLinesInCurrentLabel += getLines(labelPart, width);
                }
                maxLines = Math.max(maxLines, numberOfLinesInCurrentLabel);
            }
        }
        return maxLines;
    }

    /**
     * Determines how many lines a label will use in the legend. Note that this can
     * produce heights that are larger than the available screen size. The
     * calling method needs to understand that this is *not* the actual
     * layout that will take place. It just provides a method for producing
     * a deterministic representation of what lines of text are being used
     * for the various legend labels.
     * @param label The text for the label
     * @param width Maximum width of a label, or {@code null} if no width
     * constraint should be used.
     * @return The number of lines the label uses.
     */
    private int getLines(String label, Double width)
    {
        if (width == null)
        {
            // A null width means wrapping is not measured, so each part counts as exactly one
            // line.
            return 1;
        }
        // The height is unbounded, so the label producer wraps only by width and never truncates
        // by height.
        Shape rect = ShapeFactory2.CreateRect( 0.0, 0.0 , width, Double.MAX_VALUE);
        String horizontalAlign = legendSpec.labelStyle != null ? legendSpec.labelStyle.align : "middle";
        String verticalAlign = legendSpec.labelStyle != null ? legendSpec.labelStyle.valign : "middle";
        LabelProducer producer = LabelProducer.makeSimpleInside(vis, legendSpec.labelStyle, horizontalAlign, verticalAlign, null);
        Text text = producer.makeLabel(new String[] { label }, rect);
        // A null label from the producer is still counted as one line.
        return text == null ? 1 : text.getNumLines();
    }

    /**
     * Find the longest label for the current data.
     * @param font Font object to use to compute the width
     * @return The longest label (width of)
     */
    private double maxLabelLength(Font font)
    {
        double widest = 0;
        if (dataCreator.hasLegendEntries())
        {
            for (String label : dataCreator.getLegendLabels())
            {
                if (label == null)
                {
                    continue;
                }
                int newLinePos = label.indexOf('\n');
                // As in the line count, a newline at index 0 does not split the label.
                while (newLinePos > 0)
                {
                    if (multiline)
                    {
                        // In multiline mode each part is measured separately, and the widest part
                        // is kept.
                        widest = Math.max(widest, font.measureString(label.substring(0, newLinePos)));
                        label = label.substring(newLinePos + 1);
                        newLinePos = label.indexOf('\n');
                    }
                    else
                    {
                        // In single-line mode the text after the first newline is dropped and
                        // replaced by an ellipsis, and setting -1 ends the loop.
                        label = label.substring(0, newLinePos) + "\u2026";
                        newLinePos = -1;
                    }
                }
                widest = Math.max(widest, font.measureString(label));
            }
        }
        return widest;
    }

    /**
     * Retrieve the label dimensions.
     * @return Label size as a {@link Dim} object
     */
    final Dim getLabelSize()
    {
        if (this.labelSize == null)
        {
            // The size is computed lazily with the extra tick counts, and it is cached until
            // resetLabelSize is called.
            this.labelSize = measureLabelSize(true);
        }
        return this.labelSize;
    }

    /**
     * Resets the label size. This is done when we want to force a recompute
     * of the label size should it be requested again.
     */
    protected void resetLabelSize()
    {
        this.labelSize = null;
    }

    /**
     * Returns whether this object will create multi-line labels
     * @return {@code true} if this is using multi-line labels
     */
    final boolean isMultiline()
    {
        return this.multiline;
    }

    /**
     * Tells the label object that there are this many pixels
     * left in the width to display. The label will then either accept
     * the full value if it is not below its minimum value or raise
     * the value to that minimum. In addition, the label
     * might also rewrap the data in order to fit within the width.
     * @param availableWidth The number of pixels available to this label.
     * @return {@code true} if the size of the label changed.
     */
    boolean setAvailableWidth(Double availableWidth)
    {
        if (availableWidth == null)
        {
            return false;
        }
        double minimumWidth = availableWidth;
        // The minimum is applied only when the width differs from the current one, so an equal
        // width is kept even if it is below the minimum.
        if (labelSize == null || availableWidth != labelSize.getWidth())
        {
            //Not smaller than the minimum label width
            double minimumAllowed = dataCreator.isNumeric() ? font.getSize() : 2 * font.getSize();
            minimumWidth = Math.max(minimumAllowed, availableWidth);
        }
        int previousMaxLines = maxLines;
        // Wrapping is costly, so the line count is recomputed only when the width differs from the
        // one last used.
        if (maxLinesSetForWidth != minimumWidth)
        {
            maxLinesSetForWidth = minimumWidth;
            maxLines = getMaxNumberOfLines(minimumWidth);
        }
        // For single-line labels, getMaxNumberOfLines returns 1, so the height is one font height.
        double minimumHeight = maxLines * font.getHeight();
        boolean changed = true;

        if (labelSize == null)
        {
            // Creating the size for the first time is always reported as a change.
            labelSize = new Dim(minimumWidth, minimumHeight);
        }
        else
        {
            changed = previousMaxLines != maxLines ||
                      labelSize.getWidth() != minimumWidth ||
                      labelSize.getHeight() != minimumHeight;
            labelSize.setWidth(minimumWidth);
            labelSize.setHeight(minimumHeight);
        }

        return changed;
    }

    /**
     * Returns the maximum number of lines for the labels.
     * @return The number of lines being used per label.
     */
    final int getMaxLines()
    {
        return this.maxLines;
    }

    /**
     * Recompute the label size allowed using the given value as 
     * the maximum number of allowed lines.
     * @param newMaxValue The number of lines to use 
     */
    void setMaxLines(int newMaxValue)
    {
        // This requires a size that already exists, from getLabelSize or setAvailableWidth. It
        // overrides the wrapped line count without rewrapping.
        labelSize.setHeight(newMaxValue * font.getHeight());
        maxLines = newMaxValue;
    }

    /**
     * Retrieve minimum size possible for label in this legend
     * @return Dimension object with minimum allowed values
     */
    final Dim getMinimumSize()
    {
        // This uses the same floor as setAvailableWidth: one font size for numeric labels and two
        // for others, with one line of height.
        double inc = dataCreator.isNumeric() ? this.font.getSize() : 2 * this.font.getSize();
        return new Dim(inc, this.font.getHeight());
    }
}
