/*
 * Holds a fraction and maps it into the scale's padded range instead of going through the scale's
 * units. It marks itself with type PERCENTAGE, which getType reports. It is never included in
 * range, never categorical, and has no unit, base field or granularity.
 */
package com.ibm.vis.engine.internal.grammar.values;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * {@link ValueProvider} that supports setting values in terms of percentages. Its number value is
 * the fraction itself; in scale space, it maps the fraction onto the padded range of the scale in
 * {@link #toZeroOne(double, Scale)}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class PercentageValueProvider extends ValueProvider
{
    private final Number fraction;

    @SuppressWarnings("hiding")
    public PercentageValueProvider( Integer span, Number fraction )
    {
        super( span );
        // Not null-checked, although getNumber, toZeroOne, getRange and getLabel all dereference
        // it.
        this.fraction = fraction;
        // Must follow super, because the base constructor sets the type to NONE.
        type = ProviderType.PERCENTAGE;
    }

    @Override
    public double getNumber( Row row )
    {
        return fraction.doubleValue();
    }

    @Override
    public Double toZeroOne( double value, Scale scale )
    {
        // The value argument is ignored. The stored fraction is placed in the padded range through
        // fromZeroOne, so 0.5 gives the padded range's value at 0.5.
        return scale.getPaddedRange().fromZeroOne( fraction.doubleValue() );
    }

    @Override
    public Range getRange()
    {
        // A degenerate range at the fraction itself, for example 0.25 to 0.25.
        return new Range( fraction.doubleValue(), fraction.doubleValue() );
    }

    @Override
    public boolean getIncludeInRange()
    {
        // Fixed false, whatever the fraction is.
        return false;
    }

    @Override
    public boolean isCategorical()
    {
        return false;
    }

    @Override
    public Unit getUnit()
    {
        return null;
    }

    @Override
    public String getLabel()
    {
        // Uses Number.toString, so a Double 0.25 is labelled "0.25", not "25%".
        return this.fraction.toString();
    }

    @Override
    public Field getBaseField()
    {
        return null;
    }

    @Override
    public Double getGranularity()
    {
        return null;
    }

    @Override
    public void enableOrdering( boolean allowOrdering )
    {
        // Ordering not supported in a percentage
    }
}
