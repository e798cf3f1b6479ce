/*
 * Wraps another ValueProvider and passes its numbers through a named function of a
 * DerivedValueProducer, together with this provider's own span. Per-row values and the two range
 * ends are transformed. Unit, label, granularity, include-in-range and zero-one mapping come
 * unchanged from the wrapped provider. The result is never categorical and has no base field.
 */
package com.ibm.vis.engine.internal.grammar.values;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * {@link DerivedValueProvider} provides values that have been derived from a {@link ValueProvider}
 * using a {@link DerivedValueProducer}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DerivedValueProvider extends ValueProvider
{
    private final DerivedValueProducer target;
    private final String functionName;
    private final ValueProvider variableProvider;

    @SuppressWarnings("hiding")
    public DerivedValueProvider( Integer span, DerivedValueProducer target, String functionName,
            ValueProvider variableProvider )
    {
        super( span );
        // These checks run only when assertions are enabled; otherwise nulls are stored and fail
        // later on first use.
        assert ( target != null );
        assert ( functionName != null );
        assert ( variableProvider != null );
        this.target = target;
        this.functionName = functionName;
        this.variableProvider = variableProvider;
    }

    @Override
    public double getNumber( Row row )
    {
        double value = variableProvider.getNumber( row );
        // Reads the wrapped value for the row, then transforms it with functionName and this
        // provider's span, not the wrapped provider's span.
        return target.getDerivedValue( functionName, value, getSpan() ).doubleValue();
    }

    @Override
    public Double toZeroOne( double value, Scale scale )
    {
        // Delegates, so the wrapped provider's unit and span decide the mapping of the value
        // passed in.
        return variableProvider.toZeroOne( value, scale );
    }

    @Override
    public boolean getIncludeInRange()
    {
        return variableProvider.getIncludeInRange();
    }

    @Override
    public Range getRange()
    {
        // An unknown wrapped range gives an unknown derived range.
        Range range = variableProvider.getRange();
        if ( range == null )
        {
            return null;
        }
        // Only the two ends are transformed, so the derived range is built from the images of the
        // wrapped min and max.
        Number min = target.getDerivedValue( functionName, range.getMin(), getSpan() );
        Number max = target.getDerivedValue( functionName, range.getMax(), getSpan() );
        // If the producer cannot derive either end, the whole range is reported as unknown.
        if ( min == null || max == null )
        {
            // full range not known, return null;
            return null;
        }
        return new Range( min.doubleValue(), max.doubleValue() );
    }

    @Override
    public boolean isCategorical()
    {
        // Always false, even when the wrapped provider is categorical.
        return false;
    }

    @Override
    public String getLabel()
    {
        return variableProvider.getLabel();
    }

    @Override
    public Field getBaseField()
    {
        return null;
    }

    @Override
    public Unit getUnit()
    {
        return variableProvider.getUnit();
    }

    @Override
    public Double getGranularity()
    {
        return variableProvider.getGranularity();
    }

    @Override
    public void enableOrdering( boolean allowOrdering )
    {
        // Ordering not supported in derived value
    }

}
