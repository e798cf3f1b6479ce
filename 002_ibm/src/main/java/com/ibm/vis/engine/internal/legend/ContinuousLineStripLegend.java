/*
 * Builds a legend for a size aesthetic that draws a continuous axis whose length follows the size
 * mapped to the data values. The constructor requires a size aesthetic, reads the aesthetic's
 * mapping stops and the field's data rows, and records the field's raw minimum and maximum. During
 * layout, computePreferedSize runs initForSceneCreation and computeAxisSize to get the axis
 * length, then builds the y dimension. buildSpansForContinuousYDimension picks clamping or
 * non-clamping spans; the non-clamping path chooses a case from the signs of the zero-size data
 * value, the minimum tick and the maximum value. Fields such as minTick, maxTick,
 * zeroSizeDataValue and the three value-to-size mappings are written by earlier steps and read by
 * later ones, so call order matters.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Data;
import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.aesthetic.AestheticMapping;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpan;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.layout.length.Lengths;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.struct.Circle;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Line;
import com.ibm.vis.engine.internal.util.SceneUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.SpecException;
import com.ibm.vis.interaction.internal.util.TransformData;
import com.ibm.vis.spec.AxisSpec;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.DataSpec;
import com.ibm.vis.spec.DimensionSpec;
import com.ibm.vis.spec.ElementsSpec;
import com.ibm.vis.spec.FieldSpec;
import com.ibm.vis.spec.FontSpec;
import com.ibm.vis.spec.GrammarSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.PaddingSpec;
import com.ibm.vis.spec.PositionSpec;
import com.ibm.vis.spec.PreferredSizeSpec;
import com.ibm.vis.spec.ReferenceSpec;
import com.ibm.vis.spec.ScaleSpec;
import com.ibm.vis.spec.SpanOutRangeSpec;
import com.ibm.vis.spec.SpanSpec;
import com.ibm.vis.spec.StyleSpec;
import com.ibm.vis.spec.TransformSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Legend that shows a size aesthetic as a continuous line strip along an axis.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ContinuousLineStripLegend extends NewLegend {

    /**
     * Width of the main element's shape at the row with the largest data value, or the element's
     * shape size maximum from initForSceneCreation; zero makes computePreferedSize compute it.
     */
    private double elementMaxSize;

    /**
     * Smallest valid tick value, set by getMinAndMaxTicks, or forced to 0 by computeAxisSize when
     * there is only one tick.
     */
    private double minTick;

    /**
     * Largest valid tick value; when clamping, computeAxisSize raises it to the largest mapping
     * stop value.
     */
    private double maxTick;

    /**
     * Set when a tick label is taller than the height available per tick, and reported by
     * reduceTickCount; reset at the start of each span build.
     */
    private boolean tickCountChanged;

    /**
     * Grammar of the element that owns the size aesthetic, set by initForSceneCreation;
     * calculateMainElementDefaultShapeSize reads it, so initForSceneCreation must run first.
     */
    private Grammar mainChartGrammar = null;

    /**
     * Mapping stops as (data stop, size) pairs sorted with SizeMappingStopComparator; null when
     * the aesthetic has no mapping.
     */
    private List<SizeMappingStop> sizeScaleStops;

    /**
     * Non-null field values converted to the zero-to-one scale and sorted; isClamping reads the
     * first and last entries as the extremes.
     */
    private List<Number> dataValues;
    /**
     * Raw minimum and maximum of the field over all rows; stays null when there are no rows.
     */
    private Range dataValueSize;

    /**
     * Data value at which the size line through the minimum and maximum ticks reaches zero; set in
     * buildSpanForNonClamping and used by createSpans to choose a span case.
     */
    private double zeroSizeDataValue;

    /**
     * Value-to-size pairs for the minimum tick, the maximum tick, and the larger of the maximum
     * tick and the data maximum; rebuilt on each non-clamping span build.
     */
    private DataValueAndSizeMapping minTickScaleMapping = null;
    private DataValueAndSizeMapping maxTickScaleMapping = null;
    private DataValueAndSizeMapping maxValueMapping = null;
    /**
     * Longest formatted tick label text found so far; while empty, getLongestTickLabelValue falls
     * back to the text of maxTick.
     */
    private String longestTickLabelValue = "";

    /**
     * Element that owns the size aesthetic, set by initForSceneCreation.
     */
    private Element mainChartElement = null;
    /**
     * Legend method name quoted in the SpecException messages.
     */
    public final static String METHOD = "axis";

    /**
     * Order matters: validateAesthetics runs first because the next two steps dereference
     * getAesthetic(), and setDataAndMappingValues throws SpecException on a duplicate size or
     * duplicate data stop.
     */
    protected ContinuousLineStripLegend(LegendSpec legendSpec,
            Aesthetic[] aesthetics, Dim dim, Vis vis) {
        super(legendSpec, aesthetics, dim, vis);
        validateAesthetics();
        setDataAndMappingValues();
        calculateDataValueSize();
    }

    /**
     * The x dimension comes from LegendUtil's spacing axis spec, shaped by label mirroring and
     * orientation.
     */
    @Override
    protected DimensionSpec makeXDimension() {
        return LegendUtil.buildSpacingLegendAxisSpec(mirroredLabels, verticalOrientation);
    }

    /**
     * Base processing runs first, then LegendUtil handles the axis items using this legend's
     * index.
     */
    @Override
    protected void processSceneItem(JSONObject sceneItem, Row[] rows,
            Field xField, DimensionSpec xDim) {
        super.processSceneItem(sceneItem, rows, xField,
                xDim);

        LegendUtil.processAxisItems(sceneItem, rows, xField, xDim, getLegendIndex());

    }

    /**
     * Reports the flag set by the last span build, so a label taller than its per-tick height asks
     * the caller for fewer ticks.
     */
    @Override
    protected boolean reduceTickCount() {
        if (tickCountChanged) {
            return true;
        }
        return false;
    }

    /**
     * Refreshes minTick, maxTick and the longest label from the current valid ticks, then builds
     * clamped spans when data lies outside the mapping stops and unclamped spans otherwise;
     * yBounds must be non-null with a numeric height.
     */
    @Override
    protected SpanSpec[] buildSpansForContinuousYDimension(SpanSpec yAxisSpan, BoundsSpec yBounds, double topScaleTickCount) {

        assert (yBounds != null);

        SpanSpec span1 = new SpanSpec();
        SpanSpec span2 = new SpanSpec();

        // Cleared so a flag from an earlier layout pass does not force another tick reduction.
        tickCountChanged = false;

        assert (BasicFactory.isNumber(yBounds.height));

        Number yHeight = (Number) yBounds.height;

        DoublePrimitiveArrayList tickValues = getValidTickValues();
        // Fills minTick, maxTick and longestTickLabelValue, which the span builders and label
        // measures below read.
        getMinAndMaxTicks(tickValues);

        SpanSpec[] specs;

        if (isClamping()) {
            specs = buildSpanForClamping(yHeight.doubleValue(), span1, span2, topScaleTickCount);
        } else {
            specs = buildSpanForNonClamping(yHeight.doubleValue(), span1, span2, topScaleTickCount);
        }
        return specs;
    }

    /**
     * Splits the axis at the first stop's size value: span1 runs from 0 to that value over output
     * 0 to clampSizePercent, span2 runs from the first to the last stop value over the rest.
     * Example: stop values 10 and 40 with tickCount 4 give clampSizePercent 0.25, span1 0..10 on
     * 0..0.25, span2 10..40 on 0.25..1, and span2 tickDelta floor(30)/3 = 10.
     */
    private SpanSpec[] buildSpanForClamping(double axisHeight, SpanSpec span1, SpanSpec span2, double tickCount) {
        if (!hasMappingValues()) {
            return null;
        }
        SpanOutRangeSpec outRange1 = new SpanOutRangeSpec();
        SpanOutRangeSpec outRange2 = new SpanOutRangeSpec();
        tickCountChanged = false;
        SizeMappingStop minMapping = getFirstMappingStop();
        SizeMappingStop maxMapping = getLastMappingStop();
        double clampSizePercent = minMapping.value / maxMapping.value;
        double span1TickDelta = Math.floor((maxMapping.value - minMapping.value)) / (tickCount - 1);
        // The height left after the first stop value is shared evenly among the ticks; if one
        // share is shorter than a label's height, tickCountChanged asks for fewer ticks.
        double avaialbleHeight = axisHeight - minMapping.value;
        double tickHeight = avaialbleHeight / tickCount;
        double tickHeightFromLabel = 0;

        List<Tick> ticks = getAesthetic().scale.getAllTicks();
        // Only the first tick's label is measured; with no ticks the label height stays 0 and the
        // flag cannot be set.
        if (ticks.size() > 0) {
            Tick tick = ticks.get(0);
            if (tick != null) {
                tickHeightFromLabel = getTickLabelHeight(tick.getName(), 0);
            }
        }
        if (tickHeight < tickHeightFromLabel) {
            tickCountChanged = true;
        }

        outRange1.min = 0;
        outRange1.max = clampSizePercent;

        span1.min = 0.0;
        span1.max = minMapping.value;
        span1.tickDelta = minMapping.value;
        span1.outRange = outRange1;

        outRange2.min = clampSizePercent;
        outRange2.max = 1;

        span2.min = minMapping.value;
        span2.max = maxMapping.value;
        span2.tickDelta = span1TickDelta;
        span2.outRange = outRange2;

        return new SpanSpec[] { span1, span2 };
    }

    /**
     * With several ticks, offSet is the zero-to-one position where the straight line through the
     * minimum and maximum ticks' (clamped value, size) points reaches size zero. Example: minimum
     * at 0.2 with size 20 and maximum at 0.6 with size 40 give (20*0.6 - 0.2*40)/(20-40) = -0.2.
     * The first aesthetic span turns offSet into zeroSizeDataValue, and the spans are built from
     * that.
     */
    private SpanSpec[] buildSpanForNonClamping(double axisHeight, SpanSpec span1, SpanSpec span2, double tickCount) {
        SpanSpec[] specs = null;
        double offSet = 0;
        double heightPerDataInterval;
        // A single tick treats the whole axis height as one interval, and offSet stays 0.
        if (tickCount == 1) {
            heightPerDataInterval = axisHeight;
            minTickScaleMapping = new DataValueAndSizeMapping(minTick, getAesthetic(), calculateMainElementDefaultShapeSize());
            offSet = offSet * minTickScaleMapping.getZeroToOneClampedValue() / (minTickScaleMapping.getSize());
        } else {
            heightPerDataInterval = axisHeight / (tickCount);
            minTickScaleMapping = new DataValueAndSizeMapping(minTick, getAesthetic(), calculateMainElementDefaultShapeSize());
            maxTickScaleMapping = new DataValueAndSizeMapping(maxTick, getAesthetic(), calculateMainElementDefaultShapeSize());
            maxValueMapping = new DataValueAndSizeMapping(Math.max(maxTick, dataValueSize.max), getAesthetic(), calculateMainElementDefaultShapeSize());
            offSet = ((minTickScaleMapping.getSize() * maxTickScaleMapping.getZeroToOneClampedValue() -
                    minTickScaleMapping.getZeroToOneClampedValue() * maxTickScaleMapping.getSize()) / (minTickScaleMapping.getSize() - maxTickScaleMapping.getSize()));
        }
        ScaleSpan aestheticSpan = getAestheticSpan();
        // With no span on the aesthetic's scale, zeroSizeDataValue keeps its previous value, which
        // starts at 0.
        if (aestheticSpan != null) {
            zeroSizeDataValue = aestheticSpan.zeroOneToDataValue(offSet);
        }

        // Requires the aesthetic's scale to have at least one tick, because only the first tick's
        // label is measured.
        double tickHeightFromLabel = getTickLabelHeight(((Tick) getAesthetic().scale.getAllTicks().get(0)).getName(), 0);
        if (heightPerDataInterval < tickHeightFromLabel) {
            tickCountChanged = true;
        }
        // One tick gives one span from the zero-size value up to the minimum tick, stepped in one
        // tick.
        if (tickCount == 1) {
            span1.min = zeroSizeDataValue;
            span1.max = minTickScaleMapping.getDataValue();
            span1.tickDelta = minTickScaleMapping.getDataValue() - zeroSizeDataValue;
            specs = new SpanSpec[] { span1 };
        } else {
            specs = createSpans(span1, span2, tickCount);
        }
        return specs;
    }

    /**
     * Returns the first span of the aesthetic's scale, or null when there is no scale or the scale
     * has no spans.
     */
    private ScaleSpan getAestheticSpan() {
        Scale scale = getAesthetic().scale;
        if (scale != null) {
            List<ScaleSpan> spans = scale.getSpans();
            if (spans != null && spans.size() > 0) {
                return spans.get(0);
            }
        }

        return null;
    }

    /**
     * Picks the span layout from the signs of the maximum value, the minimum tick and
     * zeroSizeDataValue. The tests overlap, so the first match wins and their order matters. It
     * returns null when no case matches, for example when the maximum value and the minimum tick
     * are both zero.
     */
    private SpanSpec[] createSpans(SpanSpec span1, SpanSpec span2, double tickCount) {
        assert (maxTickScaleMapping != null && minTickScaleMapping != null && maxValueMapping != null);
        SpanSpec[] specs = null;
        SpanOutRangeSpec outRange1 = new SpanOutRangeSpec();
        SpanOutRangeSpec outRange2 = new SpanOutRangeSpec();

        if (isAllDataValuesPositive()) {
            specs = makeSpanForAllPositiveValues(span1, span2, tickCount);
        } else if (isAllPositiveButZeroDataValueNegative()) {
            specs = makeSpanForAllPositiveButZeroDVNegative(span1, span2, outRange1, outRange2, tickCount);
        } else if (isMaxDVPositiveOthersNegative()) {
            specs = makeSpanForMaxDVPositiveOthersNegative(span1, span2, outRange1, outRange2, tickCount);
        } else if (isAllNegativeButMaxDVPositive()) {
            specs = makeSpanForAllNegativeButMaxDVPositive(span1, span2, outRange1, outRange2, tickCount);
        } else if (isMaxZeroAndOthersNegative()) {
            specs = makeSpanForMaxDVZeroOthersNegative(span1, span2, outRange1, outRange2, tickCount);
        } else if (isMinAndZeroDVSame()) {
            specs = makeSpanForMinAndZeroDVSame(span1, tickCount);
        }
        return specs;
    }

    private boolean isAllDataValuesPositive() {
        // Matches a positive maximum value and minimum tick with a zero-size value at or above
        // zero.
        return (maxValueMapping.getDataValue() > 0 && minTickScaleMapping.getDataValue() > 0 && (zeroSizeDataValue > 0 || zeroSizeDataValue == 0));
    }

    private boolean isAllPositiveButZeroDataValueNegative() {
        // Matches a positive maximum value and minimum tick when the size line reaches zero below
        // zero.
        return (maxValueMapping.getDataValue() > 0 && minTickScaleMapping.getDataValue() > 0 && zeroSizeDataValue < 0);
    }

    private boolean isMaxDVPositiveOthersNegative() {
        // Matches a positive maximum value with a negative minimum tick and zero-size value.
        return (maxValueMapping.getDataValue() > 0 && minTickScaleMapping.getDataValue() < 0 && zeroSizeDataValue < 0);
    }

    private boolean isAllNegativeButMaxDVPositive() {
        // Holds for any nonzero maximum when the minimum tick is at most zero and the zero-size
        // value is negative; since it is tested after the previous case, a positive maximum
        // reaches it only when the minimum tick is exactly zero.
        return ((maxValueMapping.getDataValue() < 0 || maxValueMapping.getDataValue() > 0) &&
                (minTickScaleMapping.getDataValue() < 0 || minTickScaleMapping.getDataValue() == 0) && zeroSizeDataValue < 0);
    }

    private boolean isMaxZeroAndOthersNegative() {
        // Matches a maximum value of exactly zero with a negative minimum tick and zero-size
        // value.
        return (maxValueMapping.getDataValue() == 0 && minTickScaleMapping.getDataValue() < 0 && zeroSizeDataValue < 0);
    }

    private boolean isMinAndZeroDVSame() {
        // Last case tried: a nonzero maximum whose minimum tick equals the zero-size value
        // exactly.
        return ((maxValueMapping.getDataValue() > 0 ||
                maxValueMapping.getDataValue() < 0) && (minTickScaleMapping.getDataValue() == zeroSizeDataValue));
    }

    /**
     * span1 is a near-empty span starting at the zero-size value, and span2 covers the zero-size
     * value to the maximum value. Example: maximum 100 with tickCount 5 gives span2 tickDelta
     * 100/4 = 25.
     */
    private SpanSpec[] makeSpanForAllPositiveValues(SpanSpec span1, SpanSpec span2, double tickCount) {
        span1.min = zeroSizeDataValue;
        span1.max = zeroSizeDataValue + (0.000001); // tiny offset so the first span is not empty
        span1.tickDelta = zeroSizeDataValue;

        span2.min = zeroSizeDataValue;
        span2.max = maxValueMapping.getDataValue();
        span2.tickDelta = (maxValueMapping.getDataValue()) / (tickCount - 1);

        return new SpanSpec[] { span1, span2 };
    }

    /**
     * span1 covers the negative zero-size value up to 0, and span2 starts at the minimum tick;
     * each output range is that point's share of the distance from the zero-size value to the
     * maximum. Example: zero-size value -20, minimum tick 10 and maximum 80 give outRange1 0..0.2
     * and outRange2 0.3..1.
     */
    private SpanSpec[] makeSpanForAllPositiveButZeroDVNegative(SpanSpec span1, SpanSpec span2, SpanOutRangeSpec outRange1,
            SpanOutRangeSpec outRange2, double tickCount) {
        span1.min = zeroSizeDataValue;
        span1.max = 0;
        span1.tickDelta = (0 - zeroSizeDataValue);

        outRange1.min = 0;
        outRange1.max = (0 - zeroSizeDataValue) / (maxValueMapping.getDataValue() - zeroSizeDataValue);
        span1.outRange = outRange1;

        span2.min = minTickScaleMapping.getDataValue();
        span2.max = maxValueMapping.getDataValue();
        span2.tickDelta = maxValueMapping.getDataValue() / (tickCount - 1);

        outRange2.min = (minTickScaleMapping.getDataValue() - zeroSizeDataValue) / (maxValueMapping.getDataValue() - zeroSizeDataValue);
        outRange2.max = 1;
        span2.outRange = outRange2;

        return new SpanSpec[] { span1, span2 };
    }

    /**
     * Both spans meet at data value 0, and both output ranges meet at 0's fraction of the full
     * range, so the line has no break. Example: zero-size value -50 and maximum 50 split the
     * output at 0.5.
     */
    private SpanSpec[] makeSpanForMaxDVPositiveOthersNegative(SpanSpec span1, SpanSpec span2, SpanOutRangeSpec outRange1,
            SpanOutRangeSpec outRange2, double tickCount) {
        span1.min = zeroSizeDataValue;
        span1.max = 0;
        span1.tickDelta = (0 - zeroSizeDataValue);

        outRange1.min = 0;
        outRange1.max = (0 - zeroSizeDataValue) / (maxValueMapping.getDataValue() - zeroSizeDataValue);
        span1.outRange = outRange1;

        span2.min = 0;
        span2.max = maxValueMapping.getDataValue();
        span2.tickDelta = maxValueMapping.getDataValue() / (tickCount - 1);

        outRange2.min = (0 - zeroSizeDataValue) / (maxValueMapping.getDataValue() - zeroSizeDataValue);
        outRange2.max = 1;
        span2.outRange = outRange2;

        return new SpanSpec[] { span1, span2 };
    }

    /**
     * The split is at the minimum tick rather than at 0; span1 still steps by the distance from
     * the zero-size value to 0.
     */
    private SpanSpec[] makeSpanForAllNegativeButMaxDVPositive(SpanSpec span1, SpanSpec span2, SpanOutRangeSpec outRange1,
            SpanOutRangeSpec outRange2, double tickCount) {
        span1.min = zeroSizeDataValue;
        span1.max = minTickScaleMapping.getDataValue();
        span1.tickDelta = (0 - zeroSizeDataValue);

        outRange1.min = 0;
        outRange1.max = (minTickScaleMapping.getDataValue() - zeroSizeDataValue) / (maxValueMapping.getDataValue() - zeroSizeDataValue);
        span1.outRange = outRange1;

        span2.min = minTickScaleMapping.getDataValue();
        span2.max = maxValueMapping.getDataValue();
        span2.tickDelta = maxValueMapping.getDataValue() / (tickCount - 1);

        outRange2.min = (minTickScaleMapping.getDataValue() - zeroSizeDataValue) / (maxValueMapping.getDataValue() - zeroSizeDataValue);
        outRange2.max = 1;
        span2.outRange = outRange2;

        return new SpanSpec[] { span1, span2 };
    }

    /**
     * The maximum is 0, so span2's step is the minimum tick's distance to 0 over the tick
     * intervals. Example: minimum tick -40 with tickCount 5 gives tickDelta 10.
     */
    private SpanSpec[] makeSpanForMaxDVZeroOthersNegative(SpanSpec span1, SpanSpec span2, SpanOutRangeSpec outRange1,
            SpanOutRangeSpec outRange2, double tickCount) {
        span1.min = zeroSizeDataValue;
        span1.max = minTickScaleMapping.getDataValue();
        span1.tickDelta = (0 - zeroSizeDataValue);

        outRange1.min = 0;
        outRange1.max = (minTickScaleMapping.getDataValue() - zeroSizeDataValue) / (maxValueMapping.getDataValue() - zeroSizeDataValue);
        span1.outRange = outRange1;

        span2.min = minTickScaleMapping.getDataValue();
        span2.max = maxValueMapping.getDataValue();
        span2.tickDelta = (0 - minTickScaleMapping.getDataValue()) / (tickCount - 1);

        outRange2.min = (minTickScaleMapping.getDataValue() - zeroSizeDataValue) / (maxValueMapping.getDataValue() - zeroSizeDataValue);
        outRange2.max = 1;
        span2.outRange = outRange2;

        return new SpanSpec[] { span1, span2 };
    }

    /**
     * One span from the minimum tick to the maximum value, in equal steps. Example: 10 to 70 with
     * tickCount 4 gives tickDelta 20.
     */
    private SpanSpec[] makeSpanForMinAndZeroDVSame(SpanSpec span1, double tickCount) {
        span1.min = minTickScaleMapping.getDataValue();
        span1.max = maxValueMapping.getDataValue();
        span1.tickDelta = (maxValueMapping.getDataValue() - minTickScaleMapping.getDataValue()) / (tickCount - 1);

        return new SpanSpec[] { span1 };
    }

    /**
     * True only for a non-null span whose fit is "exact".
     */
    private static boolean useExactFit(SpanSpec span) {
        if (span != null && "exact".equals(span.fit)) {
            return true;
        }
        return false;
    }

    /**
     * First span in the aesthetic spec's scale, or null when none is given.
     */
    private SpanSpec getAestheticSpanSpec() {
        if (getAesthetic().spec.scale != null && getAesthetic().spec.scale.spans != null &&
                getAesthetic().spec.scale.spans.length > 0) {
            return getAesthetic().spec.scale.spans[0];
        }
        return null;
    }

    /**
     * True when the legend spec gives at least one scale span; computeAxisSize then uses it in
     * place of the aesthetic's span.
     */
    private boolean isLegendSpecSpanPresent() {
        if (legendSpec.scale != null && legendSpec.scale.spans != null && legendSpec.scale.spans.length > 0) {
            return true;
        }
        return false;
    }

    private double getTickLabelHeight(String text, int i) {
        StyleSpec labelStyle = LegendUtil.getLabelStyle(legendSpec);
        // Height is the label bounds, plus vertical style padding, plus a third of the label
        // height as spacing. Example: label height 12 with padding 4 gives 20.
        Dim labelSize = LegendUtil.getTickLabelBounds(labelStyle, vis, text, 0);
        Insets labelPadding = Insets.makeForStylePadding(labelStyle.padding, getAvailableDim(), getSize());
        double height = labelSize.getHeight() + labelPadding.getVertical() + (labelSize.getHeight() / 3);
        return height;
    }


    /**
     * returns true if size mapping values are set
     */
    private boolean hasMappingValues() {
        // Null when the aesthetic had no mapping and empty when the mapping had no stops; either
        // makes isClamping false and the stop getters return null.
        return sizeScaleStops != null && sizeScaleStops.size() > 0;
    }

    @Override
    protected Dim computePreferedSize() {
        // Bounds padding is made from the bounds style with 5 as its default and sized against the
        // available space.
        double maxHeight = getAvailableDim().height;
        double maxWidth = getAvailableDim().width;
        boundsPadding = createPadding(legendSpec.boundsStyle, 5, legendSpec.boundsStyle, new Dim(maxWidth, maxHeight));

        // initForSceneCreation must run before computeElementMaxSize and computeAxisSize, since
        // both read the main element and its grammar.
        initForSceneCreation();
        if (elementMaxSize == 0) {
            computeElementMaxSize();
        }
        double preferredSize = computeAxisSize(getDefaultPadding());

        BoundsSpec itemBounds = new BoundsSpec();
        // Stroke width defaults to 1 when the line style gives no stroke.
        double strokeWidth = 1;
        if (legendSpec.lineStyle != null && legendSpec.lineStyle.stroke != null) {
            strokeWidth = UnitConverter.convertLength(legendSpec.lineStyle.stroke.width, null, null);
        }

        // The y dimension is built for an item whose height is the computed axis length, before
        // the mark size is measured.
        itemBounds.height = preferredSize;
        makeYDimension(null, itemBounds);
        // The mark size is measured across the axis; tickCount, set by computeAxisSize, is
        // truncated to an int.
        double dimensionWidth = LegendUtil.getMarkSize(preferredSize, legendSpec, verticalOrientation, getAvailableDim(), getDefaultPadding(), vis, getLongestTickLabelValue(), (int) tickCount);
        double bandWidth = 0;
        double bandHeight = 0;
        StyleSpec labelStyle = LegendUtil.getLabelStyle(legendSpec);
        if (verticalOrientation) {
            FontSpec labelFont = null;
            if (labelStyle != null) {
                labelFont = labelStyle.font;
            }
            // Label height comes from the label style's font, or from a null font spec when there
            // is no label style.
            double labelHeight = Font.makeFont(labelFont, vis.getVisContext()).getHeight();
            dimensionWidth += strokeWidth;
            // Vertical: width is mark, stroke and label allowance; height is axis length plus the
            // same allowance. Example: mark 20, stroke 1 and label height 12 give width 38, and an
            // axis of 100 gives height 117.
            bandWidth += dimensionWidth + (5 + labelHeight);
            bandHeight = preferredSize + (5 + labelHeight);
        } else {
            Insets labelPadding = Insets.NONE;
            if (labelStyle != null && labelStyle.padding != null) {
                labelPadding = Insets.makeForStylePadding(labelStyle.padding, getAvailableDim(), getAvailableDim());
            }
            // Horizontal: the longest tick label's width, padding included, is added both along
            // the axis and across it.
            double labelWidth = LegendUtil.getTickLabelBounds(labelStyle, vis, getLongestTickLabelValue(), labelPadding.getHorizontal()).width;
            bandWidth += preferredSize + (5 + labelWidth);
            dimensionWidth += strokeWidth;
            bandHeight += dimensionWidth + (labelWidth + 5);
        }
        Dim dim = new Dim(bandWidth, bandHeight);
        return dim;
    }

    @Override
    protected void updateBoundsForCreatingDimension(double size, double padding, BoundsSpec itemBounds, double range) {
        // The axis is never shorter than the given range, and its width is set only for the
        // horizontal layout.
        double preferredSize = computeAxisSize(size);
        itemBounds.height = Math.max(range, preferredSize);
        if (!verticalOrientation) {
            itemBounds.width = preferredSize;
        }
    }

    /**
     * Requires at least one value, since both bounds start from the first entry; label lengths are
     * compared by character count, and a tie keeps the earlier text.
     */
    protected void getMinAndMaxTicks(DoublePrimitiveArrayList data) {

        minTick = data.get(0);
        maxTick = data.get(0);

        for (int i = 1; i < data.size(); i++) {
            minTick = Math.min(minTick, data.get(i));
            maxTick = Math.max(maxTick, data.get(i));
            // get the length of the longest tick label text
            String tickLabelText = LegendUtil.getFormattedTextForTickLabel(getAesthetic(), data.get(i));
            longestTickLabelValue = (tickLabelText.length() > longestTickLabelValue.length()) ? tickLabelText : longestTickLabelValue;
        }
    }

    /**
     * Empty override: no facet spec is added to the legend grammar.
     */
    @Override
    protected void setFacetSpec(GrammarSpec itemSpec, StyleSpec boundsStyle) {
    }

    @Override
    protected void makePositions(ElementsSpec elementsSpec) {
        // The two positions reference the field ids that makeData defines, "yForLegend" and
        // "xForLegend".
        PositionSpec y = new PositionSpec();
        y.field = new ReferenceSpec();
        y.field.$ref = "yForLegend";
        PositionSpec x = new PositionSpec();
        x.field = new ReferenceSpec();
        x.field.$ref = "xForLegend";
        elementsSpec.position = new PositionSpec[] { y, x };
    }

    @Override
    protected Data makeData(Field xField, Vis vis, Dim symbolSize, double maxXRangeValue, ScaleSpec xScaleSpec) {
        // Field specs are placed by index: empty specs fill every slot before the legend field,
        // then the y field sits at xIndex and the x field right after it.
        int xIndex = xField.getIndex();

        FieldSpec xSpec = new FieldSpec();
        xSpec.id = "xForLegend";
        xSpec.min = 0;
        // x spans 0 to min(6, range/symbol width) + 1. Example: range 30 and symbol width 10 give
        // max 4.
        xSpec.max = Math.min(6, maxXRangeValue / symbolSize.width) + 1;

        FieldSpec ySpec = new FieldSpec();
        ySpec.id = "yForLegend";
        ySpec.granularity = 1;
        ySpec.categories = xField.categories;
        ySpec.label = xField.label;

        FieldSpec[] fieldsSpec = null;
        fieldsSpec = new FieldSpec[xIndex + 2];
        // empty field specs for the positions before the legend field
        for (int i = 0; i < xIndex; i++) {
            fieldsSpec[i] = new FieldSpec();
        }
        fieldsSpec[xIndex] = ySpec;
        fieldsSpec[xIndex + 1] = xSpec;

        DataSpec d = new DataSpec();
        d.fields = fieldsSpec;
        Data data = new Data("legendData", vis, d);
        // The built Data copies categories, unit, label and formatter from the source field into
        // the y field slot.
        data.fields[xIndex].categories = xField.categories;
        data.fields[xIndex].unit = xField.unit;
        data.fields[xIndex].label = xField.label;
        data.fields[xIndex].setSpecifiedFormatter(xField.getSpecifiedFormatter());

        // Replaces the current spec's data with this legend's spec, so later reads of
        // vis.getCurrentSpec().data see it.
        vis.getCurrentSpec().data = new DataSpec[] { d };
        return data;
    }

    @Override
    protected void initForSceneCreation() {
        // Requires a size aesthetic whose element is non-null; the constructor's validation covers
        // only the aesthetic.
        mainChartElement = getAesthetic().element;
        mainChartGrammar = mainChartElement.grammar;

        if (mainChartElement.getElementShapeSize() != null) {
            elementMaxSize = mainChartElement.getElementShapeSize().max;
        }
    }

    /**
     * Horizontal legends get a transpose transform; vertical ones get no transforms (null).
     */
    @Override
    protected TransformSpec[] makeTransforms() {
        if (!verticalOrientation) {
            TransformSpec t = makeTransposeTransform();
            return new TransformSpec[] { t };
        }
        return null;
    }

    /**
     * Empty override: the element gets no aesthetic spec, matching usesAesthetic returning false.
     */
    @Override
    protected void setElementAestheticSpec(ElementsSpec elementsSpec) {
    }

    @Override
    protected boolean usesAesthetic() {
        return false;
    }

    @Override
    protected boolean usesElementSpec() {
        return false;
    }

    @Override
    protected boolean shouldPadScale() {
        return false;
    }

    /**
     * Returns an empty style; no symbol is drawn, since getSymbolSize returns zero.
     */
    @Override
    protected StyleSpec makeElementStyle(Dim bodySize, Dim symbolSize, ScaleSpec xScaleSpec) {
        StyleSpec elementStyle = new StyleSpec();
        return elementStyle;
    }

    @Override
    protected StyleSpec makeGrammarStyle(double symbolSize) {

        // When the legend gives a bounds style, that same object is edited here, so its fill and
        // padding change on the legend spec.
        StyleSpec elementStyle = legendSpec.boundsStyle != null ? legendSpec.boundsStyle : new StyleSpec();
        if (elementStyle.fill == null) {
            elementStyle.fill = "transparent";
        }

        PaddingSpec padding = new PaddingSpec();
        StyleSpec labelStyle = LegendUtil.getLabelStyle(legendSpec);
        double paddingToSet = 0;

        if (verticalOrientation) {
            FontSpec labelFont = null;
            if (labelStyle != null) {
                labelFont = labelStyle.font;
            }
            double labelHeight = Font.makeFont(labelFont, vis.getVisContext()).getHeight();
            // Half the label allowance is padded at each end of the axis so end labels fit.
            // Example: label height 12 gives 8.5 at top and bottom.
            paddingToSet = (5 + labelHeight) / 2;
            padding.top = paddingToSet;
            padding.bottom = paddingToSet;
        } else {
            Insets labelPadding = Insets.NONE;
            if (labelStyle != null && labelStyle.padding != null) {
                labelPadding = Insets.makeForStylePadding(labelStyle.padding, getAvailableDim(), getAvailableDim());
            }
            double labelWidth = LegendUtil.getTickLabelBounds(labelStyle, vis, getLongestTickLabelValue(), labelPadding.getHorizontal()).width;
            // Horizontal legends pad left and right by half of the longest label's width plus 5.
            paddingToSet = (5 + labelWidth) / 2;
            padding.right = paddingToSet;
            padding.left = paddingToSet;
        }
        elementStyle.padding = padding;

        return elementStyle;
    }

    @Override
    protected AxisSpec buildYAxisSpec() {
        return LegendUtil.buildVisibleLegendAxisSpec(legendSpec, mirroredLabels, verticalOrientation);
    }

    private String getLongestTickLabelValue() {
        // When empty, the label text falls back to maxTick's string and is cached in the field for
        // later calls.
        if ("".equals(longestTickLabelValue)) {
            longestTickLabelValue = String.valueOf(maxTick);
        }
        return longestTickLabelValue;
    }

    /**
     * Scans rows for the largest non-null value at fieldIndex, skipping null rows and rows too
     * short. Strict comparison keeps the first of equal values. Example: values 3, null, 7, 7 pick
     * row 2. Returns null when no row has a value.
     */
    protected static Row getRowWithMaxDataValueForGivenField(int fieldIndex, Number[][] rows) {
        Row row = null;
        if (rows != null && rows.length > 0) {
            double rowMaxValue = Double.NEGATIVE_INFINITY;
            int rowIndex = -1;
            for (int i = 0; i < rows.length; i++) {
                if (rows[i] != null && rows[i].length > fieldIndex) {
                    Number n = rows[i][fieldIndex];
                    if (n == null) {
                        continue;
                    }
                    double maxValue = n.doubleValue();
                    if (maxValue > rowMaxValue) {
                        rowMaxValue = maxValue;
                        rowIndex = i;
                    }
                }
            }
            if (rowIndex != -1) {
                row = Row.createRow(rows[rowIndex], rowIndex);
            }
        }
        return row;
    }

    /**
     * Empty override: no grammar bounds are computed for this legend.
     */
    @Override
    protected void computeGrammarBounds(BoundsSpec graphBounds, double parentMaxWidth, double parentMaxHeight, double graphWidth, double graphHeight) {
        // Do nothing.
    }

    @Override
    public Aesthetic getAesthetic() {
        // Returns the first "size" aesthetic, or null when none exists; most methods here call it
        // again instead of caching.
        List<Aesthetic> aesthetics = getAestheticsByType("size");
        if (aesthetics != null && aesthetics.size() > 0) {
            return (Aesthetic)aesthetics.get(0);
        }
        return null;
    }

    private Dim calculateMainElementDefaultShapeSize() {
        // Starts from the main grammar's preferred size, falling back to Vis.DEFAULT_SIZE, and
        // asks the coordinates for the default shape size there.
        Dim dim = mainChartGrammar.getPreferredSize().toDim(Vis.DEFAULT_SIZE, Vis.DEFAULT_SIZE);
        Dim shapeDim = mainChartGrammar.coordinates.getDefaultSize(dim, mainChartElement.positions);

        StyleSpec style = mainChartElement.spec.style;
        // A size, width or height on the element style replaces the default shape size, with
        // lengths resolved against the grammar size.
        if (style != null && (style.size != null || style.width != null ||
                style.height != null)) {
            PreferredSizeSpec[] pss = Element.buildPreferredDimension(style, getSize());
            shapeDim.width = UnitConverter.convertLength(pss[0], shapeDim.width, dim.width);
            shapeDim.height = UnitConverter.convertLength(pss[1], shapeDim.height, dim.height);
        }
        return shapeDim;
    }

    private void computeElementMaxSize() {
        Dim dim = calculateMainElementDefaultShapeSize();
        // A circle whose diameter is the smaller shape side is passed through the size aesthetic
        // at the row with the largest value, and the result's bounds width becomes elementMaxSize;
        // with no such row it is 0.
        Circle circle = new Circle(0.0, 0.0, Math.min(dim.width, dim.height) / 2);

        Row row = getRowWithMaxDataValue();
        if (row != null) {
            elementMaxSize = getAesthetic().apply(circle, row).getBounds().width;
        } else {
            elementMaxSize = 0;
        }
    }

    private Row getRowWithMaxDataValue() {
        // Rows come from the current spec's data set that holds the aesthetic's base field;
        // returns null when there is no base field.
        Field f = getAesthetic().valueProvider.getBaseField();
        if (f == null) {
            return null;
        }

        Row row = null;
        Integer dataIndex = vis.getDataIndex(f.data.id);
        DataSpec[] dataSpec = vis.getCurrentSpec().data;
        // Guards against a data index beyond the current spec's data array.
        if (dataSpec != null && (dataSpec.length > dataIndex.intValue())) {
            Number[][] rows = vis.getCurrentSpec().data[dataIndex.intValue()].rows;
            row = getRowWithMaxDataValueForGivenField(f.getIndex(), rows);
        }
        return row;
    }

    @Override
    protected Size getContentMaximumSize() {
        // Vertical legends grow without limit across the axis but keep the preferred length;
        // horizontal ones do the reverse.
        if (verticalOrientation) {
            return new Size(Lengths.UNLIMITED, getPreferredSize().getHeight());
        } else {
            return new Size(getPreferredSize().getWidth(), Lengths.UNLIMITED);
        }
    }

    @Override
    protected Size getContentMinimumSize() {
        // The minimum content size is the preferred size, so the legend is never shrunk below it.
        return getPreferredSize();
    }

    private SizeMappingStop getMappingValue(int i) {
        if (!hasMappingValues()) {
            return null;
        }
        // The index must be within the stop list; returns null when there are no stops.
        return sizeScaleStops.get(i);
    }

    private SizeMappingStop getFirstMappingStop() {
        if (!hasMappingValues()) {
            return null;
        }
        return sizeScaleStops.get(0);
    }

    private SizeMappingStop getLastMappingStop() {
        if (!hasMappingValues()) {
            return null;
        }
        return sizeScaleStops.get(sizeScaleStops.size() - 1);
    }

    /**
     * This method computes the axis size.
     *
     * @return the computed size of the axis
     */
    private double computeAxisSize(double padding) {
        // Sets the inherited tickCount from the valid ticks; computePreferedSize later reads it.
        DoublePrimitiveArrayList ticks = getValidTickValues();
        tickCount = ticks.size();

        // A single tick makes the axis run from 0 to that tick.
        if (ticks.size() == 1) {
            minTick = 0d;
            maxTick = ticks.get(ticks.size() - 1);
        } else {
            getMinAndMaxTicks(ticks);
        }
        // When clamping, maxTick becomes the largest mapping stop value, which starts from the
        // first stop and is compared across all stops.
        if (isClamping()) {
            SizeMappingStop mappingValue = getFirstMappingStop();
            maxTick = mappingValue.value;
            for (int i = 0; i < sizeScaleStops.size(); i++) {
                maxTick = Math.max(getMappingValue(i).value, maxTick);
            }
        }

        // The axis length comes from the size at the larger of the data maximum and maxTick.
        DataValueAndSizeMapping dataValueAndSizeMapping = new DataValueAndSizeMapping(Math.max(dataValueSize.max, maxTick), getAesthetic(), calculateMainElementDefaultShapeSize());
        StyleSpec labelStyle = LegendUtil.getLabelStyle(legendSpec);
        Dim labelSize = LegendUtil.getTickLabelBounds(labelStyle, vis, "0", 0);
        double preferredSizeForAxis = 0;
        // The legend spec's first span takes precedence over the aesthetic spec's span when
        // deciding on exact fit.
        boolean spanUsesExactFit = isLegendSpecSpanPresent() ? useExactFit(legendSpec.scale.spans[0]) : useExactFit(getAestheticSpanSpec());
        // Exact fit with maxTick as the end value adds a full label height, otherwise half.
        // Example: size 80 and label height 12 give 92 or 86; without exact fit it is always 92.
        if (spanUsesExactFit) {
            if (dataValueAndSizeMapping.getDataValue() == maxTick) {
                preferredSizeForAxis = dataValueAndSizeMapping.getSize() + labelSize.height;
            } else {
                preferredSizeForAxis = dataValueAndSizeMapping.getSize() + labelSize.height / 2;
            }
        } else {
            preferredSizeForAxis = dataValueAndSizeMapping.getSize() + labelSize.height;
        }
        return preferredSizeForAxis;
    }

    @Override
    protected Dim getSymbolSize(Aesthetic lineAesthetic, double maxSize, ScaleSpec xScaleSpec) {
        // symbol won't be drawn for continuous legend
        return new Dim(0.0, 0.0);
    }

    @Override
    protected void postProcessScene(JSONArray sceneItems) {
        // Mirrored labels leave the scene where it is.
        if (mirroredLabels) {
            return;
        }
        double dx = 0;
        double dy = 0;
        Line axisLine = getAxisLine(sceneItems);
        if (axisLine == null) {
            return;
        }
        // move the scene so the axis line starts 5 pixels from the legend edge
        if (verticalOrientation) {
            dx = axisLine.x[0] - 5;
        } else {
            dy = axisLine.y[0] - 5;
        }
        if (dx > 0 || dy > 0) {
            SceneUtil.panBy(sceneItems, -dx, -dy);
        }
    }

    /**
     * Finds the first scene item of type "axis", takes the shape of its first child, and maps the
     * endpoints through the parent's transform. A missing coordinate reads as 0. Returns null when
     * there is no axis, no child or no shape.
     */
    protected static Line getAxisLine(JSONArray sceneItems) {
        if (sceneItems == null) {
            return null;
        }
        JSONObject sceneItem = null;
        for (int i = 0, size = BasicFactory.size(sceneItems); i < size; i++) {
            JSONObject t = (JSONObject)BasicFactory.getArrayItem(sceneItems, i);
            String type = (String)BasicFactory.getItem(t, "type");
            if ("axis".equals(type)) {
                sceneItem = t;
                break;
            }
        }

        if (sceneItem != null) {
            // Top level scene item has the transform which is applied to the child line
            JSONObject transformData = (JSONObject)BasicFactory.getItem(sceneItem, "transform");
            TransformData sceneTransform = TransformData.make(transformData);

            JSONArray childSceneItems = (JSONArray)BasicFactory.getItem(sceneItem, "children");
            if (childSceneItems == null || BasicFactory.size(childSceneItems) <= 0) {
                return null;
            }

            JSONObject childSceneItem = (JSONObject)BasicFactory.getArrayItem(childSceneItems, 0);// First scene item

            JSONObject shapeObj = (JSONObject)BasicFactory.getItem(childSceneItem, "shape");
            if (shapeObj != null) {
                double x1 = BasicFactory.getNumberWithDefault(shapeObj, "x1", 0);
                double x2 = BasicFactory.getNumberWithDefault(shapeObj, "x2", 0);
                double y1 = BasicFactory.getNumberWithDefault(shapeObj, "y1", 0);
                double y2 = BasicFactory.getNumberWithDefault(shapeObj, "y2", 0);

                Line line = Line.make(x1, y1, x2, y2);
                // The child shape is stored in the parent's coordinates, so the parent's scale and
                // offset are applied to get scene coordinates.
                line.affine(sceneTransform.sx, sceneTransform.dx, sceneTransform.sy, sceneTransform.dy, true);
                return line;
            }
        }
        return null;
    }

    @Override
    protected boolean usesElementLabel() {
        return false;
    }

    /**
     * Does nothing when the aesthetic has no mapping, leaving sizeScaleStops and dataValues null.
     * Otherwise it converts each non-null field cell to the zero-to-one scale using the value
     * provider's unit and span, sorts those values, then reads each mapping stop's data position
     * and size.
     */
    private void setDataAndMappingValues() {
        AestheticMapping aestheticMapping = getAesthetic().getMapping();
        if (aestheticMapping != null) {
            sizeScaleStops = new ArrayList<SizeMappingStop>();
            Scale scale = getAesthetic().scale;
            Field f = getAesthetic().valueProvider.getBaseField();
            Integer dataIndex = vis.getDataIndex(f.data.id);
            Number[][] rows = vis.getCurrentSpec().data[dataIndex.intValue()].rows;
            dataValues = new ArrayList<Number>();
            if (rows != null && rows.length > 0) {
                for (int i = 0; i < rows.length; i++) {
                    // Null cells are skipped; every row must be non-null and long enough to hold
                    // the field.
                    if (rows[i][f.getIndex()] != null) {
                        dataValues.add(scale.toZeroOne(rows[i][f.getIndex()], getAesthetic().valueProvider.getUnit(), getAesthetic().valueProvider.getSpan()));
                    }
                }
            }
            // The values are sorted through an array and refilled into the list; isClamping reads
            // the first and last as the extremes.
            Object[] sortedValues = dataValues.toArray();
            BasicFactory.sortArray(sortedValues);
            dataValues.clear();
            for (int i = 0; i < sortedValues.length; i++) {
                dataValues.add((Number)sortedValues[i]);
            }
            // Sets that catch repeated sizes and repeated data stops across the mapping.
            HashSet<Double> sizeStops = new HashSet<Double>();
            HashSet<Double> dataStops = new HashSet<Double>();
            for (int i = 0; i < aestheticMapping.size(); i++) {
                double size = 0;
                double stop = aestheticMapping.getStop(i);
                if (BasicFactory.isNumber(aestheticMapping.getValue(i))) {
                    size = ((Number)aestheticMapping.getValue(i)).doubleValue();
                } else {
                    String value = (String)aestheticMapping.getValue(i);
                    // A string value has its last character dropped before parsing; for example
                    // "20%" gives 20, and a non-numeric rest makes Double.parseDouble throw
                    // NumberFormatException.
                    size = Double.parseDouble(value.substring(0, value.length() - 1));
                }

                // Two stops with the same size are rejected with a SpecException.
                if (sizeStops.contains(size)) {
                    throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, "Legend.method " + METHOD + " does not support duplicate sizes (several data values mapped to the same size)", null, "\"size\": " + size, "1.3", null);
                } else {
                    sizeStops.add(size);
                }

                // Two stops at the same data position are rejected with a SpecException.
                if (dataStops.contains(stop)) {
                    throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, "Legend.method " + METHOD + " does not support duplicate data values mapped to different sizes.", null, "\"size\": " + size, "1.3", null);
                } else {
                    dataStops.add(stop);
                }
                sizeScaleStops.add(new SizeMappingStop(stop, size));
            }
            // Sorted once here, so the first and last stop getters return the ends of the mapping.
            BasicFactory.sortList(sizeScaleStops, new SizeMappingStopComparator());
        }
    }

    /**
     * Takes the raw field values, not zero-to-one ones, starting from the first row, whose cell
     * must be non-null; later null cells are skipped. Example: values 4, null, 9, 2 give the range
     * 2..9. With no rows, dataValueSize stays null.
     */
    private void calculateDataValueSize() {
        Field f = getAesthetic().valueProvider.getBaseField();
        Integer dataIndex = vis.getDataIndex(f.data.id);
        Number[][] rows = vis.getCurrentSpec().data[dataIndex.intValue()].rows;
        if (rows != null && rows.length > 0) {
            double sizeMax = rows[0][getAesthetic().valueProvider.getBaseField().getIndex()].doubleValue();
            double sizeMin = rows[0][getAesthetic().valueProvider.getBaseField().getIndex()].doubleValue();
            if (rows.length > 0) {
                for (int i = 1; i < rows.length; i++) {
                    Number zeroOneRowValue = rows[i][getAesthetic().valueProvider.getBaseField().getIndex()];
                    if (zeroOneRowValue != null) {
                        sizeMax = Math.max(zeroOneRowValue.doubleValue(), sizeMax);
                        sizeMin = Math.min(zeroOneRowValue.doubleValue(), sizeMin);
                    }
                }
            }
            dataValueSize = new Range(sizeMin, sizeMax);
        }
    }

    private void validateAesthetics() {
        // A SpecException is thrown when the legend has no size aesthetic, because every later
        // step reads it.
        if (getAesthetic() == null) { // throw error as size aesthetic is not specified
            throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, "Size aesthetic must be specified when Legend method " + METHOD + ".", null, null, "1.3", null);
        }
    }

    private boolean isClamping() {
        // Clamping holds when data below the first stop or above the last stop exists. Example:
        // stops at 0.2 and 0.8 with data from 0.1 to 0.5 clamp, because 0.1 is below 0.2.
        return hasMappingValues() && (dataValues.size() > 0 &&
                (dataValues.get(0).doubleValue() < getFirstMappingStop().at || dataValues.get(dataValues.size() - 1).doubleValue() > getLastMappingStop().at));
    }

}
