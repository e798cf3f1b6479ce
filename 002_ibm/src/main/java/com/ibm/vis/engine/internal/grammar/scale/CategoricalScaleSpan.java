package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.FormatInfo;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;

import java.util.List;

@Copyright(
        "\r\n" +
                "\r\n" +
                "Licensed Materials - Property of Acme\r\n" +
                "\r\n" +
                "Acme Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
                "\r\n" +
                "(C) Copyright Acme Corp. 2011, 2014\r\n" +
                "\r\n" +
                "US Government Users Restricted Rights - Use, duplication or\r\n" +
                "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n" +
                "\r\n")
public class CategoricalScaleSpan extends ScaleSpan {
    /**
     * The domain supplies the output category values; every index and position computed here is
     * relative to its output order.
     */
    private final CategoricalDomain domain;
    /*
     * NOTE - index is the index into the values in CategoricalDomain domain (where 'outputValues' contains the actual
     * category index).
     */
    private String[] categoryLabels;
    /**
     * Step between labelled ticks, always at least 1 after setupForTickCount, so the loop in
     * addTicksAtFrequency always advances.
     */
    private int frequency;
    /**
     * A zero size marks the cache as empty; every path that creates ticks resets it so the next
     * size query measures again.
     */
    private Dim maxTickLabelSizeCache = new Dim(0, 0);
    /**
     * Zero or less means no restriction on the number of labels.
     */
    private int maxTicksRestriction;
    private boolean drawnMultiple;
    private boolean reverse;

    public CategoricalScaleSpan(Unit inputUnit, Integer unitIndex, ScaleFitInfo fitInfo, RAVEFormatter formatter,
            VisContext visContext, Range outRange, String parentId, String[] categoryLabels, CategoricalDomain domain,
            Field dataField) {
        super(inputUnit, unitIndex, fitInfo, formatter, visContext, outRange, parentId);
        this.domain = domain;
        this.categoryLabels = categoryLabels;
        this.dataField = dataField;
        this.frequency = 1;
        this.drawnMultiple = false;
        this.reverse = false;
    }

    @Override
    public void addTicks(List<Tick> ticksToIntroduce, boolean includeFormatting) {
        addTicksAtFrequency(ticksToIntroduce, includeFormatting, frequency);
        maxTickLabelSizeCache = new Dim(0, 0);
    }

    public void setReversed(boolean reverse) {
        this.reverse = reverse;
    }

    public void setDrawnMultiple(boolean drawnMultiple) {
        this.drawnMultiple = drawnMultiple;
    }

    /**
     * Get the formatted content for a category
     * 
     * @param value
     *            the category value
     * @param index
     *            the index in the list of categories
     * @return the formatted content (or null if the category has no label)
     */
    private TextContent getFormattedValue(int value, int index) {
        String rawValue;
        if (categoryLabels == null) {
            rawValue = "" + value;
        } else {
            // Labels are looked up by category value, not by position, so categoryLabels must
            // cover every output value.
            rawValue = categoryLabels[value];
            if (rawValue == null) {
                // A null label yields a tick with no text rather than a formatted "null".
                return null;
            }
        }
        String fieldId = dataField != null ? dataField.id : null;
        String formattedString = visContext.formatContext.formatString(rawValue, specifiedFormatter, -1, fieldId);
        // A null fieldId is passed through; a missing field only means no per-category FormatInfo.
        Field field = (Field) visContext.getParentVis().getByID(fieldId);
        FormatInfo formatInfo = null;

        if (field != null) {
            formatInfo = field.getFormatInfo(value, index, null);
        }
        return addFormattingContentToTickLabel(formattedString, index, formatInfo);
    }

    @Override
    public void setupForTickCount(int maxTickCount, int minTickCount) {
        // With 20 categories and at most 6 ticks this gives round(3.33) = 3; with at least 4 ticks
        // the minimum step is ceil(5) = 5, and the larger of the two wins, so 5.
        int maxLimitedIndex = (int) Math.round((double) domain.getOutputCount() / maxTickCount);
        int minLimitedIndex = (int) Math.ceil((double) domain.getOutputCount() / minTickCount);
        int frequencyToUse = maxLimitedIndex;
        if (frequencyToUse < minLimitedIndex) {
            frequencyToUse = minLimitedIndex;
        }
        // A count far above the category total rounds to 0, which would make the tick loop run
        // forever.
        if (frequencyToUse < 1) {
            frequencyToUse = 1; // just in case
        }
        frequency = frequencyToUse;
    }

    @Override
    public void setupMaxTickCount(int maxTicks) {
        maxTicksRestriction = maxTicks;
    }

    @Override
    public Dim getMaxTickLabelSize(Font font) {
        // Only an all-zero cache is treated as empty; a measured size of zero width and height is
        // measured again on each call.
        if(Scale.hasSize(maxTickLabelSizeCache)) {
            return maxTickLabelSizeCache;
        }
        double maxWidth = 0;
        double maxHeight = 0;
        int[] outputValues = domain.getOutputValues();
        // Labels hidden by frequency are measured too, so the size does not change when the tick
        // step changes.
        for (int i = 0; i < outputValues.length; i++) {
            TextContent formattedContent = getFormattedValue(outputValues[i], i);
            if (formattedContent != null) {
                Text tickText = ItemBuilder.makeText(formattedContent, 0, 0, "start", "middleOfFirstLine", font, null, null,
                        new Dim(Double.MAX_VALUE, Double.MAX_VALUE), false, null, visContext.getNumericShapingInfo(), visContext.getTooltipsForTruncatedText());
                if (tickText != null) {
                    maxWidth = Math.max(maxWidth, tickText.calculateTextWidth());
                    maxHeight = Math.max(maxHeight, tickText.getHeight());
                }
            }
        }
        maxTickLabelSizeCache = new Dim(maxWidth, maxHeight);
        return maxTickLabelSizeCache;
    }

    @Override
    public boolean isApplicable(Unit unit) {
        // A null unit means the caller did not specify one, so any unit is accepted.
        if (unit == null) {
            return true; // not set
        }

        String unitName = unit.name;
        return unit.measure.matches(inputUnit.measure) && unitName.equals(inputUnit.name);
    }

    @Override
    public Double toZeroOne(Number dataValue, Unit unit, boolean clamp) {
        if (unit != null && !isApplicable(unit)) {
            return null;
        }
        final CategoricalDomain domain = this.domain;
        Integer domValueInt = domain.getDomainValueForFieldValue(dataValue);
        if (domValueInt == null) {
            return null;
        }
        double zeroOne;
        // Weighted positions are looked up by the raw field value, while unweighted ones use the
        // domain's index for it.
        if (domain.isWeighted()) {
            zeroOne = scaleWeightedIndexToZeroOne(dataValue.intValue());
        } else {
            int domainValue = domValueInt.intValue();
            zeroOne = scaleIndexToZeroOne(domainValue);
        }
        if (clamp) {
            // Clamping happens before mapping to the output range, so a clamped result is still
            // mapped.
            if (zeroOne < 0.0) {
                zeroOne = 0.0;
            }
            if (zeroOne > 1.0) {
                zeroOne = 1.0;
            }
        }
        return getOutRange().fromZeroOne(zeroOne);
    }

    public Integer getScaleIndexFromFieldIndex(Number value) {
        return domain.getDomainValueForFieldValue(value);
    }

    public Integer getFieldIndexFromScaleIndex(Number value) {
        return domain.getFieldValueForDomainValue(value);
    }

    /**
     * Maps an output position to 0..1. With n = 4 and room to expand, position 0 gives 0.125 and
     * position 3 gives 0.875; without it they give 0 and 1.
     */
    private double scaleIndexToZeroOne(int value) {
        int n = domain.getOutputCount();
        // A single category would divide by zero below, so it is centred.
        if (n == 1) {
            return 0.5;
        }
        if (fitInfo.canExpand()) {
            // Position on discrete scale.
            // In this case, we ensure a gap at either end
            return (0.5 + value) / n;
        }
        return ((double) value) / (n - 1);
    }

    /**
     * Places a category at the middle of its share of the total weight. With weights 1, 2, 1 the
     * second category sits at (1 + 1) / 4 = 0.5.
     */
    private double scaleWeightedIndexToZeroOne(int value) {
        if (domain.getOutputCount() == 1) {
            return 0.5; // center it in the total space
        }
        assert (domain.isWeighted());
        double zeroOne = 0;
        double cummulative = 0.0;
        int[] catIndices = domain.getOutputValues();
        // When restricted to existing data, only categories present in the data take up space, so
        // absent ones add no weight.
        if (domain.restrictToExisting) {
            catIndices = domain.getDataOutputValues();
        }
        double totalWeight = domain.sumWeightsForCategories(catIndices);
        boolean foundValue = false;
        for (int index : catIndices) {
            if (index == value) {
                zeroOne = (cummulative + domain.getCategoryWeight(index) * 0.5) / totalWeight;
                foundValue = true;
                break;
            }
            cummulative += domain.getCategoryWeight(index);
        }
        // A value outside the weighted list cannot be placed, so this fails instead of returning
        // 0.
        if (!foundValue) {
            throw new EngineException("Attempted to scale weighted category index that does not exist in categorical domain.",
                    ErrorCode.ENGINE_CATEGORICAL_INDEX_NOT_FOUND, null);
        }
        return zeroOne;
    }

    @Override
    public void addMinorTicks(List<Tick> ticksToIntroduce) {
        // No minor ticks for categorical scales
    }

    @Override
    public int computeTickCount() {
        // Hard to know what the user will expect - but don't want too many ticks please
        return (int) Math.floor(domain.getOutputCount() / frequency);
    }

    @Override
    public double getTickMin() {
        return 0;
    }

    @Override
    public double getTickSize() {
        return frequency;
    }

    @Override
    public Range getInputRange() {
        // spans entire domain
        return new Range(0, domain.getOutputCount());
    }

    @Override
    public Range getAdjustedInputRange() {
        // spans entire domain
        return new Range(0, domain.getOutputCount());
    }

    @Override
    public Unit getTickUnit() {
        return inputUnit;
    }

    /**
     * Inverse of scaleIndexToZeroOne for the expanding case: with 4 categories, 0.3 gives
     * round(0.7) = 1, then the index is clamped and mirrored if reversed.
     */
    @Override
    public Double zeroOneToDataValue(double zeroOne) {
        int max = domain.getOutputCount();
        // rounding to nearest index needs offset by 0.5 to get nearest value to 1 or 0
        // and this has to be smaller than 1/(2*nIndices) for lower values to round down
        int i = (int) Math.round(zeroOne * max - 0.5);
        if (i > max - 1) {
            i = max - 1;
        }
        if (i < 0) {
            i = 0;
        }
        if (reverse) {
            i = max - 1 - i;
        }
        return (double) domain.getOutputValues()[i];
    }

    @Override
    public int getCategoryCount() {
        return domain.getOutputCount();
    }

    /**
     * Update this tick scale with any relevant details that have since been determined.
     * 
     * @param spanOnScale
     *            the base tick scale in scaleGroup. Never null. This should not be this target.
     */
    @Override
    public void getUndefinedParametersFrom(ScaleSpan spanOnScale) {
        super.getUndefinedParametersFrom(spanOnScale);
        // The caller must pass another CategoricalScaleSpan; anything else fails this cast.
        CategoricalScaleSpan catSpan = (CategoricalScaleSpan) spanOnScale;
        // Labels are inherited only if this span has none of its own; the domain always merges
        // details from the other span.
        if (categoryLabels == null) {
            categoryLabels = catSpan.categoryLabels;
        }
        domain.fillInDetailsFrom(catSpan.domain);
    }

    @Override
    public double getGoodDisplaySpanSize() {
        // displaying as many categories as possible is a good thing
        return getCategoryCount();
    }

    /**
     * Returns the domain index nearest to the given location on the output range. The Domain is never expanded here.
     * 
     * @param dragLocationZeroOne
     *            the location on the output range
     * @return the index in the domain for this location
     */
    public int getIndexFromZeroOne(double dragLocationZeroOne) {
        final CategoricalDomain domain = this.domain;
        double mappedZeroOne = getOutRange().toZeroOne(dragLocationZeroOne);
        int n = domain.getOutputCount();
        int index;
        if (fitInfo.canExpand()) {
            // The result is not clamped, so positions outside the output range can give an index
            // below 0 or at least n.
            index = (int) Math.round(n * mappedZeroOne - 0.5);
        } else {
            index = (int) Math.round(mappedZeroOne * (n - 1));
        }
        return index;
    }

    @Override
    public void addAllTicks(List<Tick> ticksToIntroduce, boolean includeFormatting) {
        addTicksAtFrequency(ticksToIntroduce, includeFormatting, 1);
    }

    private void addTicksAtFrequency(List<Tick> ticksToIntroduce, boolean includeFormatting, int frequencyToUse) {
        // Formatted ticks use only values present in the data; unformatted ticks use the full
        // output list.
        int[] values = includeFormatting ? domain.getDataOutputValues() : domain.getOutputValues();
        // If the domain has more values than the max tick restriction, we use the max tick restriction - don't generate too many ticks.
        int numberOfLabels = maxTicksRestriction > 0 && maxTicksRestriction < values.length ? maxTicksRestriction : values.length;
        for (int i = 0; i < numberOfLabels; i += frequencyToUse) {  // i is index into values array.
            // the tick itself is always placed by its unreversed position
            double tickZeroOne = domain.isWeighted() ? scaleWeightedIndexToZeroOne(values[i]) : scaleIndexToZeroOne(i);
            double zeroOne;
            int index; // index used to find the neighbouring positions
            if (reverse) {
                index = numberOfLabels - 1 - i;
                if (domain.isWeighted()) {
                    // Note since we are reversing UI here, we still need unreversed UI when changing index to zeroOne
                    int j = values[i];
                    zeroOne = scaleWeightedIndexToZeroOne(j);
                } else {
                    zeroOne = scaleIndexToZeroOne(index);
                }
            } else {
                index = i;
                zeroOne = tickZeroOne;
            }
            TextContent formattedContent = getFormattedValue(values[i], i);
            if (drawnMultiple) {
                // position in center of span length - but do not constrain by out range
                ticksToIntroduce.add(new Tick(formattedContent, getOutRange().fromZeroOne(tickZeroOne), values[i], this));
            } else {
                double leftZeroOne;
                double rightZeroOne;
                // Bounds lie halfway to each neighbour, and the outermost categories extend to 0
                // and 1, so the visibility test covers each category's whole share.
                if (index > 0) {
                    double adjacentZeroOne;
                    if (domain.isWeighted()) {
                        adjacentZeroOne = scaleWeightedIndexToZeroOne(values[index - 1]);
                    } else {
                        adjacentZeroOne = scaleIndexToZeroOne(index - 1);
                    }
                    leftZeroOne = 0.5 * (adjacentZeroOne + zeroOne);
                } else {
                    leftZeroOne = 0.0;
                }
                if (index < numberOfLabels - 1) {
                    double adjacentZeroOne;
                    if (domain.isWeighted()) {
                        adjacentZeroOne = scaleWeightedIndexToZeroOne(values[index + 1]);
                    } else {
                        adjacentZeroOne = scaleIndexToZeroOne(index + 1);
                    }
                    rightZeroOne = 0.5 * (zeroOne + adjacentZeroOne);
                } else {
                    rightZeroOne = 1.0;
                }

                double AprimeIsLeft = getOutRange().fromZeroOne(leftZeroOne);
                double AprimeIsRight = getOutRange().fromZeroOne(rightZeroOne);
                // Only draw the tick and (possibly) it's label if its Neighbor bubble will be visible plus a little (arbitrary fudge factor) in each direction
                // (or we're generating All ticks, this tick should be present regardless of whether or not it is visible).
                if ((AprimeIsRight > -1e-06 && AprimeIsLeft < 1.000001)
                            || visContext.isGenerateAllTicks()) {
                    // position in center of span length - but do not constrain by out range
                    ticksToIntroduce.add(new Tick(formattedContent, getOutRange().fromZeroOne(tickZeroOne), values[i], this));
                }
            }
        }
    }

    @Override
    public Double getBase(boolean upperEnd) {
        int n = domain.getOutputCount();
        int index = 0;
        if (upperEnd) {
            index = n - 1;
        }
        // if domain values set to more than n indices? take max, not n
        int value = domain.getOutputValues()[index];
        return (double) value;
    }

    @Override
    public boolean isUnitApplicable(Number data, Unit baseUnit) {
        boolean retval = true;
        if (baseUnit != null && !isApplicable(baseUnit)) {
            retval = false;
        }
        if (retval) {
            Integer categoryIndex = domain.getDomainValueForFieldValue(data);
            if (categoryIndex == null) {
                retval = false;
            }
        }
        // Custom units override the checks above: only an exact name match counts, even for values
        // outside the domain.
        if (baseUnit != null && (baseUnit.isCustomUnit() || inputUnit.isCustomUnit())) {
            retval = baseUnit.name.equals(inputUnit.name);
        }
        return retval;
    }

    @Override
    public double getDataMaxValue() {
        return -1;
    }

    @Override
    public Tick createTickForLocation(double axialPosition) {
        // Find label for data value
        double zeroOne = getOutRange().toZeroOne(axialPosition);
        int dataValue = zeroOneToDataValue(zeroOne).intValue();
        // we need to find the value in the domain whose value is dataValue so we can properly grab the formatted
        // labels in domain.
        int[] values = domain.getOutputValues();
        // If the value is not found, position 0 is used for formatting.
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == dataValue) {
                index = i;
                break;
            }
        }
        Tick tick = new Tick(getFormattedValue(dataValue, index), axialPosition, dataValue, this);
        maxTickLabelSizeCache = new Dim(0, 0);
        return tick;
    }

    public void createAllTicks(List<Tick> usedTicks, List<Tick> unusedTicks) {

        for(int i = 0; i < usedTicks.size(); ++i) {
            int index = 0;
            final int[] values = domain.getOutputValues();
            for(int j = 0; j < values.length; ++j) {
                // Each used tick's position in the list is treated as its category value.
                if(values[j] == i) {
                    index = j;
                    break;
                }
            }
            Tick tick = new Tick(getFormattedValue(i, index), usedTicks.get(i).location, i, this);
            unusedTicks.add(tick);
        }

         maxTickLabelSizeCache = new Dim(0, 0);
     }

    /**
     * @return true if this scale is fully compatible with the passed scale. Units may differ and the ranges relative to
     *         each other may differ, provided each unit is compatible with each other.
     */
    @Override
    public boolean areCompatible(ScaleSpan otherScaleSpan) {
        if (this == otherScaleSpan) {
            return true;
        }
        if (otherScaleSpan == null || !(otherScaleSpan instanceof CategoricalScaleSpan)) {
            return false;
        }
        CategoricalScaleSpan otherScale = (CategoricalScaleSpan) otherScaleSpan;
        // Spans are compatible only if both lack labels or both have equal labels, and their
        // output values match in order.
        if (categoryLabels == null || otherScale.categoryLabels == null) {
            if (categoryLabels != null || otherScale.categoryLabels != null) {
                return false;
            }
        } else {
            int n1 = categoryLabels.length;
            if (n1 != otherScale.categoryLabels.length) {
                return false;
            }
            for (int i = 0; i < n1; i++) {
                // A null entry matches only a null entry in the other span's labels.
                if (categoryLabels[i] == null ? otherScale.categoryLabels[i] != null
                        : !categoryLabels[i].equals(otherScale.categoryLabels[i])) {
                    return false;
                }
            }
        }
        int[] values1 = domain.getOutputValues();
        int[] values2 = otherScale.domain.getOutputValues();
        int n2 = values1.length;
        if (n2 != values2.length) {
            return false;
        }
        for (int i = 0; i < n2; i++) {
            if (values1[i] != values2[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Double getSuggestedSize(Number fieldIndex) {
        Double sizeResult;
        if (domain.isWeighted()) {
            int[] catIndices = domain.getOutputValues();
            if (domain.restrictToExisting) {
                catIndices = domain.getDataOutputValues();
            }
            double totalWeight = domain.sumWeightsForCategories(catIndices);
            // A weighted category gets span length in proportion to its weight: weight 2 of total
            // 4 over 100 gives 50.
            sizeResult = domain.getCategoryWeight(fieldIndex.intValue()) / totalWeight * spanLengthPreTransform;
        } else {
            sizeResult = super.getSuggestedSize(fieldIndex);
        }
        return sizeResult;
    }

}
