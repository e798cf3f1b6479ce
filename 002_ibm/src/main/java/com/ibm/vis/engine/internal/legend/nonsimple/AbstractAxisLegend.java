/*
 * Builds the layout specs for a legend that shows one aesthetic, usually a continuous color, as a
 * single axis. Subclasses supply makeScene, the axis width and the label padding, and
 * createContent simply returns makeScene's result. The constructor fixes the orientation
 * (verticalLegend) once, and isAxisOpposite then uses it to decide which side gets padding, label
 * offsets and the transpose transform. Tick values come from the first aesthetic's scale and feed
 * two things: the single span built by buildSpansForDimension, and the cached widest label, which
 * sizes the axis and the horizontal edge padding.
 */
package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.FormatWrapper;
import com.ibm.vis.engine.internal.LegendPosition;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.scale.LogScaleSpan;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.spec.internal.AxisSpec;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.CoordinatesSpec;
import com.ibm.vis.spec.internal.DimensionSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.PaddingSpec;
import com.ibm.vis.spec.internal.PositionSpec;
import com.ibm.vis.spec.internal.PreferredSizeSpec;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.SpanSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.TransformSpec;

import java.util.Iterator;
import java.util.List;

@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Examplesoft\r\n" +
        "\r\n" +
        "Examplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
        "\r\n" +
        "(C) Copyright Examplesoft Corp. 2013,2014\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\r\n" +
        "\r\n")
abstract class AbstractAxisLegend extends BaseLegend {

    protected static final String LOG = "log";
    protected static final String COLOR = "color";
    protected static final String HORIZONTAL_ORIENTATION = "horizontal";
    protected static final String TRANSPARENT = "transparent";
    protected static final double DEFAULT_COLOR_GRADIENT_SWATCH_SIZE = 15;
    protected static final double DEFAULT_STAGGER_SWATCH_SIZE = 20;
    protected static final int PAD = 5;
    protected static final String MIN_Y_FIELD = "minYForLegend";
    protected static final String Y_FIELD = "yForLegend";
    /**
     * Subtracted from both the width and the height in getAvailableSize when the legend has
     * explicit bounds.
     */
    protected static final double AVAILABLE_SIZE_BUFFER = 5.0;
    /**
     * Id of the first aesthetic's base field, or null when it has none; it is registered with the
     * number formatter under getFieldKey().
     */
    protected String fieldName;
    protected List<SceneNode> theScene;
    /**
     * Set once in the constructor and read by almost every sizing and padding decision below.
     */
    protected boolean verticalLegend;
    /**
     * A value of -1 means the width has not been computed yet; getMaxAxisLabelWidth fills it in on
     * first use.
     */
    protected double maxAxisLabelWidth = -1;
    /**
     * When positive, this is added to the axis width for both bounds of the axis preferred size in
     * makeAxisSpec, replacing the 10 px allowance.
     */
    protected double expandedWidth = 0.0;

    protected abstract List<SceneNode> makeScene();

    protected abstract double getAxisWidth();

    protected abstract double getPad();

    /**
     * The first aesthetic in the list is read unconditionally, so the list must not be empty.
     */
    protected AbstractAxisLegend(Vis parentVis, LegendSpec spec, int legendID, List<Aesthetic> aesthetics) {
        super(parentVis, spec, legendID, aesthetics);

        setStyle(spec.boundsStyle);

        // An explicit orientation wins, and any value other than "horizontal" counts as vertical.
        if (spec.orientation != null) {
            verticalLegend = !HORIZONTAL_ORIENTATION.equals(spec.orientation);
        } else {
            // Without an explicit orientation, the legend is vertical only when it is placed LEFT
            // or RIGHT; every other position gives a horizontal legend.
            LegendPosition position = parentVis.getLegendPosition(spec);
            verticalLegend = ((position == LegendPosition.LEFT) || (LegendPosition.RIGHT == position));
        }

        // Only a BoundsSpec location becomes specified bounds here; other kinds of location are
        // not converted.
        if ((spec.location != null) && (spec.location instanceof BoundsSpec)) {
            BoundsSpec boundsSpec = (BoundsSpec) spec.location;
            Bounds specifiedBounds = new Bounds(boundsSpec, parentVis.getVisContext().getLogger());
            setSpecifiedBounds(specifiedBounds);
        }

        Field f = aesthetics.get(0).valueProvider.getBaseField();
        fieldName = (f == null) ? null : f.id;

        // getFieldKey is abstract and is called here from the constructor, before any subclass
        // field initializers have run, so implementations must not depend on subclass state.
        FormatWrapper formatter = (FormatWrapper) this.parentVis.getLegendVis().getVisContext().formatContext.integratorNumberFormatter;
        if (formatter != null) {
            formatter.addMapping(getFieldKey(), fieldName);
        }
    }

    public abstract String getFieldKey();

    /**
     * For a vertical legend the item width is tried first, for a horizontal one the item height,
     * and the generic size is used if that gives nothing. For example, a vertical legend with
     * itemStyle.size of 12 and no width returns 12, and with no item style at all it returns
     * defaultVal.
     */
    protected double getSwatchSize(double defaultVal) {
        if (legendSpec.itemStyle == null) {
            return defaultVal;
        }

        Double size = null; //Value specified by the user, length converted to pixels
        if (verticalLegend) {
            size = getSpecifiedSize(legendSpec.itemStyle.width, legendSpec.itemStyle.size);
        } else {
            size = getSpecifiedSize(legendSpec.itemStyle.height, legendSpec.itemStyle.size);
        }
        return (size == null) ? defaultVal : size.doubleValue();
    }

    /**
     * Both values are converted against a 100 by 100 reference, so relative units resolve against
     * 100. A null conversion of the specific property falls through to the size value.
     */
    private Double getSpecifiedSize(Object propVal, Object sizeVal) {
        Double result = UnitConverter.convertLength(propVal, 100.0, 100.0);
        if (result == null) {
            result = UnitConverter.convertLength(sizeVal, 100.0, 100.0);
        }
        return result;
    }

    /**
     * Throws SpecException unless there is exactly one aesthetic and it is of type "color". A null
     * unit passes, but a categorical unit is rejected. A log-scale span is rejected unless
     * logScaleSupported is true.
     */
    protected void validateContinuousColorAesthetics(String method, boolean logScaleSupported) {
        if (aesthetics == null || aesthetics.size() != 1 || !COLOR.equals(firstAesthetic.type)) {
            throw new SpecException("Legend." + "method" + " " + method + " requires a single color aesthetic", ErrorCode.SPEC_INVALID_VALUE, null);
        }

        Unit unit = firstAesthetic.valueProvider.getUnit();
        if (unit != null) {
            if (unit.measure.categorical) {
                throw new SpecException("Legend." + "method" + "  " + method + "  requires a continuous (not categorical) color aesthetic", ErrorCode.SPEC_INVALID_VALUE, null);
            }
        }

        if (!logScaleSupported && isAestheticLogScale(firstAesthetic)) {
            throw new SpecException("Legend." + "method" + "  " + method + "  does not support log scales", ErrorCode.SPEC_INVALID_VALUE, null);
        }
    }


    /**
     * Builds the single axis of the legend. The label style, the mark style and the preferred size
     * are each resolved independently, and the orientation decides the axis method.
     */
    protected AxisSpec makeAxisSpec(boolean showAxisMarks, boolean addDefaultTextStyle, boolean sameLabelAndTickSize) {

        AxisSpec axisSpec = new AxisSpec();
        axisSpec.opposite = isAxisOpposite();

        //Setup axis text style
        StyleSpec style = getLabelStyle();
        // The default label style is used only when the caller asks for it and neither labelStyle
        // nor tickStyle is set. When a style is specified, it wins regardless of
        // addDefaultTextStyle.
        if (addDefaultTextStyle && style == null) {
            axisSpec.tickStyle = makeDefaultLabelStyle();
        } else if (style != null) {
            axisSpec.tickStyle = (StyleSpec) style.copy();
            //Drop any vertical alignment; fall back to the default style if nothing else is left
            if (axisSpec.tickStyle.valign != null) {
                // Vertical alignment is removed from the tick style. If that leaves the style's
                // JSON empty, the default label style is used instead, so the labels still keep
                // their padding away from the axis.
                axisSpec.tickStyle.valign = null;
                if (BasicFactory.isEmpty(axisSpec.tickStyle.toJSON())) {
                    axisSpec.tickStyle = makeDefaultLabelStyle();
                }
            }
        }

        //Styles that just apply to axis part of the legend
        if (legendSpec.markStyle == null) {
            axisSpec.markStyle = new StyleSpec();
        } else {
            axisSpec.markStyle = (StyleSpec) legendSpec.markStyle.copy();
        }
        // An explicit mark size is kept, even one of 0, and only a missing size gets the default.
        if (axisSpec.markStyle.size == null) {
            //Default tick mark size: 5 px when marks are shown, otherwise 0
            axisSpec.markStyle.size = showAxisMarks ? Integer.valueOf(5) : Integer.valueOf(0);
        }

        //Preferred size of the axis: the axis width plus the expanded width, or a 10 px allowance
        PreferredSizeSpec preferredSize = new PreferredSizeSpec();
        axisSpec.preferredSize = preferredSize;
        double widthOfAxisObject = getAxisWidth();
        // Worked example: with getAxisWidth() of 40 and expandedWidth of 0, max is 50 and min is
        // 40. If the legend is vertical and sameLabelAndTickSize is true, min becomes 50 too. With
        // expandedWidth of 12, both max and min are 52.
        preferredSize.max = expandedWidth > 0.0 ? widthOfAxisObject + expandedWidth : (widthOfAxisObject + 10);
        if (verticalLegend && sameLabelAndTickSize) {
            preferredSize.min = preferredSize.max;
        } else {
            preferredSize.min = expandedWidth > 0.0 ? widthOfAxisObject + expandedWidth : widthOfAxisObject;
        }

        //Horizontal legends without axis marks use the 'horizontal' axis method
        if (!verticalLegend && !showAxisMarks) {
            axisSpec.method = HORIZONTAL_ORIENTATION;
        }

        return axisSpec;
    }

    /**
     * @return true when the style has an angle other than 90 degrees, false otherwise or when style is null
     */
    protected boolean isAngleText(StyleSpec style) {
        // The angle is cast to Number, so a non-numeric angle value throws ClassCastException.
        return style == null ? false : (style.angle != null && ((Number) style.angle).doubleValue() != 90.0);
    }


    /**
     * Creates vis style for the legend guide background (which is just the background area for the Axis
     * object, which subclasses just position differently).
     *
     * @param includePaddingForVertical   -- adds bottom padding for vertical legends.
     * @param paddingBetweenAxisAndEdge   -- padding for non-axis side of legend.
     * @param paddingForTopOfVertical     -- adds top padding for vertical legends.
     * @param verticalTopPadding          -- value to set for top padding.
     * @param paddingForTopOfHorizontal   -- adds top padding for horizontal legends.
     * @param centerEdgeOfLegend          -- adds half the widest label to the left and right padding of horizontal legends.
     * @return the vis style
     */
    protected StyleSpec makeVisStyle(boolean includePaddingForVertical, int paddingBetweenAxisAndEdge, boolean paddingForTopOfVertical, double verticalTopPadding, boolean paddingForTopOfHorizontal,
                                     boolean centerEdgeOfLegend) {
        //definition of 'axis side' depends on orientation
        StyleSpec visStyle = new StyleSpec();
        visStyle.fill = TRANSPARENT;
        PaddingSpec padding = new PaddingSpec();
        // For vertical legends the edge padding goes on the side opposite the labels: left when
        // the axis is opposite, right otherwise.
        if (verticalLegend) {
            if (isAxisOpposite()) {
                padding.left = paddingBetweenAxisAndEdge;
            } else {
                padding.right = paddingBetweenAxisAndEdge;
            }

            if (includePaddingForVertical) {
                // The half label height keeps the last label from being clipped. For example, an
                // edge padding of 5 and a font height of 12 gives ceil(5 + 6) = 11.
                padding.bottom = Math.ceil(paddingBetweenAxisAndEdge + (getLabelFont().getHeight() / 2.0));
            }
            if (paddingForTopOfVertical) {
                padding.top = Math.ceil(verticalTopPadding);
            }
        } else {
            // With centering, half of the widest label is added on each side so the end labels
            // fit. For example, a padding of 5 and a widest label of 33 gives ceil(5 + 16.5) = 22.
            padding.left = centerEdgeOfLegend ? Math.ceil(paddingBetweenAxisAndEdge + (getMaxAxisLabelWidth() / 2)) : paddingBetweenAxisAndEdge;
            padding.bottom = paddingBetweenAxisAndEdge;
            padding.right = centerEdgeOfLegend ? Math.ceil(paddingBetweenAxisAndEdge + (getMaxAxisLabelWidth() / 2)) : paddingBetweenAxisAndEdge;

            // Angled labels replace whatever left padding was set above, including the centered
            // value, with the font size plus the edge padding.
            if (isAngleText(getLabelStyle())) {
                // extra left padding for angled labels, based on the label font size
                padding.left = Math.ceil(getLabelFont().getSize() + paddingBetweenAxisAndEdge);
            }

            if (paddingForTopOfHorizontal) {
                padding.top = Math.ceil(verticalTopPadding);
            }
        }
        visStyle.padding = padding;
        return visStyle;
    }

    /**
     * Returns the horizontal insets (left plus right) for a vertical legend and the vertical
     * insets for a horizontal one, measured against a 100 by 100 reference. A null style gives 0.
     */
    protected double getPadding(StyleSpec style) {
        if (style == null) {
            return 0;
        }
        Dim availableSize = new Dim(100, 100); //Reference size used to convert relative units to pixels
        Insets insets = Insets.makeForStyle(style, availableSize);
        return verticalLegend ? insets.getHorizontal() : insets.getVertical();
    }

    /**
     * There are three cases. With categories and a legend scale listing category values, only the
     * aesthetic's ticks whose values appear in that list are kept. With categories and an
     * explicitly non-local scale, the result is simply the indices 0 to n-1. Otherwise the ticks
     * are numerical.
     */
    protected DoublePrimitiveArrayList getValidTickValues() {
        DoublePrimitiveArrayList filteredTicks = new DoublePrimitiveArrayList();

        Aesthetic aes = firstAesthetic;

        String[] catValues = aes.valueProvider.getCategories();
        // Only the first legend span is consulted, and its categories must be Numbers. For
        // example, categories {0, 2} with scale ticks 0, 1 and 2 give [0, 2].
        if (catValues != null && legendSpec.scale != null && legendSpec.scale.spans != null && legendSpec.scale.spans[0].categories != null) {
            DoublePrimitiveArrayList catValueSet = new DoublePrimitiveArrayList(legendSpec.scale.spans[0].categories.length);
            for (Number number : legendSpec.scale.spans[0].categories) {
                catValueSet.add(number.doubleValue());
            }
            Iterator<Tick> itr = aes.scale.getAllTicks().iterator();
            while (itr.hasNext()) {
                Tick tick = itr.next();
                if (catValueSet.contains(tick.value)) {
                    filteredTicks.add(tick.value);
                }
            }
        } else if (catValues != null && isScaleLocal()) {
            //one tick per category index
            for (int i = 0; i < catValues.length; i++) {
                filteredTicks.add(i);
            }
        } else {
            filteredTicks = getValidTicksNumerical(aes.scale);
        }
        return filteredTicks;
    }

    /**
     * When isScaleLocal() is true, every tick of the scale is used; otherwise only the ticks
     * covering the data are used. getNumberOfTicksInScale makes the same choice, so the two stay
     * consistent.
     */
    protected DoublePrimitiveArrayList getValidTicksNumerical(Scale scale) {
        DoublePrimitiveArrayList filteredTicks = new DoublePrimitiveArrayList();
        if (isScaleLocal()) {
            Iterator<Tick> itr = scale.getAllTicks().iterator();
            while (itr.hasNext()) {
                Tick tick = itr.next();
                filteredTicks.add(tick.value);
            }
        } else {
            Iterator<Tick> itr = scale.getTicksForData().iterator();
            while (itr.hasNext()) {
                Tick tick = itr.next();
                filteredTicks.add(tick.value);
            }
        }
        return filteredTicks;
    }

    protected int getNumberOfTicksInScale(Scale scale) {
        if (isScaleLocal()) {
            return scale.getAllTicks().size();
        } else {
            return scale.getTicksForData().size();
        }
    }

    /**
     * Returns true only when the legend scale's local flag is set explicitly to false. A missing
     * scale, a missing flag or true all give false.
     */
    private boolean isScaleLocal() {
        return legendSpec.scale != null && legendSpec.scale.local != null && !legendSpec.scale.local;
    }

    /**
     * Builds one "exact" span from the tick values; ticks must be non-empty because ticks.get(0)
     * is read first. The ticks need not be sorted, because min and max are found by scanning all
     * of them.
     */
    protected SpanSpec[] buildSpansForDimension(DoublePrimitiveArrayList ticks, boolean correctRangeBasedOnTickSpacing, int tickDelta) {
        SpanSpec span = new SpanSpec();
        span.fit = "exact";

        double min = ticks.get(0);
        double max = ticks.get(0);
        for (int i = 1; i < ticks.size(); i++) {
            min = Math.min(min, ticks.get(i));
            max = Math.max(max, ticks.get(i));
        }

        double correctedMin = min;
        double correctedMax = max;
        // This assumes evenly spaced ticks. For example, ticks 0, 25, 50, 75 and 100 give a
        // tickSize of 25, and with tickDelta 2 the span's tickDelta is 50. A single tick gives 0.0
        // / 0, which is NaN in double arithmetic.
        double tickSize = (max - min) / (ticks.size() - 1);
        //correct range based on tick spacing
        if (correctRangeBasedOnTickSpacing) {

            Aesthetic aes = firstAesthetic;
            if (aestheticHasScaleSpan(aes) && aes.scale.spans.get(0).getAdjustedInputRange() != null) {
                double adjustedMin = aes.scale.spans.get(0).getAdjustedInputRange().getMin();
                double adjustedMax = aes.scale.spans.get(0).getAdjustedInputRange().getMax();

                //use the scale's adjusted range and tick size when it reaches the tick range on either side
                if (adjustedMin <= min || adjustedMax >= max) {
                    correctedMin = adjustedMin;
                    correctedMax = adjustedMax;
                    tickSize = aes.scale.spans.get(0).getTickSize();
                }
            }
        }

        span.min = correctedMin;
        span.max = correctedMax;
        span.tickDelta = tickDelta * tickSize;

        // mimic log scaling numbering in spans
        if (isAestheticLogScale(firstAesthetic)) {
            span.method = LOG;
        }

        SpanSpec[] retSpecs = {span};
        return retSpecs;
    }

    protected boolean isAestheticLogScale(Aesthetic aes) {
        return aestheticHasScaleSpan(aes) && aes.scale.spans.get(0) instanceof LogScaleSpan;
    }

    private boolean aestheticHasScaleSpan(Aesthetic aes) {
        // Requires a non-null scale whose first span exists; only the first span is ever inspected
        // by callers.
        return aes.scale != null && aes.scale.spans.size() > 0 && aes.scale.spans.get(0) != null;
    }

    /**
     * A vertical axis is measured across the labels: effective mark size + 1 + widest label +
     * horizontal label padding. For example, no markStyle with maxMarkSize 5, a widest label of 30
     * and padding of 5 gives 6 + 30 + 5 = 41. A horizontal axis uses the label font height plus
     * the vertical padding instead of the label width.
     */
    protected double getDefaultAxisWidth(int maxMarkSize) {
        if (verticalLegend) {
            //mark size plus space between mark and label, max label width plus padding
            double width = getEffectiveMarkSize(maxMarkSize) + 1.0;
            StyleSpec style = getLabelStyle();
            if (style == null) {
                style = makeDefaultLabelStyle();
            }
            double padding = Insets.makeForStyle(style, new Dim(100, 100)).getHorizontal();
            return width + getMaxAxisLabelWidth() + padding;
        } else {
            //mark size plus space between mark and label, label height plus padding
            double height = getEffectiveMarkSize(maxMarkSize) + 1.0;
            StyleSpec style = getLabelStyle();
            if (style == null) {
                style = makeDefaultLabelStyle();
            }
            double padding = getPadding(style);
            double labelDim = getLabelFont().getHeight() + padding;

            return height + labelDim;
        }
    }

    /**
     * Creates the default label style, padding the labels away from the axis
     */
    protected StyleSpec makeDefaultLabelStyle() {
        // The label padding is placed on one side only, chosen by orientation and isAxisOpposite.
        // For vertical legends this is left or right, and for horizontal ones bottom or top.
        StyleSpec style = new StyleSpec();
        PaddingSpec padding = new PaddingSpec();
        double labelPadding = getPad();

        if (verticalLegend) {
            if (isAxisOpposite()) {
                padding.left = labelPadding;
            } else {
                padding.right = labelPadding;
            }
        } else {
            if (isAxisOpposite()) {
                padding.bottom = labelPadding;
            } else {
                padding.top = labelPadding;
            }
        }
        style.padding = padding;
        return style;
    }

    protected Font getLabelFont() {
        StyleSpec labelStyle = getLabelStyle();
        FontSpec labelFontSpec = null;
        if (labelStyle != null) {
            labelFontSpec = labelStyle.font;
        }
        // When no label style or font is given, a null FontSpec is passed and the helper decides
        // the font. The context's minimum font size and fractional-metrics setting always apply.
        Font labelFont = FontHelper.makeFromSpec(labelFontSpec, parentVis.getVisContext().getMinimumFontSize(), parentVis.getVisContext().usesFractionalMetrics());
        return labelFont;
    }

    private double calculateMaxAxisLabelWidth() {
        DoublePrimitiveArrayList ticks = getValidTickValues();

        StyleSpec labelStyle = getLabelStyle();
        Font labelFont = getLabelFont();

        double maxWidth = 0.0;
        // Labels are shaped in a large 1000 by 400 area so that measurement is not cut short by
        // truncation.
        Dim dim = new Dim(1000, 400); //large measuring area so labels are not truncated

        //width of the fixed value, or of the widest formatted tick label
        if (firstAesthetic.spec.field == null) {
            // A fixed aesthetic value is measured as a single label, made by string concatenation,
            // so a null value is measured as the text "null".
            Number tickVal = firstAesthetic.spec.value;

            Text textDrawer = Text.createTextWithShapedValue("" + tickVal, 0.0, 0.0, "start", "middle", labelFont, labelStyle, null, "...", dim, this.parentVis.getVisContext().getTooltipsForTruncatedText());
            maxWidth = textDrawer.getWidth();
        } else {
            String id = firstAesthetic.spec.field.$ref;
            // The field is looked up by the aesthetic's $ref and each tick is measured in its
            // formatted form, so the widths match what the axis will display.
            Field baseField = (Field) parentVis.getByID(id);

            for (int i = 0, size = ticks.size(); i < size; i++) {
                double tickVal = ticks.get(i);
                String tickStr = baseField.getFormattedStringValue(tickVal, 0, null);
                double width = Text.createTextWithShapedValue(tickStr, 0.0, 0.0, "start", "middle", labelFont, labelStyle, null, "...", dim, this.parentVis.getVisContext().getTooltipsForTruncatedText()).getWidth();
                maxWidth = Math.max(maxWidth, width);
            }
        }

        return maxWidth;
    }

    //Computed once and cached; -1 means not yet computed
    double getMaxAxisLabelWidth() {
        // Only -1 triggers a calculation, so a computed width of 0.0 is cached as well. Later
        // changes to ticks or styles are not picked up once the value is cached.
        if (maxAxisLabelWidth == -1) {
            maxAxisLabelWidth = calculateMaxAxisLabelWidth();
        }
        return maxAxisLabelWidth;
    }

    protected boolean isAestheticExactScale() {
        // Reads the first aesthetic's own scale spec, not the legend's scale, and requires
        // spans[0] to exist when spans is set.
        return firstAesthetic.spec.scale != null && firstAesthetic.spec.scale.spans != null && firstAesthetic.spec.scale.spans[0].fit != null && "exact".equals(firstAesthetic.spec.scale.spans[0].fit);
    }

    protected boolean isScaleReverse() {
        // Reverse applies only when the legend scale sets it explicitly to true.
        return (legendSpec.scale != null && legendSpec.scale.reverse != null && legendSpec.scale.reverse);
    }


    protected boolean isAxisOpposite() {
        // A vertical legend is opposite unless its labels are mirrored, and a horizontal legend is
        // opposite only when they are. In other words, the result is verticalLegend !=
        // mirroredLabels.
        boolean hasMirroredLabels = legendSpec.mirroredLabels == null ? false : legendSpec.mirroredLabels.booleanValue();

        if (verticalLegend) {
            return hasMirroredLabels ? false : true;
        } else {
            return hasMirroredLabels ? true : false;
        }
    }

    protected double getEffectiveMarkSize(int size) {
        // Without a markStyle, the given size is used. Alignment "end" counts as 1, "start" counts
        // the full mark size, and any other alignment counts 0.52 of it. A missing or non-numeric
        // size counts as 5.
        if (legendSpec.markStyle == null) { //If the markStyle is null, the effective size is given by the parameter.
            return size;
        } else if ("end".equals(legendSpec.markStyle.align)) {
            return 1.0;
        } else {
            double sizeFactor = "start".equals(legendSpec.markStyle.align) ? 1.0 : 0.52;
            double num = 5.0;
            if (legendSpec.markStyle.size != null && BasicFactory.isNumber(legendSpec.markStyle.size)) {
                num = ((Number) legendSpec.markStyle.size).doubleValue();
            }
            // For example, a size of 5 with alignment "middle" gives ceil(5 × 0.52) = ceil(2.6) =
            // 3, and with alignment "start" it gives 5.
            return Math.ceil(num * sizeFactor);
        }
    }

    /**
     * labelStyle takes precedence over tickStyle, and null means the legend specifies neither.
     */
    protected StyleSpec getLabelStyle() {
        StyleSpec result = null;
        if (legendSpec.labelStyle != null) {
            result = legendSpec.labelStyle;
        } else if (legendSpec.tickStyle != null) {
            result = legendSpec.tickStyle;
        }
        return result;
    }

    /**
     * Horizontal legends are drawn as a vertical axis turned by a "transpose" transform. Vertical
     * legends get null, meaning no transform.
     */
    protected TransformSpec[] makeTransforms() {
        //Use TransformSpec with a transpose member for horizontal orientation
        if (!verticalLegend) {
            TransformSpec[] transform = new TransformSpec[1];
            transform[0] = new TransformSpec();
            transform[0].type = "transpose";
            return transform;
        }

        return null;
    }

    /**
     * Makes a one-dimensional coordinates spec with an axis and a scale built from the given tick values
     */
    protected CoordinatesSpec makeCoordSpec(DoublePrimitiveArrayList tickVals, boolean usesAxisMarks, boolean usesLabelsandTicks, boolean usesLabelsandLines, boolean correctRangeBasedOnTickSpacing, int tickDelta) {
        CoordinatesSpec coordSpec = new CoordinatesSpec();
        DimensionSpec[] spec = new DimensionSpec[1];
        coordSpec.dimensions = spec;
        spec[0] = new DimensionSpec();

        // Axis
        spec[0].axis = new AxisSpec[1];
        spec[0].axis[0] = makeAxisSpec(usesAxisMarks, usesLabelsandTicks, usesLabelsandLines);

        //Dimension.scale
        spec[0].scale = new ScaleSpec();
        spec[0].scale.spans = buildSpansForDimension(tickVals, correctRangeBasedOnTickSpacing, tickDelta);

        // Reverse is set only when the legend asks for it, and is otherwise left unset.
        if (isScaleReverse()) {
            spec[0].scale.reverse = Boolean.TRUE;
        }
        coordSpec.transforms = makeTransforms();

        return coordSpec;
    }

    /**
     * Makes x and y position specs referring to the given fields
     */
    protected PositionSpec[] makePositionSpecsWithFields(String xField, String yField) {
        // The array order is x then y, each position referring to its field by id.
        PositionSpec posX = new PositionSpec();
        posX.field = new FieldValueRefSpec();
        posX.field.$ref = xField;
        PositionSpec posY = new PositionSpec();
        posY.field = new FieldValueRefSpec();
        posY.field.$ref = yField;

        PositionSpec[] specs = {posX, posY};
        return specs;
    }

    protected String getUnitForAestheticField() {
        Field baseField = firstAesthetic.valueProvider.getBaseField();
        // Falls back to the ratio unit's name when the aesthetic has no base field.
        return baseField == null ? Unit.RATIO.name : baseField.unit.name;
    }

    protected Dim getAvailableSize() {
        // Starts from the parent vis extent. With explicit bounds it resolves them against that
        // extent and subtracts the buffer from each side; for example, bounds that resolve to 200
        // by 100 give 195 by 95.
        Dim availableSize = this.parentVis.getExtent();
        if (legendSpec.location != null && legendSpec.location instanceof BoundsSpec) {
            BoundsSpec spec = (BoundsSpec) legendSpec.location;
            Bounds specifiedBounds = new Bounds(spec, null);
            Rect r = specifiedBounds.getRect(availableSize);
            availableSize = new Dim(r.getWidth() - AVAILABLE_SIZE_BUFFER, r.getHeight() - AVAILABLE_SIZE_BUFFER);
        }
        return availableSize;
    }

    @Override
    protected List<SceneNode> createContent() {
        return makeScene();
    }

}
