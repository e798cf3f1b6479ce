package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.FormatInfo;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.grammar.label.TextContentPart;
import com.ibm.vis.engine.internal.grammar.label.TextProducer;
import com.ibm.vis.engine.internal.grammar.scale.transform.ScaleTransform;
import com.ibm.vis.engine.internal.grammar.scale.transform.ScaleTransformBuilder;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.geom.Dim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Superclass to represent a scale's range in a domain. A categorical scale, for example, stores the categories which make up that range.
 * The ScaleSpan is generally used to determine a scale's range, determined by the data values it should represent.
 */
@Copyright("\r\n" + 
           "\r\n" + 
           "Licensed Materials - Property of IBM\r\n" + 
           "\r\n" + 
           "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
           "\r\n" + 
           "(C) Copyright IBM Corp. 2011, 2014\r\n" + 
           "\r\n" + 
           "US Government Users Restricted Rights - Use, duplication or\r\n" + 
           "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
           "\r\n")

public abstract class ScaleSpan {
    
    
    protected final ScaleFitInfo fitInfo;
    protected RAVEFormatter specifiedFormatter;
    protected final Integer desiredTicks;
    protected final Unit inputUnit;
    protected Range scaleOutRange;
    protected Range finalOutRange;
    protected Range originalFinalOutRange;
    protected Range finalExtendedOutRange;
    private boolean isSpanMatching;
    private Boolean outRangeSetFromSpec = null;
    protected ScaleTransform scaleTransform;
    protected String transformMethod;
    
    // for tick labels
    private Object[] tickLabelContentSpec;
    public static final String CONTENT_ARG_TICK = "tick";
    public static final String FORMAT_INFO = "format_info";
    
    protected double spanLengthPreTransform;
    
    protected VisInterface iVis;
    public final VisContext visContext;
    private Double suggestedSize = null;
    
    //store the associated field for e.g. labeling
    protected Field dataField;
    
    public ScaleSpan(Unit inputUnit, Integer desiredTicks, ScaleFitInfo fitInfo, RAVEFormatter specifiedFormatter, VisContext visContext, Range range, String transformMethod) {
        this.transformMethod = transformMethod;
        this.desiredTicks = desiredTicks;
        this.inputUnit = inputUnit;
        this.fitInfo = fitInfo;
        setScaleOutRange((range == null) ? Range.ZERO_ONE: range);
        // setScaleOutRange has just set finalOutRange, so it is non-null here. A copy is kept so
        // later remaps do not change it.
        this.originalFinalOutRange = this.finalOutRange.copy();
        this.specifiedFormatter = specifiedFormatter;
        this.visContext = visContext;
        this.isSpanMatching = false;
        if (this.visContext != null) {
            this.iVis = this.visContext.getParentVis();
        }
        // Extensions are registered before create, so that transformMethod can name one of them.
        ScaleTransformBuilder.registerExtensions();
        this.scaleTransform = ScaleTransformBuilder.create(transformMethod);
    }
    
    public abstract boolean isApplicable(Unit unit);
    public abstract Double getBase(boolean fromInputLow);

    public Unit getInputUnit() {
        return this.inputUnit;
    }

    public abstract void addTicks(List<Tick> allMajorTicks, boolean extend);
    public abstract void addAllTicks(List<Tick> allMajorTicks, boolean extend);
    
    public abstract Dim getMaxTickLabelSize(Font font);
    public abstract Double toZeroOne(Number num, Unit unit, boolean extended);
    public abstract Double zeroOneToDataValue(double zeroOneVal);

    /**
     *  Polymorphic geometry setup call-down 
     *  Calculates how many ticks should be provided from the scale in terms of desired and maximum count
     */
    public void setupForExtent(ScaleGeometry geometry) {
        // The geometry must be attached before the tick setup below, because fitting uses
        // geometry.len.
        fitInfo.setGeometry(geometry);
        double width = getOutRange().getRange();
        int spaceTicks = geometry.getFittingTicks(width);
        int prefTicks;
        if (this.desiredTicks != null) {
            // allow for slightly more ticks than explicitly requested
            prefTicks = this.desiredTicks;
            // An explicit tick request becomes the preferred count, and up to twice that many
            // ticks are allowed.
            setupForTickCount(prefTicks, this.desiredTicks * 2);
        } else {
            if (inputUnit.measure.categorical) {
                // for categorical scales, don't scale down the number of ticks
                prefTicks = spaceTicks;
                setupForTickCount(prefTicks, prefTicks);
            } else {
                prefTicks = geometry.getPreferredNumericTicks(width);
                // Short numeric axes still aim for 5 ticks, but never more than fit in the space.
                if (prefTicks < 5) {
                    prefTicks = Math.min(5, spaceTicks);
                }
                setupForTickCount(prefTicks, spaceTicks);
            }
        }
    }
    
    protected Range getTickOutRange() {
        Range outrange = this.getOutRange().copy();
        // If the scale out range touches 0 or 1 at an end, that end of the tick range is widened
        // to at least reach it, so ticks cover the full unit span.
        outrange.setMax(this.scaleOutRange.getMax() == 1 ? Math.max(1.0, outrange.getMax()) : outrange.getMax());
        outrange.setMin(this.scaleOutRange.getMin() == 0 ? Math.min(0.0, outrange.getMin()) : outrange.getMin());
        return outrange;
    }

    public Double getSuggestedElementSize(double percent, Double maxDataSize) {
        Double sz = null;
        double fullXZeroOne = (finalOutRange != null && finalOutRange.isComplete()) 
            ? finalOutRange.getRange() : 1;
        if (maxDataSize != null) {
            Range fullXRange = getAdjustedInputRange();
            double fullXData = (fullXRange != null && fullXRange.isComplete()) 
                ? fullXRange.getRange() : 1;
            // Converts a data-unit size into out-range units, using the ratio of the out-range
            // width to the data width. Either width falls back to 1 when it is not complete.
            sz = percent*maxDataSize * fullXZeroOne / fullXData;
        } else if (this instanceof CategoricalScaleSpan) {
            // Categorical spans divide by at least 2 categories, so a single category does not
            // fill the whole range. Other spans without maxDataSize return null.
            sz = (percent * fullXZeroOne) / Math.max(this.getCategoryCount(), 2);
        }
        return sz;
    }
    
    public Double getSuggestedSize(Number suggestedSize) {
        // The argument is ignored; this returns the size stored by setSuggestedSize, or null.
        return this.suggestedSize;
    }

    public void setSuggestedSize(Double suggestedSize) {
        this.suggestedSize = suggestedSize;
    }

    /**
     * Adds the minor ticks between the major ticks to the list. 
     */
    public abstract void addMinorTicks(List<Tick> minorTicks);
    public abstract double getTickMin();
    public abstract double getTickSize();
    public abstract Range getInputRange();
    public abstract Range getAdjustedInputRange();
    public abstract Unit getTickUnit();
    
    /**
     * polymorphic range setup call-down
     * Sets up the desired and maximum tick count
     */
    public abstract void setupForTickCount(int desiredTicks, int maxTicks);
    public abstract void setupMaxTickCount(int maxTicks);
    public abstract int computeTickCount();
    
    public void getUndefinedParametersFrom(ScaleSpan span) {
        this.specifiedFormatter = this.specifiedFormatter != null ? this.specifiedFormatter : span.specifiedFormatter;
        this.fitInfo.copyFrom(span.fitInfo);
    }
    
    public void adaptInputNumDomainFrom(ScaleSpan span) {
        
    }
    public abstract int getCategoryCount();
    public abstract double getGoodDisplaySpanSize();

    public void prepareOutRange(Range outRangePercentages, double lowerPadding, double upperPadding) {
        // finalOutRange is the scale out range remapped by the given percentages, and
        // finalExtendedOutRange adds padding around that result.
        this.finalOutRange = this.scaleOutRange.remap(outRangePercentages);
        this.finalExtendedOutRange = this.finalOutRange.expandedBy(lowerPadding, upperPadding);
    }
    
    public ScaleFitInfo getFitInfo() {
        return fitInfo;
    }
    
    /**
     * If any dimension was not split directly this function will get called.
     * By default this function separates ScaleSpans by their overlapping ranges,
     * adding this span to the group it overlaps less.
     * 
     * Subclasses may overwrite it for their individual purposes.
     */
    public void addToGroup(ArrayList<ScaleSpan> first, ArrayList<ScaleSpan> second) {
        // Ties go to the first group.
        if (getCumulativeOverlap(first) <= getCumulativeOverlap(second)) {
            first.add(this);
        } else {
            second.add(this);
        }
    }

    /** Returns the range overlap that the specified ScaleSpans' outranges have with the scale out range of this ScaleSpan, counting only spans whose out range was set from the spec. **/
    double getCumulativeOverlap(ArrayList<ScaleSpan> otherSpans) {
        double sumOverlap = 0.0;
        Range left = this.scaleOutRange;
        for (ScaleSpan otherSpan:otherSpans) {
            // Overlap counts only when both this span and the other span had their out ranges set
            // from the spec. A null setting counts as false.
            if (this.outRangeSetFromSpec != null && this.outRangeSetFromSpec && Boolean.TRUE.equals(otherSpan.outRangeSetFromSpec)) { 
                sumOverlap += left.getOverlap(otherSpan.getOutRange());
            }
        }
        return sumOverlap;
    }
    
    public abstract boolean isUnitApplicable(Number base, Unit unit);

    public TextContent addFormattingContentToTickLabel(String formattedTickText, int tickZeroOneMapper, FormatInfo formatInfo) {
        TextContent tc = null;
        if (this.tickLabelContentSpec != null && this.tickLabelContentSpec.length > 0) {
            // The label spec is rewritten in place and stored back, so the update runs again on
            // every call.
            this.tickLabelContentSpec = TextProducer.updateEmptyFieldMethodToLabel(this.tickLabelContentSpec);
            HashMap<String, Object> context = new HashMap<String, Object>();
            context.put(CONTENT_ARG_TICK, formattedTickText);
            context.put(FORMAT_INFO, formatInfo);
            tc = TextProducer.makeTextContentWithContext(iVis, null, this.tickLabelContentSpec, tickZeroOneMapper, context);
        
        }
        // Falls back to plain formatted text at the minimum font size when there is no spec or no
        // content was produced. This needs visContext to be non-null.
        if (tc == null) {
            tc = new TextContent(this.visContext.getMinimumFontSize());
            TextContentPart textc = new TextContentPart(formattedTickText, null, this.visContext.getMinimumFontSize());
            textc.setFormatInfo(formatInfo);
            tc.addTextContentPart(textc);
        }
        return tc;
    }

    /** Is this span a part of a more global overlap group. **/
    public final boolean isMatchingSpan() {
        return isSpanMatching;
    }
    
    public final void setSpanMatching(boolean isInDomain) {
        this.isSpanMatching = isInDomain;
    }
    
    public final Boolean isOutRangeSetFromSpec() {
        return outRangeSetFromSpec;
    }

    public final void setOutRangeSetFromSpec(Boolean outRangeSetFromSpec) {
        this.outRangeSetFromSpec = outRangeSetFromSpec;
    }

    public final Range getOutRange() {
        return this.finalOutRange;
    }
    public final Range getScaleOutRange() {
        return this.scaleOutRange;
    }

    public final Range getExtendedOutRange() {
        return this.finalExtendedOutRange;
    }

    public void setScaleOutRange(Range newOutRange) {
        // All three ranges are reset together, so any earlier prepareOutRange remapping or padding
        // is discarded.
        this.scaleOutRange = newOutRange;
        this.finalOutRange = newOutRange;
        this.finalExtendedOutRange = newOutRange;
    }

    public abstract double getDataMaxValue();
    public void setTickLabelContent(Object[] contentSpec) {
        this.tickLabelContentSpec = contentSpec;
    }
    public abstract Tick createTickForLocation(double curLoc);
    // return true if a scale with the given span and unit can be used in the same domain as this
    public abstract boolean areCompatible(ScaleSpan span);

    // scales the given pre-transform length by the range of the scale out range
    public void setPreTransformSpanLength(double spLgEx) {
        spanLengthPreTransform = spLgEx * (scaleOutRange.getRange());
    }
    
    public Field getDataField() {
        return dataField;
    }
    
    public final void setDataField(Field dataField) {
        // Only a non-null formatter from the field replaces the current one, and it takes priority
        // over the one set at construction.
        this.dataField = dataField;
        //prefer the field's specified formatter if it has one
        final RAVEFormatter dataFormatter = dataField.getSpecifiedFormatter();
        if (dataFormatter != null) {
            this.specifiedFormatter = dataFormatter;
        }
    }
}
