/*
 * Holds one element's coordinate values: base values with Y at index 0 and X at index 1, optional
 * extra values for Y2 and X2 at the same indexes, and optional facet values. Parallel arrays sized
 * like base hold each coordinate's field, numeric index and percentage flag, plus a private span
 * status passed to the Y scale when asking for its span origin. Callers fill the public fields.
 * setFacet copies the values into a new Position, and updateSuggestedSize stores sizes taken from
 * a matching scale span.
 */
package com.ibm.vis.engine.internal.grammar.coordinate;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpan;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Represents the value of an element's position in all of its coordinates.
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright IBM Corp. 2011,2013\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public final class Position {

    /**
     * A shared empty instance: it has no base values, and both extra and facet are null.
     */
    public static final Position NO_COORDS = new Position(0, 0, 0);

    public final Double[] base;
    public final Double[] extra;
    public final Double[] facet;
    public Field[] fields;
    public double[] index;
    public boolean[] valueIsPercentage;
    private final Integer[] span; // index corresponds to the base positions in this object's
    // Double arrays.
    private final Double[] suggestedSize = new Double[2];

    public Position(int coordNumber, int coordExtraNumber, int coordFacetNumber) {
        base = new Double[coordNumber];
        fields = new Field[coordNumber];
        span = new Integer[coordNumber];
        // Zero counts leave extra and facet null rather than empty, which hasY2 and hasX2 rely on.
        extra = coordExtraNumber > 0 ? new Double[coordExtraNumber] : null;
        facet = coordFacetNumber > 0 ? new Double[coordFacetNumber] : null;
        index = new double[coordNumber];
        valueIsPercentage = new boolean[coordNumber];
    }

    public static Position makeSimple(double[] coords) {
        Position pos = new Position(coords.length, 0, 0);
        for (int i = 0; i < coords.length; i++) {
            pos.base[i] = coords[i];
            // Each index entry is set to its own array position.
            pos.index[i] = i;
        }
        return pos;
    }

    public Double get(int index) {
        return base[index];
    }

    public Double X() {
        return base[1];
    }

    public Double Y() {
        return base[0];
    }

    public Double X2() {
        return extra[1];
    }

    public Double Y2() {
        return extra[0];
    }

    public int length() {
        return base.length;
    }

    /*
     * Indicates whether an X2 coordinate is present.
     */
    public boolean hasX2() {
        // X2 needs a second extra slot, while Y2 only needs the extra array to exist.
        return extra != null && extra.length > 1;
    }

    /*
     * Indicates whether a Y2 coordinate is present.
     */
    public boolean hasY2() {
        return extra != null;
    }

    /*
     * Answers true if any coordinate within the position is undefined.
     */
    public boolean XYUndefined() {
        // && binds before ||, so each null check is guarded by its length or presence test. With
        // no base values and no extra array the result is false.
        return base.length > 0 && base[0] == null || base.length > 1 && base[1] == null || hasY2() && extra[0] == null || hasX2() && extra[1] == null;
    }

    /*
     * Answers true if the XPosition has a coordinate value that is not defined.
     */
    public boolean XPositionCoordinateUndefined() {
        return base.length > 1 && base[1] == null;
    }

    /*
     * Returns a new position object, which combines the coordinate data from this object and a
     * facet coordinate array.
     */
    public Position setFacet(double[] facet) {
        int extraLength = extra == null ? 0 : extra.length;
        // Only coordinate values carry over. The new position's fields, index, span and percentage
        // flags start at their defaults.
        Position newPosition = new Position(base.length, extraLength, facet.length);
        for (int i = 0; i < base.length; i++) {
            newPosition.base[i] = base[i];
        }
        for (int i = 0; i < extraLength; i++) {
            newPosition.extra[i] = extra[i];
        }
        for (int i = 0; i < facet.length; i++) {
            newPosition.facet[i] = facet[i];
        }
        return newPosition;
    }

    public double getYOrigin(Scale yScale) {
        final Field field = fields[0] != null ? fields[0] : null;
        final Unit unit = (field != null) ? field.unit : null;
        // Needs at least one base coordinate. A null field passes a null unit to the scale.
        final Integer spanStatus = span != null ? span[0] : null;
        return yScale.getSpanOrigin(index[0], unit, spanStatus);
    }

    /*
     * Returns true if any base coordinate other than Y (base[0]) is undefined.
     */
    public boolean containsUndefinedXValues() {
        for (int i = 1; i < base.length; i++) {
            if (base[i] == null) {
                return true;
            }
        }
        return false;
    }

    protected final void setSpan(int index, Integer status) {
        span[index] = status;
    }

    /**
     * @return the suggestedSize
     */
    public final Double[] getSuggestedSize() {
        // Returns the live array, so writes through it change this position.
        return suggestedSize;
    }

    public void updateSuggestedSize(final ValueProvider valueProvider, final Scale scale, final Number dataValue,
        final int position) {
        // Writes only when the value, a matching span and its size are all non-null; otherwise the
        // slot keeps its previous value. The position must be 0 or 1.
        if (dataValue != null) {
            final ScaleSpan span = valueProvider.getMatchingSpan(dataValue, scale);
            if (span != null) {
                final Double size = span.getSuggestedSize(dataValue);
                if (size != null) {
                    getSuggestedSize()[position] = size;
                }
            }
        }
    }
}
