/*
 * Supplies a placeholder provider that holds only a span, a unit and an include-in-range flag.
 * Every row yields NaN, the range, base field and granularity are null, and the label is empty.
 * Whether it is categorical follows the unit's measure.
 */
package com.ibm.vis.engine.internal.grammar.values;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * {@link DefaultValueProvider} provides values when nothing on the mark has been set, but a scale
 * has been set containing fields.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DefaultValueProvider extends ValueProvider
{
    /**
     * May be null; isCategorical and the inherited getCategories both check for that before
     * reading the measure.
     */
    private final Unit unit;
    private final boolean includeInRange;

    @SuppressWarnings("hiding")
    public DefaultValueProvider( Integer span, boolean includeInRange, Unit unit )
    {
        super( span );
        this.includeInRange = includeInRange;
        this.unit = unit;
    }

    @Override
    public double getNumber( Row row )
    {
        // No data is bound, so the row is ignored and NaN is returned for every row, including a
        // null one.
        return Double.NaN;
    }

    @Override
    public Range getRange()
    {
        return null;
    }

    @Override
    public String getLabel()
    {
        return "";
    }

    @Override
    public Field getBaseField()
    {
        return null;
    }

    @Override
    public boolean getIncludeInRange()
    {
        return includeInRange;
    }

    @Override
    public Double getGranularity()
    {
        return null;
    }

    @Override
    public boolean isCategorical()
    {
        // A null unit gives false instead of a NullPointerException.
        return unit != null ? unit.measure.categorical : false;
    }

    @Override
    public Unit getUnit()
    {
        return unit;
    }

    /**
     * The flag is ignored, so getNumber stays NaN whatever is passed.
     */
    @Override
    public void enableOrdering( boolean allowOrdering )
    {
        // Ordering not supported for DefaultValueProvider
    }

}
