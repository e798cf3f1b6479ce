/*
 * Supplies one fixed Number for every row. Its range collapses to that number, and its label is
 * the number's unformatted text. An optional unit decides whether it is categorical, and a
 * categorical constant reports the single category "0".
 */
package com.ibm.vis.engine.internal.grammar.values;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * {@link ValueProvider} for single numbers, e.g. for constants or appearances.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class NumberValueProvider extends ValueProvider
{
    private final Number number;
    private final boolean includeInRange;
    private final Unit unit;

    @SuppressWarnings("hiding")
    public NumberValueProvider( Integer span, Number number, boolean includeInRange, Unit unit )
    {
        super( span );
        // Checked only when assertions are enabled; getNumber, getRange and getLabel all
        // dereference the number.
        assert ( number != null );
        this.number = number;
        this.includeInRange = includeInRange;
        this.unit = unit;
    }

    @Override
    public double getNumber( Row row )
    {
        // The row is ignored, so even a null row gives the constant.
        return number.doubleValue();
    }

    @Override
    public boolean getIncludeInRange()
    {
        return includeInRange;
    }

    @Override
    public boolean isCategorical()
    {
        // A null unit means not categorical, and the base getCategories would then also give null.
        return unit != null ? unit.measure.categorical : false;
    }

    @Override
    public Unit getUnit()
    {
        return unit;
    }

    @Override
    public String[] getCategories()
    {
        // Overrides the base empty array: a categorical constant has exactly one category, "0", in
        // a new array on each call. Otherwise it returns null.
        return isCategorical() ? new String[]
        {
            "0"
        } : null;
    }

    @Override
    public Range getRange()
    {
        // A degenerate range, so a constant of 5 gives min 5 and max 5.
        return new Range( number.doubleValue(), number.doubleValue() );
    }

    @Override
    public String getLabel()
    {
        return BasicFactory.unformattedNumber( number );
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
        // Ordering not supported in a number
    }
}
