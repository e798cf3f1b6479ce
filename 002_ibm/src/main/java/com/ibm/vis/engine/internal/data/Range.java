package com.ibm.vis.engine.internal.data;

/**
 * A Range is a pair of doubles, min and max, ordered so that min is not above max on construction.
 */
public class Range {

    protected double min;
    /**
     * Stays -1 until calculateDeltaAndPrecision is given an extent to work from.
     */
    protected double delta = -1d;
    protected int precision = -1;
    protected double max;
    protected double range; // cached max - min, just for speed

    public static final Range EMPTY = new Range(Double.NaN, Double.NaN);
    public static final Range ZERO_ONE = new Range(0d, 1d);
    public static final Range ZERO = new Range(0d, 0d);

    /** Create a range. */
    public Range(double minVal, double maxVal) {
        if (minVal > maxVal) {
            min = maxVal;
            max = minVal;
        } else {
            min = minVal;
            max = maxVal;
        }
        range = max - min;
    }

    public double fromZeroOne(double d) {
        return min + range * d;
    }

    public double toZeroOne(double d) {
        // We represent range = 0 as toZeroOne(d) = 0.5 if d = min, or -1 otherwise
        if (range == 0.0)
            return (d == min) ? 0.5d : -1d;
        return (d - min) / range;
    }

    /**
     * Computes the interval that is big enough to include the value v in addition to the given interval
     * 
     * @param v the value added
     * @return the union with the given interval, or this if v is included after all
     */
    public Range unionValue(double v) {
        // The test v != v is true only for NaN, so NaN values are ignored.
        if ((v >= min && v <= max) || v != v) // no change or NaN
            return this;
        double minimum = min;
        double maximum = max;
        if (minimum != minimum) // NaN
            minimum = v;
        if (maximum != maximum) // NaN
            maximum = v;
        // When only one bound was NaN, it was filled with v. The swap keeps min ≤ max. For
        // example, min = NaN, max = 5, v = 8 becomes (5, 8).
        if (minimum > maximum) { // if one set (min = NaN, v > min) || (max = NaN, v < max)
            double n = minimum;
            minimum = maximum;
            maximum = n;
        }
        if (v < minimum) {
            minimum = v;
        } else if (v > maximum) {
            maximum = v;
        }
        return createTargetRange(minimum, maximum);
    }

    protected Range createTargetRange(double newMin, double newMax) {
        return new Range(newMin, newMax);
    }

    /* Is the value in the range? */
    public boolean contains(double val) {
        return (min <= val && max >= val);
    }

    /**
     * Is the value in the range, allowing for a tolerance
     * 
     * @param d the value
     * @param tolerance the allowed distance outside the range
     * @return true if the d is the range or within tolerance of its Min or Max.
     */
    public boolean containsTolerantly(double d, double tolerance) {
        assert (tolerance >= 0d);
        return d >= min - tolerance && d <= max + tolerance;
    }

    public boolean isEmpty() {
        return Double.isNaN(min) && Double.isNaN(max);
    }

    /**
     * Return a copy of this Range completed by the given range. Thus if min is not a number, fill it from the given
     * range, and likewise for the max.
     * 
     * @param completing the range supplying missing bounds
     * @return this if already complete, otherwise the completed range
     */
    public Range complete(Range completing) {
        if (isComplete()) {
            return this;
        }
        double tmin = min;
        double tmax = max;
        if (Double.isNaN(min)) {
            tmin = completing.min;
        }
        if (Double.isNaN(max)) {
            tmax = completing.max;
        }

        return new Range(tmin, tmax);
    }

    public boolean isComplete() {
        // Any NaN bound makes range NaN, so a half-open range counts as incomplete.
        return !Double.isNaN(range);
    }

    public double clamp(double v) {
        if (v > max)
            v = max;
        else if (v < min)
            v = min;
        return v;
    }

    public Range expandedBy(double minus, double plus) {
        return new Range(min - minus, max + plus);
    }

    /** Equally grow (or shrink if sep < 0) the range along min and max by sep. */
    public Range expand(double sep) {
        assert (isComplete());
        if (Double.isNaN(sep) || sep == 0d) {
            return this;
        }
        // Shrinking by at least half the extent collapses the range to its midpoint instead of
        // inverting it. For example, [0, 4] with sep = -3 gives [2, 2].
        if (sep < 0d && range <= -2d * sep) {
            double mid = min + (range / 2d);
            return new Range(mid, mid);
        }
        return expandedBy(sep, sep);
    }

    public double mid() {
        return (min + max) / 2d;
    }

    public int getFormattingPrecision() {
        double pr = 0;
        double physicalRange = range;
        // Very large or tiny maxima use the extent relative to max. The result is 2 plus the count
        // of leading decimal zeros. For example, an extent of 0.05 gives 1 + 2 = 3.
        if (max > 100000d || Math.abs(max) < 0.00001d) {
            physicalRange = range / max;
        }
        if (physicalRange > 0d && physicalRange < 1d) {
            pr = 0d - Math.floor(Math.log(physicalRange) / Math.log(10d)) + 2d;
        }

        return (int) Math.round(pr);
    }

    public boolean containsRange(Range inner) {
        return contains(inner.min) && contains(inner.max);
    }

    public boolean overlaps(Range other) {
        return max > other.min && min < other.max;
    }

    public double getOverlap(Range other) {
        if (!overlaps(other)) {
            return 0d;
        }
        double px1 = Math.max(min, other.min);
        double px2 = Math.min(max, other.max);
        return px2 - px1;
    }

    public String toString() {
        return "[" + min + ", " + max + ']';
    }

    public int hashCode() {
        // Rounding bounds to ints keeps the hash consistent with equals for equal bounds. Every
        // empty range hashes to 0.
        return (int) Math.round(min) + (int) Math.round(max);
    }

    public boolean equals(Object rng) {
        if (this == rng) {
            return true;
        }
        if (rng == null) {
            return false;
        }
        try {
            Range otherRng = (Range) rng;
            // Two empty ranges are equal even though NaN != NaN would otherwise make them differ.
            if (this.isEmpty() && otherRng.isEmpty()) {
                return true;
            } else if (max != otherRng.max) {
                return false;
            } else if (min != otherRng.min) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }


    /**
     * Create a range that is the union of this range and the input range
     */
    public Range createUnion(Range rng) {
        double bmin, bmax;

        if (Double.isNaN(rng.min)) {
            bmin = min;
        } else if (Double.isNaN(min)) {
            bmin = rng.min;
        } else {
            bmin = Math.min(rng.min, min);
        }
        if (Double.isNaN(rng.max)) {
            bmax = max;
        } else if (Double.isNaN(max)) {
            bmax = rng.max;
        } else {
            bmax = Math.max(rng.max, max);
        }

        return new Range(bmin, bmax);
    }

    public Range intersect(Range other) {
        double bmin = other.min;
        double bmax = other.max;
        // The result keeps this range's bound when it falls inside other, and otherwise takes
        // other's bound. Disjoint ranges yield other.
        if (other.contains(min))
            bmin = min;
        if (other.contains(max))
            bmax = max;
        return new Range(bmin, bmax);
    }


    public final double getMin() {
        return min;
    }

    public final double getMax() {
        return max;
    }

    public final double getRange() {
        return range;
    }

    public double getDelta() {
        return delta;
    }

    public void calculateDeltaAndPrecision(double d) {
        if (Double.isNaN(range) || d == 0d) {
            // no extent or step to derive a precision from
            delta = -1.;
            return;
        }

        double p = 0d;
        int i = 0;
        // Counts the decimal places needed for range/d to become whole. For example, range 1 with
        // d = 0.4 gives 2.5, then 25, so the precision is 1.
        double proportion = range / d;
        while (proportion - Math.floor(proportion) != 0d) {
            proportion *= 10;
            i++;
            p = i;
        }

        precision = (int) Math.round(p);
        delta = d;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int p) {
        precision = p;
    }

    public void setMin(double d) {
        min = d;
        range = max - min;
    }

    public void setMax(double d) {
        max = d;
        range = max - min;
    }

    public Range remap(Range that) {
        if (that == null || that == ZERO_ONE)
            return this.copy();
        // Scales this range by that range's extent, with an offset derived from this range's min.
        // For example, [0, 1] remapped on [10, 20] gives [10, 20].
        double spanProd = this.range * that.range;
        double theMin = that.min + that.range * this.min;
        return new Range(theMin, theMin + spanProd);
    }

    public Range copy() {
        return new Range(min, max);
    }

    /**
     * Returns the linear map that sends a to 0 and b to 1, as offset and offset plus slope. For
     * example, a = 2, b = 4 gives [-1, -0.5].
     */
    public static Range makeInverse(double a, double b) {
        double dist = b - a; // non-zero assumed
        double m = 1d / dist;
        double q = -a / dist;
        return new Range(q, q + m);
    }

    public static Range makeTransposeInverse(double p, double q) {
        double np = 1 - p, nq = 1 - q, den = np - nq; // non-zero is assumed here as well
        double m = 1d / den;
        double x0 = -nq / den;
        return new Range(x0, x0 + m);
    }
}
