/*
 * Works out how far a scale's input range is stretched past its data so that marks asking for
 * pixel or percentage padding fit, and whether the range is pulled out to zero. Callers register
 * padding per RangeProvider with requirePadding and attach a ScaleGeometry whose len is the axis
 * length in pixels; expandRange, addExtraPadding and needsExtraSpacing read that length.
 * expandRange and addExtraPadding call setRange on the supplied ScaleTransform before mapping
 * zero-one positions back to data values, and finalizeRange maps through whatever range the
 * transform then holds.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.scale.transform.ScaleTransform;
import com.ibm.vis.engine.internal.grammar.units.Unit;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds fitting information, contains geometry information. 
 */
public final class ScaleFitInfo {
    
    /**
     * Null until setGeometry is called; needsExtraSpacing and addExtraPadding read geometry.len
     * directly, so they need it set first.
     */
    private ScaleGeometry geometry;
    private final boolean expand;
    /**
     * Per-provider padding; a repeated provider keeps only its last values, and expandRange pads
     * once for each key here.
     */
    private final Map<RangeProvider, Double> paddingPixels;
    private final Map<RangeProvider, Double> paddingPercent;
    /**
     * Running maxima over every requirePadding call; they never shrink, though copyFrom overwrites
     * them.
     */
    private double padPixels;
    private double padPercent;
    private boolean elementNeedsZero;
    private boolean ignoreZero;
    /**
     * When null, expandRange returns the ideal range unchanged.
     */
    private final Integer dimension;
    
    public ScaleFitInfo(boolean expand, boolean requireZero, boolean ignoreZero, Integer dimension) {
        this.paddingPixels = new HashMap<>();
        this.paddingPercent = new HashMap<>();
        this.expand = expand;
        this.elementNeedsZero = requireZero;
        this.ignoreZero = ignoreZero;
        this.padPixels = 0;
        this.padPercent = 0;
        this.dimension = dimension;
    }
    
    /**
     * Records this provider's padding and raises the shared maxima used by needsExtraSpacing and
     * addExtraPadding.
     */
    public void requirePadding(RangeProvider provider, double pixels, double percent) {
        padPixels = Math.max(padPixels, pixels);
        padPercent = Math.max(padPercent, percent);
        paddingPixels.put(provider, pixels);
        paddingPercent.put(provider, percent);
    }
    
    /**
     * Returns a potentially stretched out input range.
     */
    public Range expandRange(Range idealRange, boolean noExtraSpacing, ScaleTransform scaleTransform, Unit unit, double maxAfterZeroOne) {
        // if scale doesn't expand or has no geometry yet return the ideal range unchanged
        if (!expand || geometry == null || dimension == null) {
            return idealRange;
        }
        
        // Starts as the ideal range and only widens, by unioning in each provider's padded end
        // points.
        Range iRange = idealRange;
        for (RangeProvider provider : paddingPixels.keySet()) {
            // Only the part of the provider's data that lies inside the ideal range is padded.
            Range actualDataRange = provider.getDataRange(dimension, unit).intersect(idealRange);
            Range newDataRange = actualDataRange;
            double paddingNeeded = 0;
            double maxExtraZeroOne = 0;
            if (!noExtraSpacing) {
                if (!Double.isNaN(geometry.len) && geometry.len >= 1) {
                    // Example: 10 pixels on a 500-pixel axis with percent 0.05 gives 15/500 + 0.05
                    // = 0.08, inside the [0.01, 0.2] clamp, and maxExtraZeroOne = 0.08/500 =
                    // 0.00016.
                    double minPadPixels = 1.5 * paddingPixels.get(provider);
                    paddingNeeded = Math.min(0.2, Math.max(0.01, (minPadPixels / geometry.len) + paddingPercent.get(provider)));
                    maxExtraZeroOne = paddingNeeded / geometry.len;
                } else {
                    paddingNeeded = Math.min(0.2, Math.max(0.01, paddingPercent.get(provider)));
                }
            }
            // Without a usable length, or with spacing suppressed, maxExtraZeroOne stays 0 and
            // this window is exactly [0, 1].
            Range extendedRangeZeroOne = new Range(maxExtraZeroOne, 1 - maxExtraZeroOne);
            if (zeroRequired(unit) && scaleTransform.allowsZero()) {
                newDataRange = newDataRange.unionValue(0);
            }
            // The transform now maps zero-one onto this provider's data range, so the padded
            // window's ends come out in data units.
            scaleTransform.setRange(newDataRange);
            extendedRangeZeroOne = extendedRangeZeroOne.expand(extendedRangeZeroOne.getRange() * paddingNeeded);
            iRange = iRange.unionValue(scaleTransform.transformFromZeroOne(extendedRangeZeroOne.getMin()))
                    .unionValue(scaleTransform.transformFromZeroOne(extendedRangeZeroOne.getMax()));
        }
        double i0 = iRange.getMin();
        double i1 = iRange.getMax();
        // If either end is NaN both become NaN, so a half-defined range is never returned.
        if (Double.isNaN(i0)) {
            i1 = Double.NaN;
        }
        if (Double.isNaN(i1)) {
            i0 = Double.NaN;
        }
        if (zeroDesirable(unit) && scaleTransform.allowsZero()) {
            // Example: 10..100 gives 10/100 = 0.1 <= 0.25, so the lower end snaps to 0; padding
            // that pushed a non-negative ideal range below zero also snaps to 0. Only one end can
            // snap here because of the else.
            if ((i0 > 0 && (i0 / i1) <= 0.25) || (i0 < 0 && idealRange.getMin() >= 0)) {
                i0 = 0;
            } else if ((i1 < 0 && (i1 / i0) <= 0.25) || (i1 > 0 && idealRange.getMax() <= 0)) {
                i1 = 0;
            }
        } else if (ignoreZero) {
            if (idealRange.getMin() >= 0 && i0 < 0) {
                i0 = scaleTransform.allowsZero() ? 0.0 : idealRange.getMin();
            }
            if (idealRange.getMax() <= 0 && i1 > 0) {
                i1 = scaleTransform.allowsZero() ? 0.0 : idealRange.getMax();
            }
        }
        // If the data already reaches the cap, within 1e-6, padding may not push the upper end
        // beyond it; NaN disables the cap.
        if (!Double.isNaN(maxAfterZeroOne) && idealRange.getMax() <= maxAfterZeroOne+0.000001 && i1 > maxAfterZeroOne) {
            i1 = maxAfterZeroOne;
        }

        return new Range(i0, i1);
    }

    /**
     * Pushes the data ends outward by padPixels/len within newOutRange's zero-one space, applies
     * the same snapping to zero, and reports whether the result leaves newOutRange.
     */
    public boolean needsExtraSpacing(Range dataRange, Range newOutRange) {
        double extraSpaceFraction = padPixels / geometry.len;
        double max = newOutRange.toZeroOne(dataRange.getMax());
        double min = newOutRange.toZeroOne(dataRange.getMin());
        double outMax = newOutRange.fromZeroOne(max + extraSpaceFraction);
        double outMin = newOutRange.fromZeroOne(min - extraSpaceFraction);
        if ((outMin > 0 && (outMin / outMax) <= 0.25) || (outMin < 0 && dataRange.getMin() >= 0)) {
            outMin = 0;
        }
        if ((outMax < 0 && (outMax / outMin) <= 0.25) || (outMax > 0 && dataRange.getMax() <= 0)) {
            outMax = 0;
        }
        if (outMax > newOutRange.getMax() || outMin < newOutRange.getMin()) {
            return true;
        }
        return false;
    }
    
    /**
     * Pads with the shared maxima rather than per provider. Example: len 100, padPixels 10,
     * padPercent 0.1 gives padAmount 0.2, lenPlusPadding 120, maxBasePercent 1.2 * 120 / 100 =
     * 1.44 and minBasePercent -0.44.
     */
    public Range addExtraPadding(Range idealRange, boolean noExtraSpacing, ScaleTransform scaleTransform, Unit unit, double maxAfterZeroOne) {
        double padAmount = 0;
        if (!noExtraSpacing) {
            if (Double.isNaN(geometry.len)) {
                padAmount = padPercent;
            } else {
                padAmount = (padPixels / geometry.len) + padPercent;
            }
        }
        double lenPlusPadding = geometry.len + padPixels + (padPercent * geometry.len);
        Range newDataRange = idealRange;
        if (zeroRequired(unit) && scaleTransform.allowsZero()) {
            newDataRange = newDataRange.unionValue(0);
        }
        scaleTransform.setRange(newDataRange);
        double maxBasePercent = (1+padAmount) * lenPlusPadding / geometry.len;
        double minBasePercent = 1 - maxBasePercent;
        double i1 = scaleTransform.transformFromZeroOne(maxBasePercent);
        double i0 = scaleTransform.transformFromZeroOne(minBasePercent);
        // Unlike expandRange, both ends are tested independently, so both may snap to zero.
        if (zeroDesirable(unit) && scaleTransform.allowsZero()) {
            if ((i0 > 0 && (i0 / i1) <= 0.25) || (i0 < 0 && idealRange.getMin() >= 0)) {
                i0 = 0;
            }
            if ((i1 < 0 && (i1 / i0) <= 0.25) || (i1 > 0 && idealRange.getMax() <= 0)) {
                i1 = 0;
            }
        }
        if (!Double.isNaN(maxAfterZeroOne) && idealRange.getMax() <= maxAfterZeroOne+0.000001 && i1 > maxAfterZeroOne) {
            i1 = maxAfterZeroOne;
        }        
        return new Range(i0, i1);
    }
    
    final void setGeometry(ScaleGeometry geometry) {
        this.geometry = geometry;
    }
    
    final ScaleGeometry getGeometry() {
        return this.geometry;
    }

    /**
     * Copies padding and zero flags only; expand, dimension and geometry stay this instance's own,
     * and the maps are merged, with other's entries winning on shared keys.
     */
    final void copyFrom(ScaleFitInfo other) {
        this.padPercent = other.padPercent;
        this.padPixels = other.padPixels;
        this.paddingPercent.putAll(other.paddingPercent);
        this.paddingPixels.putAll(other.paddingPixels);
        this.elementNeedsZero = other.elementNeedsZero;
        this.ignoreZero = other.ignoreZero;
    }
    
    /**
     * Trims expansion that is too large: if padding above or below the ideal range exceeds 25% of
     * the expanded zero-one span, that end moves to the transform's intermediate point, kept only
     * if it still lies beyond the ideal bound.
     */
    Range finalizeRange(Range idealRange, Range expandedRange, ScaleTransform scaleTransform) {
        if (!expand) {
            return idealRange;
        }
        Range result = idealRange;
        if (expand) {
            Range maxFitZero1Asc = new Range(scaleTransform.transformToZeroOne(idealRange.getMin()), scaleTransform.transformToZeroOne(idealRange.getMax()));
            Range expandedZero1Asc = new Range(scaleTransform.transformToZeroOne(expandedRange.getMin()), scaleTransform.transformToZeroOne(expandedRange.getMax()));
            Range newExpandedRange = expandedRange;
            double maxPadding = 0.25;
            // Example: expanded maps to [0, 1] and ideal max to 0.7, so (1 - 0.7) / 1 = 0.3 > 0.25
            // and the max is trimmed.
            if ((expandedZero1Asc.getMax() - maxFitZero1Asc.getMax()) / expandedZero1Asc.getRange() > maxPadding) {
                double max = scaleTransform.getIntermediatePoint(idealRange.getMax(), expandedRange.getMax());
                if (max > idealRange.getMax()) {
                    newExpandedRange = new Range(newExpandedRange.getMin(), max);
                }
            }
            if ((maxFitZero1Asc.getMin() - expandedZero1Asc.getMin()) / expandedZero1Asc.getRange() > maxPadding) {
                double i0 = scaleTransform.getIntermediatePoint(idealRange.getMin(), expandedRange.getMin());
                if (i0 < idealRange.getMin()) {
                    newExpandedRange = new Range(i0, newExpandedRange.getMax());
                }
            }
            result = newExpandedRange;
        }
        return result;
    }

    final boolean canExpand() {
        return expand;
    }
    
    /**
     * Stricter than zeroDesirable: it also needs an element asking for zero or a COUNT unit, and
     * it forces zero into the data range.
     */
    final boolean zeroRequired(Unit unit) {
        return expand && !ignoreZero && unit.measure.zeroMeaningful && (elementNeedsZero || unit == Unit.COUNT);
    }
    
    /**
     * Only lets expandRange and addExtraPadding snap an end to zero.
     */
    final boolean zeroDesirable(Unit unit) {
        return expand && !ignoreZero && unit.measure.zeroMeaningful;
    }
    
    public final double getPadPixels() {
        return padPixels;
    }
    
    public final double getPadPercent() {
        return padPercent;
    }
    
    final boolean elementRequiresZero() {
        return elementNeedsZero;
    }

    final boolean ignoresZero() {
        return ignoreZero;
    }
    
}
