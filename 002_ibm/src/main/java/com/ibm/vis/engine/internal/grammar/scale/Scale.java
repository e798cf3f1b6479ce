package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.grammar.units.UnitMatchingCodes;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.PaddingSpec;
import com.ibm.vis.spec.internal.ScaleSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scale class to store various scale values and
 * provide number to zeroOne conversions functionality.
 * A Scale has one or more spans
 * The getters provide zeroOne value to data value conversions.
 * @see ScaleSpan
 */
public class Scale
{
    private Range outRange = Range.ZERO_ONE; // Range of values in canvas to which to map different spans.
    public final ArrayList<ScaleSpan> spans;
    private ArrayList<ScaleSpan> spansSortedByOutRangeCache;
    public Boolean localScale;
    /**
     * Keep most recent ticks for (globally) rendering axes and tick labels.
     */
    private List<Tick> ticks;
    public boolean reverse;
    private boolean drawnMultiple;
    /**
     * Keep most recent data ticks, typically used to build paths for gridlines.
     * This may be different from axis ticks.
     */
    private List<Tick> ticksForData;
    private List<Tick> allTicks;
    private Object padding; // padding value taken from the spec
    private final Dim visSize;
    private final ScaleSpec spec;
    private Dim maxTickLabelSizeCache = new Dim(0, 0);
    private ScaleSpan simpleScaleSpan;
    private Map<String, ArrayList<ScaleSpan>> sortedSpansByUnit;
    private Range paddedRange; // The range after padding is calculated.

    public final Range getOutRange()
    {
        return outRange;
    }

    public Scale(ScaleSpec spec, Dim visSize)
    {
        this.visSize = visSize;
        this.spec = spec;
        spans = new ArrayList<ScaleSpan>();
        reverse = false;
        drawnMultiple = false;
        localScale = false;

        if (spec != null)
        {
            if (spec.reverse != null)
                reverse = spec.reverse;
            if (spec.local != null)
                localScale = spec.local;

            if (spec.padding != null)
            {
                padding = spec.padding;
            }
        }
    }

    public void addSpan(ScaleSpan span)
    {
        spans.add(span);

        // With a single span, conversions can skip the search for a matching span. Adding any
        // further span clears this shortcut.
        if (spans.size() == 1)
        {
            // Just one span, can compute ranges etc. without bothering to sort it.
            simpleScaleSpan = span;
        }
        else
        {
            simpleScaleSpan = null;
        }
        // Both sort caches become stale whenever a span is added.
        spansSortedByOutRangeCache = null;
        sortedSpansByUnit = null;
    }

    public void setDrawnMultiple(boolean drawnMultiple)
    {
        this.drawnMultiple = drawnMultiple;
    }

    // Fallback element size: 3% of the span length, but at least 5.
    static double getDefaultElementSizeWithNoScaleInfo(double spanLength)
    {
        return Math.max(5.0, Math.round(spanLength * 0.03));
    }

    /**
     * Get how large the mark should be. The smallest size suggested by the applicable spans is used.
     * <p>
     * If no span suggests a size, the whole span length is used for marks other than 'text' when the
     * scale is categorical or has no spans; otherwise a default derived from the span length is used.
     *
     * @param spanLength
     * @param provider value provider supplying unit and granularity
     * @param mark
     * @return mark size value
     */
    public double getDefaultElementSize(double spanLength, ValueProvider provider, String mark)
    {
        boolean aboutToComputeMultipleSizes = spans.size() > 1;
        double minsize = Double.POSITIVE_INFINITY;

        for (ScaleSpan span : spans)
        {
            // Finds min value, e.g. for a scale with time and numeric scales, find which one has
            // the smallest default element size.
            if (span.isApplicable(provider.getUnit()))
            {
                span.setPreTransformSpanLength(spanLength);
                Double span_minsize = span.getSuggestedElementSize(spanLength, provider.getGranularity());
                // The suggested size is stored on continuous spans only when several spans
                // compete, so that each one keeps its own value.
                if (aboutToComputeMultipleSizes && span instanceof ContinuousScaleSpan)
                    span.setSuggestedSize(span_minsize);

                if (span_minsize != null)
                    minsize = Math.min(minsize, span_minsize);
            }
        }
        // The minimum stays infinite only when no applicable span suggested a size.
        if (!Double.isInfinite(minsize))
            return minsize;

        // if element size cannot be predicted and mark is not 'text' and the scale is categorical, use default size

        // The spans collection may also be empty, which is treated like a categorical scale here.

        if (mark != null && !mark.equals("text"))
        {
            // An empty span list is treated like a categorical scale, so the mark fills the whole
            // span length.
            if (isCategorical() || spans.isEmpty())
            {
                return spanLength;
            }
        }

        return getDefaultElementSizeWithNoScaleInfo(spanLength);
    }

    // This methods improves getDefaultElementSize by using minimalDataDiff (if known and positive) information.
    public double getMininalDistance(double spanLength, ValueProvider p)
    {
        double minsize = spanLength;

        for (ScaleSpan span : spans)
        {
            // Finds min value, e.g. for a scale with time and numeric scales, find which one has
            // the smallest default element size.
            if (span.isApplicable(p.getUnit()))
            {
                span.setPreTransformSpanLength(spanLength);
                Double minimalDataDiff = p.getMinimalDataDiff();
                if (minimalDataDiff != null && !Double.isNaN(minimalDataDiff)
                    && minimalDataDiff > 0.0
                    && span.getAdjustedInputRange() != null)
                {
                    // This scales the smallest gap between data values from input units to pixels.
                    // For example, spanLength 400, a gap of 2, out range 0.5 and input range 10
                    // give 400*2*0.5/10 = 40.
                    double size = spanLength * minimalDataDiff *
                        span.getOutRange().getRange() / span.getAdjustedInputRange().getRange();
                    minsize = Math.min(minsize, size);
                }
            }
        }
        return minsize;
    }

    /**
     * Returns the maximum data value over all spans,
     * negative infinity if there are no spans.
     */

    double getDataMaxValue()
    {
        double dataMax = Double.NEGATIVE_INFINITY;

        for (ScaleSpan span : spans)
        {
            dataMax = Math.max(dataMax, span.getDataMaxValue());
        }

        return dataMax;
    }

    /**
     * Get max tick label size of all spans.
     *
     * @param font Font
     * @return size
     */
    Dim getMaxTickLabelSize(Font font)
    {
        // A cached size with zero or NaN area counts as not computed. computeTickCountForExtent
        // resets the cache to 0x0 for this reason.
        if (hasSize(maxTickLabelSizeCache))
        {
            return maxTickLabelSizeCache;
        }

        double maxWidth = 0;
        double maxHeight = 0;

        for (ScaleSpan span : spans)
        {
            Dim d = span.getMaxTickLabelSize(font);
            maxWidth = Math.max(maxWidth, d.getWidth());
            maxHeight = Math.max(maxHeight, d.getHeight());
        }
        maxTickLabelSizeCache = new Dim(maxWidth, maxHeight);
        return maxTickLabelSizeCache;
    }

    public static boolean hasSize(Dim dim)
    {
        // Negative sides are clamped to 0, so a negative width or height also reports no size.
        double area = Math.max(0, dim.getWidth()) * Math.max(0, dim.getHeight());
        if (
            Double.isNaN(dim.getWidth()) ||
            Double.isNaN(dim.getHeight()) ||
            Double.isNaN(area) ||
            area == 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Determines the max size of text based on the supplied tick values (rather than max width of all possible ticks)
     */
    public Dim getTicksBasedMaxSize(Font font, List<Tick> ticks, VisContext vc)
    {
        double maxWidth = 0;
        double maxHeight = 0;
        for (Tick tick : ticks)
        {
            // The text box is unbounded, so each label is measured at its full width without
            // wrapping or truncation.
            Text text = ItemBuilder.makeText(
                tick.getContent(),
                0,
                0,
                "start",
                "middleOfFirstLine",
                font,
                null,
                null,
                new Dim(Double.MAX_VALUE, Double.MAX_VALUE),
                false,
                null,
                vc.getNumericShapingInfo(),
                vc.getTooltipsForTruncatedText());
            if (text != null)
            {
                maxWidth = Math.max(text.calculateTextWidth(), maxWidth);
                maxHeight = Math.max(text.getHeight(), maxHeight);
            }
        }
        return new Dim(maxWidth, maxHeight);
    }

    private Insets getPaddingAsInsets(ScaleGeometry gi)
    {
        Insets padding = null;
        if (this.padding != null)
        {
            double visSpan = gi.isYAxis ? visSize.getHeight() : visSize.getWidth();

            if (this.padding instanceof PaddingSpec)
            {
                PaddingSpec pld = (PaddingSpec) this.padding;
                // Scale padding runs along one axis only, so only left and right are accepted.
                if (pld.top != null || pld.bottom != null)
                    throw new SpecException("Scale Padding does not support \"top\" and \"bottom\" attributes." +
                        "Please use \"left\" and \"right\" attributes instead.",
                            ErrorCode.SPEC_INVALID_VALUE, this.padding.toString());
            }

            // Percent padding is resolved against the axis length and the visualization size along
            // the same axis, applied to both dimensions.
            Dim availSize = new Dim( gi.len, gi.len );
            Dim visSize = new Dim( visSpan, visSpan );
            padding = Insets.makeForStylePadding(this.padding, availSize, visSize);
        }
        return padding;
    }

    /**
     * Remap out range according to what is requested for padding. The padded range is recomputed for
     * the current geometry on every call.
     *
     * @param gi - geometry info
     * @return padded range, null if no padding is set
     */
    Range computePaddedOutRange(ScaleGeometry gi)
    {
        double lpad = 0;
        double rpad = 0;
        // The padded range is recomputed on every call, so pixel padding follows the current
        // geometry length.
        if( this.padding != null )
        {
            Insets pg = getPaddingAsInsets(gi);
            if( pg == null )
            {
                throw new SpecException("",
                    ErrorCode.SPEC_INVALID_LENGTH, "\"padding\": " + this.padding );
            }
            // Pixel padding is turned into fractions of the axis length. For example, a length of
            // 200 with left 20 and right 30 gives the range 0.1..0.85.
            lpad = pg.left / gi.len;
            rpad = pg.right / gi.len;
            // If the two pads together are more than the whole length, the padded range would be
            // empty or inverted, so this is rejected.
            if( lpad + rpad > 1 )
            {
                throw new EngineException("Invalid padding on scale (left and right padding exceeds 100% of available space)",
                    ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT,
                    "\"padding\": " + this.padding );
            }
            paddedRange = new Range( lpad, 1 - rpad);
        }
        return paddedRange;
    }

    /**
     * @return list of spans sorted according to their output range.
     */
    private ArrayList<ScaleSpan> getSpansSortedByOutRange()
    {
        if (spansSortedByOutRangeCache == null)
        {
            spansSortedByOutRangeCache = new ArrayList<ScaleSpan>(spans);
            BasicFactory.sortList(spansSortedByOutRangeCache, new ScaleSpanComparator());
        }

        return spansSortedByOutRangeCache;
    }

    /**
     * Initialize scale information to model the current extent: prepares the out range of each span
     * and rebuilds the ticks.
     * <p>
     * This method can be called multiple times to allow the scale information to be computed for each
     * display extent.
     *
     * @param gi geometry info
     */
    public void initializeForDisplayableExtent(ScaleGeometry gi)
    {
        // The out range must be set before the loop, because every span's prepareOutRange reads
        // it.
        initializeOutRange(gi);

        ArrayList<ScaleSpan> sortedSpans = getSpansSortedByOutRange();
        for (int i = 0; i < sortedSpans.size(); i++)
        {
            ScaleSpan span = sortedSpans.get(i);
            // Only the outermost spans take up the leftover space outside the padded out range:
            // the first span gets the room before outRange.min and the last the room after
            // outRange.max.
            double spaceAtLeft = i == 0 ? outRange.getMin() : 0;
            double spaceAtRight = i == sortedSpans.size() - 1 ? 1 - outRange.getMax() : 0;
            span.prepareOutRange(outRange, spaceAtLeft, spaceAtRight);
            span.setupForExtent(gi);
        }
        // Ticks are rebuilt after all spans are set up for the extent, since tick locations depend
        // on each span's out range.
        ticks = makeTicks();
    }

    /**
     * Initialize the outRange based on padding and outRange relative to the visSize.
     */
    private void initializeOutRange(ScaleGeometry gi)
    {
        outRange = gi.getOutRange();
        Range pr = computePaddedOutRange(gi);
        if( pr != null )
        {
            // Padding is expressed in 0..1 of the geometry's out range, so it is remapped into
            // that range rather than replacing it.
            outRange = pr.remap(outRange);
        }
    }

    public void initializeForRequiredTickCount(Integer requiredTickCount)
    {
        // requiredTickCount - number of ticks requested, used when a span has no desired tick count.
        int count = 0;
        for (ScaleSpan span : spans)
        {
            if( span.desiredTicks != null )
                count = span.desiredTicks;
            else if (requiredTickCount != null)
                count = requiredTickCount;
            else
                count = (int) Math.round(5.0/spans.size());
            // The second argument is twice the target count, which serves as the upper bound.
            span.setupForTickCount( count, count * 2 );
        }
        ticks = makeTicks();
    }

    /**
     * Make minor ticks for the given spans.
     *
     * @param targetSpans
     *            spans to use, all spans if null
     */
    List<Tick> makeMinorTicksForSpans(ArrayList<ScaleSpan> targetSpans)
    {
        if (targetSpans == null)
            targetSpans = spans;
        ArrayList<Tick> ticks = new ArrayList<Tick>();
        // With one tick or none, no minor ticks are produced.
        if (this.ticks.size() > 1 && targetSpans != null)
        {
            for (ScaleSpan span : targetSpans)
            {
                span.addMinorTicks(ticks);
            }
            if (reverse)
                reverseTicks(ticks);
        }

        return ticks;
    }

    private static void reverseTicks(List<Tick> ticks)
    {
        for (Tick tick : ticks)
        {
            // Reversal mirrors locations in 0..1. For example, 0.2 becomes 0.8. Every tick list is
            // reversed only once, after it is built.
            tick.location = 1 - tick.location;
        }
    }

    /**
     * Add tick locations (percentages) and content (formatted string) for ticks.
     * Return list of ticks with their content and location
     */
    private List<Tick> makeTicks()
    {
        List<Tick> ticks = new ArrayList<Tick>();

        for (ScaleSpan span : spans)
        {
            if (span instanceof CategoricalScaleSpan)
            {
                CategoricalScaleSpan cSpan = (CategoricalScaleSpan) span;
                // Categorical spans need the reverse and multiple-drawing flags before they add
                // their ticks.
                cSpan.setReversed(reverse);
                cSpan.setDrawnMultiple(drawnMultiple);
            }
            span.addTicks(ticks, false);
        }

        if (reverse)
        {
            reverseTicks(ticks);
        }
        // For a local scale, the data ticks share the axis tick list.
        if (localScale)
        {
            ticksForData = ticks;
        }

        return ticks;
    }

    /**
     * @param targetSpans spans to make ticks for
     * @return one list of ticks per span, in out range order
     */
    private List<List<Tick>> makeTicksForSpans(ArrayList<ScaleSpan> targetSpans)
    {
        ArrayList<ScaleSpan> sortedSpans = new ArrayList<ScaleSpan>(targetSpans);
        BasicFactory.sortList(sortedSpans, new ScaleSpanComparator());

        List<List<Tick>> spanTicks = new ArrayList<List<Tick>>();
        for (ScaleSpan span : sortedSpans)
        {
            List<Tick> ticks = new ArrayList<Tick>();
            span.addTicks(ticks, false);
            if (reverse)
                reverseTicks(ticks);
            spanTicks.add(ticks);
        }

        if (localScale)
        {
            ticksForData = new ArrayList<Tick>();
            for (List<Tick> ticks : spanTicks)
            {
                ticksForData.addAll(ticks);
            }
        }

        return spanTicks;
    }

    /**
     * Sets the current extent of the scale visualization on each span and
     * computes the resulting tick count.
     *
     * @param gi
     *            Extent info that are used by geometry.
     * @return Sum of the tick counts of all spans.
     */
    int computeTickCountForExtent(ScaleGeometry gi)
    {
        maxTickLabelSizeCache = new Dim(0, 0);
        int result = 0;
        for (ScaleSpan span : spans)
        {
            span.setupForExtent(gi);
            int count = span.computeTickCount();
            result += count;
        }
        return result;
    }

    /******************************************************************************
     * Primary accessors *
     ******************************************************************************/

    /**
     * Get major ticks, i.e. those for axes.
     *
     * @return list
     */
    public List<Tick> getTicks()
    {
        return ticks;
    }

    List<List<Tick>> getTicksForSpans(ArrayList<ScaleSpan> targetSpans)
    {
        return makeTicksForSpans(targetSpans);
    }

    public List<Tick> getAllTicks()
    {
        if (allTicks == null)
        {
            allTicks = new ArrayList<Tick>();
            for (ScaleSpan span : spans)
            {
                span.addAllTicks(allTicks, false);
            }

            if (reverse)
                reverseTicks(allTicks);
        }
        return allTicks;
    }
    /***************************************************************************
     * Value (scalar) to zeroOne conversion routines *
     ***************************************************************************/

    /**
     * Get distance from left of guest coordinate space implied by the value if mapped by host
     * coordinate space.
     *
     * @return distance as zeroOne, <code>null</code> if the value is NaN or cannot be mapped by a span.
     */
    public Double toZeroOne(double value, Unit unit, Integer scaleIndex)
    {
        if (Double.isNaN(value))
            return null;

        // An explicit span index either passes validation or throws, so this branch never falls
        // through to matching by value.
        if (scaleIndex != null && isSpanToUseValid(unit, scaleIndex))
        {
            ScaleSpan span = spans.get(scaleIndex);
            final boolean clamp = false;
            Double valueZeroOne = span.toZeroOne(value, unit, clamp);
            if (valueZeroOne != null)
            {
                return reverse ? 1 - valueZeroOne : valueZeroOne;
            }
            return null;
        }

        // If no span contains the value, the span with the nearest input range is used, and the
        // result may lie outside that span's out range, since it is not clamped.
        ScaleSpan span = (simpleScaleSpan != null) ? simpleScaleSpan : getMatchingSpan(value, unit);
        if (span != null)
        {
            final boolean clamp = false;
            Double valueZeroOne = span.toZeroOne(value, unit, clamp);
            if (valueZeroOne != null)
            {
                return reverse ? 1 - valueZeroOne : valueZeroOne;
            }
        }

        return null;
    }

    boolean isSpanToUseValid(Unit unit, Integer scaleIndex)
    {
        // An index out of range or a unit that does not match is a spec error, not a null result.
        if (scaleIndex < 0 || scaleIndex >= spans.size())
        {
            throw new SpecException("span index \"" + scaleIndex + "\" does not exist", ErrorCode.SPEC_INVALID_VALUE, null);
        }
        ScaleSpan span = spans.get(scaleIndex);
        if (!span.isApplicable(unit))
        {
            throw new SpecException("span unit \"" + spans.get(scaleIndex).inputUnit + "\" does not match data unit \"" + unit.name + "\"",
                ErrorCode.SPEC_INVALID_VALUE,
                spec != null ? spec.toString() : null);
        }
        return true;
    }

    /**
     * Get distance from left of guest coordinate space implied by the origin of the value's scale if
     * mapped by host coordinate space.
     *
     * @param value
     * @param unit
     * @return zeroOne distance, 0 (1 if reversed) if value is null or scale matching fails.
     */
    public double getSpanOrigin(Double value, Unit unit, Integer scaleIndex)
    {
        if (value == null)
        {
            return reverse ? 1 : 0;
        }

        if (scaleIndex != null && isSpanToUseValid(unit, scaleIndex))
        {
            ScaleSpan span = spans.get(scaleIndex);
            return getOriginFromSpan(span);
        }

        ScaleSpan span = getMatchingSpan(value, unit);
        if (span != null)
        {
            return getOriginFromSpan(span);
        }
        return reverse ? 1 : 0;
    }

    private double getOriginFromSpan(ScaleSpan span)
    {
        double value = 0;
        // The origin is where data value 0 maps, with no unit conversion. If it cannot be mapped,
        // the span's origin is taken as 0.
        Double valueZeroOne = span.toZeroOne(value, null, false);
        if (valueZeroOne != null)
        {
            value = valueZeroOne;
        }
        return reverse ? 1 - value : value;
    }

    public ScaleSpan getSimpleScaleSpan()
    {
        return simpleScaleSpan;
    }

    /**
     * @param unit
     * @return closest matching span whose input range matches validValue, null if there is no such span,
     */
    public ScaleSpan getMatchingSpan(Number validValue, Unit unit)
    {
        if (simpleScaleSpan != null)
            return simpleScaleSpan;

        ScaleSpan closestSpan = null;
        Double minDelta = null;

        double value = 0.0;

        List<ScaleSpan> sortedSpans = getSpansSortedByUnit(unit);
        for (ScaleSpan span : sortedSpans)
        {
            if (span.isUnitApplicable(validValue, unit))
            {
                double delta = 0.0;
                // The value is converted to the span's input unit before it is compared with the
                // span's range.
                value = (unit != null) ? UnitConverter.convert(validValue.doubleValue(), unit, span.inputUnit)
                    : validValue.doubleValue();
                Range inputRange = span.getAdjustedInputRange(); // consistent with spans ordering in sortedSpans
                // The first span in unit order that contains the value wins. Otherwise the span
                // with the smallest distance is kept, and on a tie the earlier one wins.
                if (inputRange.contains(value))
                    return span;
                else if (value < inputRange.getMin())
                    delta = inputRange.getMin() - value;
                else if (value > inputRange.getMax())
                    delta = value - inputRange.getMax();

                if (closestSpan == null)
                {
                    closestSpan = span;
                    minDelta = delta;
                }
                else
                {
                    if (delta < minDelta)
                    {
                        closestSpan = span;
                        minDelta = delta;
                    }
                }
            }
        }

        return closestSpan;
    }

    private List<ScaleSpan> getSpansSortedByUnit(Unit unit)
    {
        ArrayList<ScaleSpan> sortedSpans = null;
        if (unit != null)
        {
            // A newly created map is empty, so lookup is skipped. A null unit is sorted every time
            // and never cached.
            if (sortedSpansByUnit == null)
                sortedSpansByUnit = new HashMap<String, ArrayList<ScaleSpan>>();
            else
                sortedSpans = sortedSpansByUnit.get(unit.name);
        }

        if (sortedSpans == null)
        {
            sortedSpans = new ArrayList<ScaleSpan>(spans);
            BasicFactory.sortList(sortedSpans, new ScaleSpanByUnitComparator(unit));
            if (unit != null)
            {
                sortedSpansByUnit.put(unit.name, sortedSpans);
            }
        }
        return sortedSpans;
    }

    /**
     * Get distance from left of guest coordinate space implied by the value if mapped by host coordinate
     * space, clamped by the first span that can map it.
     *
     * @return distance as zeroOne, <code>null</code> if value is null or no span can map it.
     */
    public Double toZeroOneClamped(Number value, Unit unit)
    {
        if (value == null)
            return null;

        for (ScaleSpan span : spans)
        {
            final boolean clamp = true;
            // Clamping lets out-of-range values map to an end of the first applicable span.
            Double valueZeroOne = span.toZeroOne(value, unit, clamp);
            if (valueZeroOne != null)
            {
                return reverse ? 1 - valueZeroOne : valueZeroOne;
            }
        }
        return null;
    }

    /**
     * Conveniently convert number value within an interval to a zeroOne value and then to a data value.
     *
     * @return <code>null</code> if the value is not in the out range of any span.
     */
    public Double dimensionValueToDataValue(double dimensionValue, double totalDimensionSize)
    {
        // A totalDimensionSize of zero gives infinity or NaN, which no out range contains, so the
        // result is null.
        return zeroOneToDataValue(dimensionValue / totalDimensionSize);
    }

    /**
     * This routine interpolates where the value is at based on the provided total amount. It then
     * calculates the value in the scale for that location. Only the first span is used for the
     * interpolation.
     *
     * @return value in scale domain based on the where the provided location interpolates given the
     * total. Returns -1 if there are no spans or the first span has no transform range.
     */
    public double dimensionToDataValueInterpolate(double dimensionValue, double totalDimensionSize) {
        double returnvalue = -1.0;
        double location = 0.0;
        if (spans.size() > 0) {
            location = dimensionValue / totalDimensionSize;
            if (reverse) {
                location = 1.0d - location;
            }
            ScaleSpan scaleSpan = spans.get(0);

            // we use the first value to do the interpolate
            if (scaleSpan.scaleTransform.getRange() != null) {
                double nd = scaleSpan.getOutRange().toZeroOne(location);
                double fromZeroOne = scaleSpan.scaleTransform.getRange().fromZeroOne(nd);
                returnvalue = fromZeroOne;
            }
        }
        return returnvalue;
    }
    /**
     * Convert a zeroOne location to a data value using the first span whose out range contains it.
     *
     * @return the data value, <code>null</code> if no span's out range contains the location.
     */
    public Double zeroOneToDataValue(double zeroOne)
    {
        // Reversal is undone before the lookup, because span out ranges are stored unreversed.
        if (reverse)
            zeroOne = 1 - zeroOne;

        for (ScaleSpan span : spans)
        {
            if (span.getOutRange().contains(zeroOne))
            {
                return span.zeroOneToDataValue(zeroOne);
            }
        }

        return null;
    }

    public void useValuesFrom(Scale sp)
    {
        ArrayList<ScaleSpan> complementarySpans = new ArrayList<ScaleSpan>();
        // An empty source scale leaves this scale unchanged.
        if (sp.spans.size() < 1)
        {
            return;
        }

        sortedSpansByUnit = null;

        // Spans are shared with sp, not copied.
        if (spans.isEmpty())
        {
            // The scale with no input range is copied entirely.
            spans.addAll(sp.spans);
        }
        else
        {
            ScaleSpan spec_span;
            for (ScaleSpan span : spans)
            {
                spec_span = findBestMatchingSpanFrom(sp, span.inputUnit);
                if (spec_span != null)
                {
                    span.getUndefinedParametersFrom(spec_span);
                    // Marking source spans as matched keeps them out of the second pass.
                    spec_span.setSpanMatching(true);
                }
                complementarySpans.add(span);
            }

            for (ScaleSpan span : sp.spans)
            {
                if (!span.isMatchingSpan())
                {
                    spec_span = findBestMatchingSpanFrom(this, span.inputUnit);
                    if (spec_span != null)
                    {
                        // Unmatched source spans widen the numeric domain of a span here that
                        // accepts their unit. Only source spans with no such span are appended.
                        spec_span.adaptInputNumDomainFrom(span);
                        span.setSpanMatching(true);
                    }
                    else
                    {
                        complementarySpans.add(span);
                    }
                }
            }
            spans.clear();
            spans.addAll(complementarySpans);
            spansSortedByOutRangeCache = null;
        }
        if (spans.size() == 1)
        {
            simpleScaleSpan = spans.get(0);
        }
        else
        {
            simpleScaleSpan = null;
        }
    }

    private static ScaleSpan findBestMatchingSpanFrom(Scale sp, Unit unit)
    {
        // A system-level unit match on the best sorted span is preferred, and any applicable span
        // is the fallback.
        ScaleSpan res = sp.getSpanWithUnitMatching( unit, UnitMatchingCodes.SYSTEM_MATCH );
        if (res == null)
        {
            res = sp.getSpanMatching( unit );
        }
        return res;
    }

    public void checkSpansUnitMatching(Scale specScale)
    {
        String message = "";

        String unitsExpected = getScaleSpansUnitsString(this, "or");
        if (unitsExpected.equals(""))
            // no spans, nothing to do
            return;

        ScaleSpan spec_span;
        for (ScaleSpan span : specScale.spans)
        {
            spec_span = findBestMatchingSpanFrom(this, span.inputUnit);
            if (spec_span == null)
            {
                message += "Unit \"" + span.inputUnit.name + "\" could not be converted to " + unitsExpected + ".\n";
            }
        }
        if (!message.equals(""))
            throw new SpecException(message, ErrorCode.SPEC_INVALID_VALUE, null);
    }

    public static String getScaleSpansUnitsString( Scale scale, String conjunction )
    {
        String res = "";
        int last = scale.spans.size() - 1, i = 0;
        for (ScaleSpan span : scale.spans)
        {
            // The conjunction joins only the last two names. For example, "a", "b" or "c". A
            // single span gives just "a".
            if(i == last && last > 0 )
                res += " " + conjunction + " ";
            else if (i > 0)
                res += ", ";
            res += "\"" + span.inputUnit.name + "\"";
            i++;
        }
        return res;
    }

    /**
     * Find the first span, in unit order, that is applicable to the supplied unit.
     *
     * @param unit
     *            unit to find to
     * @return best span for that unit, null if none.
     */
    private ScaleSpan getSpanMatching(Unit unit)
    {
        List<ScaleSpan> sortedSpans = getSpansSortedByUnit(unit);
        for (ScaleSpan span : sortedSpans)
        {
            if (span.isApplicable(unit))
            {
                return span;
            }
        }

        return null;
    }

    private ScaleSpan getSpanWithUnitMatching(Unit unit, UnitMatchingCodes matchLevel)
    {
        if (spans.size() > 0)
        {
            List<ScaleSpan> sortedSpans = getSpansSortedByUnit(unit);
            // Only the first span in the unit-sorted order is checked against the match level.
            if(sortedSpans.get( 0 ).inputUnit.getMatchingLevel( unit ).compareTo( matchLevel ) >= 0 )
                return sortedSpans.get( 0 );
        }
        return null;
    }

    public double getBase()
    {
        for (ScaleSpan span : spans)
        {
            Double base = span.getBase(reverse);
            if (base != null)
                return base;
        }
        return 0;
    }

    /***************************************************************************
     * Category support *
     ***************************************************************************/

    /**
     * Return number of category names in the first span.
     *
     * @return category count, 0 if the first span is not categorical
     */
    public int getCategoryCount()
    {
        int count = 0;
        // The list must not be empty, since the first span is read without a size check.
        if (spans.get(0) instanceof CategoricalScaleSpan)
        {
            CategoricalScaleSpan span = (CategoricalScaleSpan) spans.get(0);
            count = span.getCategoryCount();
        }
        return count;
    }

    /**
     * Get index corresponding to the given field value, where the there is a corresponding between the order
     * of the category scale index array and that of the field values, and the ordering depends on whether
     * the domain is reverse or not.
     *
     * @param field
     *            category field value.
     * @return scale index, null if no span matches the unit
     */
    public Integer getScaleCategoryIndex(Number field, Unit unit)
    {
        ScaleSpan span = getSpanMatching(unit);
        if (span == null)
        {
            return null;
        }

        // The matched span is cast to categorical without a check, so these category methods
        // assume categorical spans.
        CategoricalScaleSpan categoricalSpan = (CategoricalScaleSpan) span;
        Integer value = categoricalSpan.getScaleIndexFromFieldIndex(field);
        if (reverse && value != null)
        {
            // For reversed scales the index is mirrored. For example, with 5 categories index 1
            // becomes 3.
            value = categoricalSpan.getCategoryCount() - 1 - value;
        }
        return value;
    }

    /**
     * Get field index corresponding to the given scale index, where the there is a corresponding between the order
     * of the category scale index array and that of the field values, and the ordering depends on whether
     * the domain is reverse or not.
     *
     * @param field
     *            category scale index.
     * @return field index, null if no span matches the unit
     */
    public Integer getFieldCategoryIndex(Integer field, Unit unit)
    {
        ScaleSpan span = getSpanMatching(unit);
        if (span == null)
        {
            return null;
        }

        CategoricalScaleSpan categoricalSpan = (CategoricalScaleSpan) span;
        Integer value = reverse ? Integer.valueOf(categoricalSpan.getCategoryCount() - 1 - field) : field;
        return categoricalSpan.getFieldIndexFromScaleIndex(value);
    }

    public List<Tick> getTicksForData()
    {
        if (ticksForData == null)
        {
            ticksForData = new ArrayList<Tick>();
            for (ScaleSpan span : spans)
            {
                span.addTicks(ticksForData, true);
            }
            if (reverse)
                reverseTicks(ticksForData);
        }
        return ticksForData;
    }

    public void includeValue(double value)
    {
        if (spans.isEmpty() || isCategorical())
            return;
        // Only the first span's numeric domain is widened to include the value.
        ContinuousScaleSpan span = ((ContinuousScaleSpan) spans.get(0));
        Range range = span.getInputNumDomain();
        span.setInputNumDomain(range.unionValue(value));
    }

    /**
     * Defines the complete outRange of each span in a multi-span axis. this requires knowledge of each span's
     * size, in particular, if it has peculiar internal size requirements.
     */
    public void defineSpanOutputRanges()
    {
        if (spans.isEmpty())
            return;

        double totalSpacing = 0;
        Unit measure = null;

        // First pass computes total number of spacers, including any extra spacing required between
        // any unit group change like numeric, categorical, etc.
        for (ScaleSpan span : spans)
        {
            // Each span contributes its preferred display size, and each change of measure, or
            // each step after a categorical span, adds one spacer unit. For example, sizes 2 and 3
            // with a measure change give a total of 6, so the first span gets 0..1/3 and the
            // second gets 1/2..1.
            totalSpacing += span.getGoodDisplaySpanSize();
            // count extra space between span types
            if (measure != null && (!measure.measure.equals(span.inputUnit.measure) || measure.measure.categorical))

                totalSpacing += 1;
            measure = span.inputUnit;
        }

        double z1 = 0;
        double z2 = 0;
        measure = null;
        // Now allocate slice to resulting out ranges
        for (ScaleSpan span : spans)
        {
            double spanSize = span.getGoodDisplaySpanSize();
            // Spans of the same non-categorical measure that follow one another sit flush: the gap
            // reserved after the previous span is dropped by restarting at its end (z2). Only the
            // first pass's spacer count is kept, so this leaves unused room at the end of the 0..1
            // range.
            if (measure != null && !measure.measure.categorical && measure.measure.equals(span.inputUnit.measure))
                z1 = z2; // reuse z2 because both spans are of same measure class (and not categorical).
            span.setScaleOutRange(new Range(z1, z1 + spanSize / totalSpacing));
            z2 = z1 + spanSize / totalSpacing;
            // z1 moves past the span and one spacer unit, while z2 keeps the span's own end so the
            // next span can be placed flush against it.
            z1 += (spanSize + 1) / totalSpacing;
            measure = span.inputUnit;
        }
        // Out ranges changed, so the out-range sort order must be rebuilt on next use.
        spansSortedByOutRangeCache = null;
    }

    public Integer getCategoryIndexFromZeroOne(Double zeroOneDim, Unit unit)
    {
        ScaleSpan span = getSpanMatching(unit);
        if (span == null)
        {
            return null;
        }

        CategoricalScaleSpan categoricalSpan = (CategoricalScaleSpan) span;
        Integer index = categoricalSpan.getIndexFromZeroOne(zeroOneDim);
        if (reverse && index != null)
        {
            index = categoricalSpan.getCategoryCount() - 1 - index;
        }

        return index;
    }

    public boolean isCategorical()
    {
        // A scale counts as categorical only when it has exactly one span with categories.
        return spans.size() == 1 && spans.get(0).getCategoryCount() > 0;
    }

    public final ArrayList<ScaleSpan> getSpans()
    {
        return spans;
    }

    public ArrayList<ArrayList<ScaleSpan>> makeSpanGroups()
    {
        ArrayList<ArrayList<ScaleSpan>> groups = new ArrayList<ArrayList<ScaleSpan>>();
        ArrayList<ScaleSpan> group1 = new ArrayList<ScaleSpan>();
        ArrayList<ScaleSpan> group2 = new ArrayList<ScaleSpan>();

        for (int i = 0; i < spans.size(); i++)
        {
            ScaleSpan span = spans.get(i);
            span.addToGroup(group1, group2);
        }

        groups.add(group1);
        groups.add(group2);

        return groups;
    }

    public boolean isLocalUndefined()
    {
        // localScale may have been set while the spec itself does not define it
        return localScale == null || (spec != null && spec.local == null);
    }

    /**
     * Validates that all spans have right outRange or all have not.
     * Throw exception if not.
     */
    public void validateOutRange()
    {
        boolean outRangesDefined = isOutRangesDefined();

        ScaleSpan span;
        for (int i = 0; i < spans.size(); i++)
        {
            span = spans.get(i);
            // Spans that report null for outRange-from-spec are skipped. The rest must all agree
            // with the first non-null span.
            if (span.isOutRangeSetFromSpec() != null && span.isOutRangeSetFromSpec() != outRangesDefined)
            {
                throw new SpecException("All or no span should have outRange specified.", ErrorCode.SPEC_INVALID_VALUE, null);
            }
        }
    }

    /**
     * get outRanges defined.
     *
     * @return false if outRanges are not defined
     */
    public boolean isOutRangesDefined()
    {
        if (spans.size() > 0)
        {
            for (ScaleSpan span : spans)
            {
                if (span.isOutRangeSetFromSpec() != null)
                {
                    return span.isOutRangeSetFromSpec();
                }
            }
        }

        return false;
    }

    /**
     * Returns list of tick mark that are within out range of the given spans. If targetSpans is <i>null</i> all
     * the scale spans are used.
     *
     */
    List<Tick> getTicksForTicksLocation(List<Tick> ticks, ArrayList<ScaleSpan> targetSpans)
    {
        List<Tick> targetTicks = new ArrayList<Tick>();
        Tick tick;
        if (targetSpans == null)
            targetSpans = spans;

        for (ScaleSpan span : targetSpans)
        {
            if (span instanceof ContinuousScaleSpan)
            {
                ContinuousScaleSpan conSpan = ((ContinuousScaleSpan) span);
                conSpan.setBaseTicks(ticks);
            }
            // Categorical spans drawn multiple times generate their own ticks. Other spans
            // re-create ticks only at base locations that fall inside their out range.
            if (drawnMultiple && span instanceof CategoricalScaleSpan)
            {
                CategoricalScaleSpan categoricalSpan = ((CategoricalScaleSpan) span);
                categoricalSpan.createAllTicks(ticks, targetTicks);
            }
            else
            {
                for (Tick t : ticks)
                {
                    if (span.getOutRange().contains(t.location))
                    {
                        tick = span.createTickForLocation(t.getLocation());
                        if (tick != null)
                        {
                            targetTicks.add(tick);
                        }
                    }
                }
            }
        }

        if (reverse)
            reverseTicks(targetTicks);
        if (localScale)
        {
            this.ticksForData = targetTicks;
        }

        return targetTicks;
    }

    public void setRangeForSpan(Range range, Integer spanIndex)
    {
        if (spanIndex == null || spanIndex < 0 || spanIndex >= spans.size())
            return;

        ScaleSpan span = spans.get(spanIndex);
        if (span == null || !(span instanceof ContinuousScaleSpan))
            return;

        ContinuousScaleSpan cSpan = (ContinuousScaleSpan) span;
        // A numeric domain that comes from the spec is never widened from data.
        if (cSpan.isNumDomainDefinedInSpec())
            return;

        if (range != null)
        {
            Range currentRange = cSpan.getInputNumDomain();
            if (currentRange != null)
            {
                cSpan.setInputNumDomain(currentRange.createUnion(range));
            }
            else
                cSpan.setInputNumDomain(range);
        }
    }

    public boolean areCompatible( Scale scale )
    {
        if( this == scale )
            return true;
        else if( scale == null )
            return false;
        else if( reverse != scale.reverse )
            return false;
        else if( (localScale != null && localScale) != (scale.localScale != null && scale.localScale) )
            return false;
        else
        {
            int count = spans.size();
            if( count != scale.spans.size() )
                return false;
            for( int i = 0; i < count; i++)
            {
                if( ! spans.get(i).areCompatible( scale.spans.get(i) ) )
                    return false;
            }
            return true;
        }
    }

    /**
     * Must be called after 'initializeForDisplayableExtent'
     *
     * @return range computed from padding, or the zero-one range if there is no padding.
     */
    public Range getPaddedRange()
    {
        // Once padding is set, initializeForDisplayableExtent must have run before this is read.
        assert( !(spec != null && spec.padding != null) || paddedRange != null );
        return paddedRange != null ? paddedRange : Range.ZERO_ONE;
    }

    public int getFirstVisibleTick(double[] viewport)
    {
        List<Tick> ticks = getTicks();
        ScaleSpan span = getSpans().get(0);
        int idx = 0;
        int lastIdx = ticks.size() - 1;
        double location = ticks.get(idx).getLocation();
        double viewPortStart = span.getOutRange().fromZeroOne(viewport[0]);
        // The scan stops at the last tick. If even that tick lies before the start, the returned
        // index is ticks.size(), which means none is visible.
        while (idx < lastIdx && location < viewPortStart)
        {
            idx++;
            location = ticks.get(idx).getLocation();
        }

        if (location < viewPortStart)
            idx++;

        return idx;
    }

    public int getLastVisibleTick(double[] viewport)
    {
        List<Tick> ticks = getTicks();
        ScaleSpan span = getSpans().get(0);
        int idx = 0;
        int lastIdx = ticks.size() - 1;
        double location = ticks.get(idx).getLocation();
        double viewPortEnd = span.getOutRange().fromZeroOne(viewport[1]);
        while (idx < lastIdx && location < viewPortEnd)
        {
            idx++;
            location = ticks.get(idx).getLocation();
        }

        // This can return -1 when the first tick already lies past the viewport end. The ticks
        // list must not be empty.
        if (location > viewPortEnd)
            idx--;

        return idx;
    }
}
